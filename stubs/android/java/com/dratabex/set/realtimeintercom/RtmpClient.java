// Stand-in for the RTMP audio client library of the intercom. It sets up the call over a plain TCP
// connection to the server of the "rtmp://host[:port]/app" address (port 1935 when none), one text
// line each way, and carries no audio:
//   client "PUBLISH app/stream" or "PLAY app/stream"; server "OK" (for PLAY: the stream is being
//   published), anything else or a closed connection is a failed call.
// All network work runs on its own threads; the listener is called from them. Events that happen
// before the listener is set are kept and given to it when it is set.
package com.dratabex.set.realtimeintercom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class RtmpClient {

	public interface OnConnListener {
		void onConnectSuccess();

		void onConnectFailed();

		void onCallSuccess();

		void onCallFailed();
	}

	private static final int DEFAULT_PORT = 1935;
	private static final int TIMEOUT_MS = 10000;
	private static final int CONNECTED = 1, CONNECT_FAILED = 2, CALL_OK = 3, CALL_FAILED = 4;

	private OnConnListener listener;
	private final List<Integer> pending = new ArrayList<Integer>();
	/** Counts connections; events of an earlier one are dropped. */
	private int session;
	private Socket socket;
	private String streamPath;

	/**
	 * Connects in the background to url ("rtmp://host[:port]/app") for the named stream; the
	 * listener is set afresh after it.
	 */
	public synchronized void connect(String url, String stream) {
		URI uri = URI.create(url);
		if (uri.getHost() == null) {
			throw new IllegalArgumentException("no host in " + url);
		}
		final String host = uri.getHost();
		final int port = uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort();
		streamPath = uri.getPath().replaceFirst("^/", "") + "/" + stream;
		closeSocket();
		listener = null;
		pending.clear();
		final int s = ++session;
		start(new Runnable() {
			@Override
			public void run() {
				Socket sock = new Socket();
				try {
					sock.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
					sock.setSoTimeout(TIMEOUT_MS);
				} catch (IOException e) {
					fire(s, CONNECT_FAILED);
					return;
				}
				synchronized (RtmpClient.this) {
					if (s != session) {
						close(sock);
						return;
					}
					socket = sock;
				}
				fire(s, CONNECTED);
			}
		});
	}

	public synchronized void setOnConnListener(OnConnListener l) {
		listener = l;
		List<Integer> events = new ArrayList<Integer>(pending);
		pending.clear();
		for (int event : events) {
			deliver(event);
		}
	}

	/** Sends this device's stream; onCallSuccess once the server takes it. */
	public void publish() {
		call("PUBLISH");
	}

	/** Asks for the stream; onCallSuccess when the other side is publishing it. */
	public void play() {
		call("PLAY");
	}

	/** Drops the connection; events still to come from it are dropped too. */
	public synchronized void disConnect() {
		session++;
		pending.clear();
		closeSocket();
	}

	private synchronized void call(final String command) {
		final int s = session;
		final Socket sock = socket;
		final String line = command + " " + streamPath + "\n";
		start(new Runnable() {
			@Override
			public void run() {
				if (sock == null) {
					fire(s, CALL_FAILED);
					return;
				}
				try {
					OutputStream out = sock.getOutputStream();
					out.write(line.getBytes("UTF-8"));
					out.flush();
					String answer = new BufferedReader(new InputStreamReader(sock.getInputStream(),
							"UTF-8")).readLine();
					fire(s, "OK".equals(answer) ? CALL_OK : CALL_FAILED);
				} catch (IOException e) {
					fire(s, CALL_FAILED);
				}
			}
		});
	}

	private synchronized void fire(int s, int event) {
		if (s != session) {
			return;
		}
		if (listener == null) {
			pending.add(event);
		} else {
			deliver(event);
		}
	}

	private void deliver(int event) {
		switch (event) {
		case CONNECTED:
			listener.onConnectSuccess();
			break;
		case CONNECT_FAILED:
			listener.onConnectFailed();
			break;
		case CALL_OK:
			listener.onCallSuccess();
			break;
		default:
			listener.onCallFailed();
			break;
		}
	}

	private void closeSocket() {
		if (socket != null) {
			close(socket);
			socket = null;
		}
	}

	private static void close(Socket sock) {
		try {
			sock.close();
		} catch (IOException ignored) {
		}
	}

	private static void start(Runnable r) {
		Thread t = new Thread(r, "rtmp");
		t.setDaemon(true);
		t.start();
	}
}
