package cn.rf.hz.socket.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upgrade server on its fixed port 6900 (bound to loopback by its setting), serving DEVICEUPZIP/mibiao.zip. */
@RunWith(RobolectricTestRunner.class)
public class SocketServerTest {

	private static final byte[] OKAY = frame("OKAY".getBytes());

	/** A frame per MTPMSGCodecFactory: 2-byte total length, body, CRC32 of what precedes it. */
	private static byte[] frame(byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(body.length + 6);
		b.putShort((short) (body.length + 6)).put(body);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 0, body.length + 2);
		return b.putInt((int) crc.getValue()).array();
	}

	private static byte[] exchange(Socket s, byte[] request) throws Exception {
		s.getOutputStream().write(request);
		DataInputStream in = new DataInputStream(s.getInputStream());
		int len = in.readUnsignedShort();
		byte[] reply = ByteBuffer.allocate(len).putShort((short) len).array();
		in.readFully(reply, 2, len - 2);
		return reply;
	}

	private static byte[] data(byte[] zip, int offset, int length) {
		return frame(ByteBuffer.allocate(8 + length).put("DATA".getBytes()).putInt(offset)
				.put(zip, offset, length).array());
	}

	@Test
	public void sendsSizeChunksAndBurnThenFailsUnknownSession() throws Exception {
		byte[] zip = new byte[300];
		for (int i = 0; i < zip.length; i++) {
			zip[i] = (byte) (i * 7);
		}
		new File(PublicConstant.DEVICEUPZIP).mkdirs();
		try (FileOutputStream out = new FileOutputStream(PublicConstant.DEVICEUPZIP + "mibiao.zip")) {
			out.write(zip);
		}
		CRC32 zipCrc = new CRC32();
		zipCrc.update(zip);

		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "upgradeHost", "127.0.0.1");
		assertEquals(1, SocketServer.startUpgradServer());
		try {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 6900)) {
				s.setSoTimeout(5000);
				// "M" asks for the meter package, in two reads: reply is its size and CRC32
				byte[] file = frame("FILEM1.0".getBytes());
				s.setTcpNoDelay(true);
				s.getOutputStream().write(file, 0, 3);
				Thread.sleep(200);
				assertArrayEquals(frame(ByteBuffer.allocate(8).putInt(300).putInt((int) zipCrc.getValue()).array()),
						exchange(s, Arrays.copyOfRange(file, 3, file.length)));
				// each OKAY brings the next 256-byte chunk with its offset, then BURN, then OKAY ends it;
				// two in one read bring two
				assertArrayEquals(data(zip, 0, 256), exchange(s, ByteBuffer.allocate(2 * OKAY.length).put(OKAY).put(OKAY).array()));
				assertArrayEquals(data(zip, 256, 44), exchange(s, new byte[0]));
				assertArrayEquals(frame("BURN".getBytes()), exchange(s, OKAY));
				assertArrayEquals(OKAY, exchange(s, OKAY));
				// the finished session is forgotten
				assertArrayEquals(frame("FAIL".getBytes()), exchange(s, OKAY));
			}
			// a connection that never asked for a FILE
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 6900)) {
				s.setSoTimeout(5000);
				assertArrayEquals(frame("FAIL".getBytes()), exchange(s, OKAY));
			}
		} finally {
			SocketServer.stopUpgradServer();
		}
	}
}
