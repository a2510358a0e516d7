package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipInputStream;

import static java.nio.charset.StandardCharsets.US_ASCII;

/**
 * Stands in for the parking meters and LED boards on the handset's Wi-Fi and for the platform's device
 * server. UDP (UDPUtil): frames "LFCN", length(2), command, MAC(6), data, CRC-16/MODBUS(2, high byte first);
 * a reply repeats the command and the device's MAC, its data a status byte (0) then the answer. Each device
 * is an entry of the seed's "devices": it keeps its 97-byte record (layout in MibiaoUtil's class comment)
 * under "record" and what it is sent (rule, spaces, sensors, LED text...) in its entry. TCP (TCPUtil): the
 * device server relays a command to the device of that number and answers in the same frame shape.
 * A device told to upgrade fetches its package from the handset's upgrade server (FILE, OKAY -> DATA...
 * BURN frames with CRC32) and takes the version the package names.
 */
public class Devices {
	private static final Charset GBK = Charset.forName("GBK");
	private final JSONArray devices;
	private DatagramSocket udp;
	private ServerSocket tcp;

	public Devices(BackendServer server) {
		devices = server.state.getJSONArray("devices");
		for (Object o : devices) {
			JSONObject d = (JSONObject) o;
			ByteBuffer b = ByteBuffer.allocate(97);
			b.put(hex(d.getString("mac").replace("-", ""))).put(d.getByteValue("type")).put(text(d.getString("no"), 6))
					.putInt(d.getIntValue("lot")).put(text(d.getString("serial"), 4)).put(text(d.getString("version"), 6));
			for (String part : d.getString("ip").split("\\.")) {
				b.put((byte) Integer.parseInt(part));
			}
			d.put("record", b.array());
		}
	}

	/** Starts both on loopback: UDP at udpPort(), the device server at tcpPort(). */
	public void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(0, lo);
		tcp = new ServerSocket(0, 50, lo);
		BackendServer.thread(this::serveUdp);
		BackendServer.thread(() -> {
			while (true) {
				Socket s = tcp.accept();
				BackendServer.thread(() -> relay(s));
			}
		});
	}

	public void stop() throws IOException {
		udp.close();
		tcp.close();
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	/** The device whose record carries this MAC ("00-1A-..."), or null. */
	public JSONObject get(String mac) {
		return find(hex(mac.replace("-", "")));
	}

	private JSONObject find(byte[] mac) {
		for (Object o : devices) {
			if (Arrays.equals(mac, Arrays.copyOf(record((JSONObject) o), 6))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	public static byte[] record(JSONObject d) {
		return (byte[]) d.get("record");
	}

	/*------------------------------ UDP ------------------------------*/

	private void serveUdp() throws Exception {
		while (true) {
			DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
			udp.receive(p);
			byte[] f = Arrays.copyOf(p.getData(), p.getLength());
			if (f.length < 15 || crc16(f, f.length - 2) != ByteBuffer.wrap(f, f.length - 2, 2).getShort()) {
				continue; // not a whole frame: a device ignores it
			}
			int command = f[6] & 0xFF;
			byte[] mac = Arrays.copyOfRange(f, 7, 13);
			for (Object o : devices) {
				JSONObject d = (JSONObject) o;
				if (command == 0x01 ? Arrays.equals(mac, hex("FFFFFFFFFFFF")) : d == find(mac)) {
					byte[] data;
					try {
						byte[] answer = answer(d, command, ByteBuffer.wrap(Arrays.copyOfRange(f, 13, f.length - 2)));
						data = ByteBuffer.allocate(answer.length + 1).put((byte) 0).put(answer).array();
					} catch (RuntimeException e) {
						data = new byte[] { 1 }; // status 1: the device could not carry it out
					}
					byte[] reply = frame(command, Arrays.copyOf(record(d), 6), data);
					udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
			}
		}
	}

	/** Carries out one command on the device and gives the data of its answer after the status byte. */
	private byte[] answer(JSONObject d, int command, ByteBuffer in) {
		boolean meter = record(d)[6] == 0x4D;
		switch (meter || command < 0x04 || command > 0x08 ? command : command + 0x100) {
		case 0x01: // discovery
			return record(d);
		case 0x02: // the whole record
			d.put("record", Arrays.copyOf(in.array(), 97));
			break;
		case 0x03:
			d.put("boots", d.getIntValue("boots") + 1);
			break;
		case 0x04: { // spaces: serial 2, count, per space number 6 (space-padded), sensor 1, sensor serial 3 + 3; fixed ones
			in.getShort();
			JSONArray spaces = new JSONArray();
			for (int n = in.get(); n > 0; n--) {
				spaces.add(new JSONObject().fluentPut("no", text(in, 6)).fluentPut("sensor", in.get()).fluentPut("serial", serial(in)));
				in.position(in.position() + 3);
			}
			JSONArray fixed = new JSONArray();
			for (int n = in.get(); n > 0; n--) {
				fixed.add(text(in, 6));
			}
			d.fluentPut("spaces", spaces).put("fixed", fixed);
			break;
		}
		case 0x06: { // charge rule (MibiaoUtil.SetChargeRuleInfo), money and unit time in hundredths
			JSONObject rule = new JSONObject().fluentPut("serial", in.getShort()).fluentPut("ruleNo", in.get())
					.fluentPut("type", in.get()).fluentPut("freeMinutes", in.getShort()).fluentPut("freeCharged", in.get() == 1)
					.fluentPut("dayMost", in.getShort() / 100.0).fluentPut("full", in.get() == 1);
			JSONArray periods = new JSONArray();
			for (int n = in.get(); n > 0; n--) {
				periods.add(new JSONObject().fluentPut("row", in.get()).fluentPut("start", time(in)).fluentPut("end", time(in))
						.fluentPut("unitTime", in.getShort() / 100.0).fluentPut("unitAmount", in.getShort() / 100.0)
						.fluentPut("most", in.getShort() / 100.0));
			}
			d.put("rule", rule.fluentPut("periods", periods));
			break;
		}
		case 0x90: { // the states of the first n sensors: number, serial 3, space state, signal, power
			ByteBuffer out = ByteBuffer.allocate(7 * sensors(d).size());
			int n = in.get();
			for (Object o : sensors(d)) {
				JSONObject s = (JSONObject) o;
				if (n-- > 0) {
					out.put(s.getByteValue("no")).put(serial(s.getIntValue("serial"))).put(s.getByteValue("state"))
							.put(s.getByteValue("signal")).put(s.getByteValue("power"));
				}
			}
			return Arrays.copyOf(out.array(), out.position());
		}
		case 0x91: { // one sensor: serial 3, field (its space state), signal, power
			JSONObject s = sensor(d, in.get());
			return ByteBuffer.allocate(6).put(serial(s.getIntValue("serial"))).put(s.getByteValue("state"))
					.put(s.getByteValue("signal")).put(s.getByteValue("power")).array();
		}
		case 0x92: { // reset: the sensor takes its empty-space field again
			JSONObject s = sensor(d, in.get());
			s.fluentPut("state", 0).put("resets", s.getIntValue("resets") + 1);
			break;
		}
		case 0x93: // sensor numbers: count, per sensor number 1, serial 3
			for (int n = in.get(); n > 0; n--) {
				byte no = in.get();
				int serial = serial(in);
				JSONObject s = null;
				for (Object o : sensors(d)) {
					s = serial == ((JSONObject) o).getIntValue("serial") ? (JSONObject) o : s;
				}
				if (s == null) {
					sensors(d).add(s = new JSONObject().fluentPut("serial", serial));
				}
				s.put("no", no);
			}
			break;
		case 0xFF: { // upgrade: server IP 4, port 2
			byte[] ip = new byte[4];
			in.get(ip);
			int port = in.getShort() & 0xFFFF;
			BackendServer.thread(() -> upgrade(d, InetAddress.getByAddress(ip), port));
			break;
		}
		case 0x105: // LED text: serial 2, colour, show type, speed, time, GBK text
			d.put("text", new JSONObject().fluentPut("serial", in.getShort()).fluentPut("color", in.get())
					.fluentPut("type", in.get()).fluentPut("speed", in.get()).fluentPut("time", in.get())
					.fluentPut("text", new String(in.array(), in.position(), in.remaining(), GBK)));
			break;
		case 0x106: // LED number: LED id, colour, number 2
			d.put("number", new JSONObject().fluentPut("led", in.get()).fluentPut("color", in.get()).fluentPut("number", in.getShort()));
			break;
		case 0x107: // text brightness
			d.put("textBright", Arrays.copyOf(in.array(), in.remaining()));
			break;
		case 0x108: // number brightness: LED id, then its levels
			d.put("numberBright" + in.get(), Arrays.copyOfRange(in.array(), 1, in.limit()));
			break;
		}
		return new byte[0];
	}

	private static JSONArray sensors(JSONObject d) {
		if (!d.containsKey("sensors")) {
			d.put("sensors", new JSONArray());
		}
		return d.getJSONArray("sensors");
	}

	private static JSONObject sensor(JSONObject d, int no) {
		for (Object o : sensors(d)) {
			if (((JSONObject) o).getIntValue("no") == no) {
				return (JSONObject) o;
			}
		}
		throw new IllegalArgumentException("no sensor " + no);
	}

	static byte[] frame(int command, byte[] mac, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(15 + data.length);
		b.put("LFCN".getBytes(US_ASCII)).putShort((short) b.capacity()).put((byte) command).put(mac).put(data);
		return b.putShort(crc16(b.array(), b.position())).array();
	}

	/** CRC-16/MODBUS: init 0xFFFF, reflected polynomial 0xA001. */
	static short crc16(byte[] b, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= b[i] & 0xFF;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xA001 : crc >>> 1;
			}
		}
		return (short) crc;
	}

	/*------------------------------ the upgrade ------------------------------*/

	/** Fetches the package over the upgrade server's frames; a whole one (size and CRC32 match) sets the version. */
	private void upgrade(JSONObject d, InetAddress host, int port) throws Exception {
		byte[] record = record(d);
		ByteArrayOutputStream pkg = new ByteArrayOutputStream();
		try (Socket s = new Socket(host, port)) {
			s.setSoTimeout(10000);
			String kind = record[6] == 0x4D ? "M" : "L";
			ByteBuffer file = ByteBuffer.wrap(mtp(s, ("FILE" + kind + text(ByteBuffer.wrap(record, 21, 6), 6)).getBytes(US_ASCII)));
			int size = file.getInt();
			int crc = file.getInt();
			byte[] r;
			while (new String(r = mtp(s, "OKAY".getBytes(US_ASCII)), 0, 4, US_ASCII).equals("DATA")) {
				pkg.write(r, 8, r.length - 8);
			}
			mtp(s, "OKAY".getBytes(US_ASCII)); // the BURN is taken
			CRC32 check = new CRC32();
			check.update(pkg.toByteArray());
			if (pkg.size() != size || (int) check.getValue() != crc) {
				return;
			}
		}
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pkg.toByteArray()));
		while (!zip.getNextEntry().getName().equals("version")) {
			// the package's other files are the firmware
		}
		System.arraycopy(text(new String(readAll(zip), US_ASCII).trim(), 6), 0, record, 21, 6);
		d.put("upgrades", d.getIntValue("upgrades") + 1);
	}

	/** One exchange: length 2, body, CRC32 of what precedes it; gives the reply's body. */
	private static byte[] mtp(Socket s, byte[] body) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(body.length + 6).putShort((short) (body.length + 6)).put(body);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 0, b.position());
		s.getOutputStream().write(b.putInt((int) crc.getValue()).array());
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] reply = new byte[in.readUnsignedShort() - 6];
		in.readFully(reply);
		in.readInt();
		return reply;
	}

	/*------------------------------ the device server (TCP) ------------------------------*/

	/**
	 * One TCPUtil frame: 0x02, describe, serial 2, length 2, device type (letters), device number 6, command,
	 * data, CRC16 2, 0x03. Command 5 (community numbers: serial 2, count, 4 each) goes to the device of that
	 * number; an unknown number is not answered.
	 */
	private void relay(Socket s) throws IOException {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] f = new byte[6];
			in.readFully(f);
			f = Arrays.copyOf(f, ByteBuffer.wrap(f, 4, 2).getShort());
			in.readFully(f, 6, f.length - 6);
			int type = f[7] >= '0' && f[7] <= '9' ? 1 : 2;
			String no = new String(f, 6 + type, 6, US_ASCII);
			JSONObject d = null;
			for (Object o : devices) {
				d = no.equals(text(ByteBuffer.wrap(record((JSONObject) o), 7, 6), 6)) ? (JSONObject) o : d;
			}
			if (crc16(f, f.length - 3) != ByteBuffer.wrap(f, f.length - 3, 2).getShort() || d == null) {
				return;
			}
			ByteBuffer data = ByteBuffer.wrap(f, 13 + type, f.length - 16 - type);
			if (f[12 + type] == 0x05) {
				data.getShort();
				JSONArray areas = new JSONArray();
				for (int n = data.get(); n > 0; n--) {
					areas.add(data.getInt());
				}
				d.put("areas", areas);
			}
			ByteBuffer reply = ByteBuffer.allocate(17 + type).put(f, 0, 13 + type).put((byte) 0);
			reply.putShort(4, (short) reply.capacity());
			reply.putShort(crc16(reply.array(), reply.position())).put((byte) 0x03);
			s.getOutputStream().write(reply.array());
		} finally {
			s.close();
		}
	}

	/*------------------------------ bytes ------------------------------*/

	private static byte[] hex(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] text(String s, int length) {
		return Arrays.copyOf(s.getBytes(US_ASCII), length);
	}

	private static String text(ByteBuffer in, int length) {
		byte[] b = new byte[length];
		in.get(b);
		return new String(b, US_ASCII).trim();
	}

	private static int serial(ByteBuffer in) {
		return (in.get() & 0xFF) << 16 | (in.get() & 0xFF) << 8 | in.get() & 0xFF;
	}

	private static byte[] serial(int serial) {
		return new byte[] { (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial };
	}

	private static String time(ByteBuffer in) {
		return String.format("%02d:%02d:%02d", in.get(), in.get(), in.get());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
