/*
 * Pushes a zip file to a device in 256-byte chunks, one chunk per incoming frame. processingLogic
 * checks the frame's CRC32 (two-byte header, four-byte trailer) and passes the payload to
 * getResultByte. getResultByte reads the session's Controller from ControllerMap, picks the file
 * by controller.type, and advances controller.count and status (DATA while sending, BURN after the
 * last chunk). It then writes the Controller back so the next frame resumes from there. An OKAY
 * reply in BURN removes the session's entry; other replies cause a resend, a restart or a FAIL
 * frame. Static helpers convert ints to and from byte arrays.
 */
package cn.rf.hz.socket.controller;

import com.dratabex.util.PublicConstant;

import java.io.File;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.apache.mina.core.session.IoSession;

public class HandleParkingMetreData {

	private byte[] msg;
	private IoSession session;

	public HandleParkingMetreData(byte[] msg, IoSession session) {
		this.msg = msg;
		this.session = session;
	}

	public HandleParkingMetreData() {
	}

	/**
	 * Same three-way split as the download handler, but the payload starts after two bytes. For a
	 * 10-byte frame, the payload is bytes 2–5 (for example "4F4B4159" for OKAY), the CRC covers
	 * bytes 0–5 and the trailer is bytes 6–9.
	 */
	public byte[] processingLogic() throws Exception {
		CRC32 crc = new CRC32();
		StringBuffer msgData = new StringBuffer();
		StringBuffer msgCrc = new StringBuffer();
		StringBuffer updCrc = new StringBuffer();
		for (int i = 0; i < msg.length; i++) {
			if (i >= 2 && i < msg.length - 4) {
				String hex = Integer.toHexString(msg[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				msgData.append(hex.toUpperCase());
			}
			if (i < msg.length - 4) {
				String hex = Integer.toHexString(msg[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				updCrc.append(hex.toUpperCase());
			}
			if (i >= msg.length - 4) {
				String hex = Integer.toHexString(msg[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				msgCrc.append(hex.toUpperCase());
			}
		}

		byte[] reslut;
		crc.update(MyMD5Util.hexStringToByte(updCrc.toString()));
		String sCrc = Long.toHexString(crc.getValue());
		int scrclen = sCrc.length();
		// Pads to eight hex digits, because Long.toHexString drops the leading zeros the trailer
		// keeps.
		if (scrclen < 8) {
			for (int i = 0; i < 8 - scrclen; i++) {
				sCrc = '0' + sCrc;
			}
		}
		if (sCrc.toUpperCase().equals(msgCrc.toString().toUpperCase())) {
			reslut = getResultByte(msgData.toString());
		} else {
			reslut = getFailureReslut();
		}
		return reslut;
	}

	/**
	 * Expects a Controller already registered under session.toString(). Type 22 selects mibiao.zip
	 * and type 23 selects LED.zip under PublicConstant.DEVICEUPZIP; a missing file returns FAIL.
	 */
	private byte[] getResultByte(String msgData) throws Exception {
		ControllerMap cm = ControllerMap.getInstance();
		Controller controller = cm.get(session.toString());

		byte[] res;
		String path = PublicConstant.DEVICEUPZIP;
		System.out.println("文件路径 HandleParkingMetreData" + path);
		String filename = "";
		if (controller.type == 22) {
			filename = path + "/mibiao.zip";
		} else if (controller.type == 23) {
			filename = path + "/LED.zip";
		}
		File file = new File(filename);
		if (!file.exists()) {
			res = getFailureReslut();
		} else {
			byte[] fileByte = MyMD5Util.getBytesFromFile(file);
			// Chunk count is length/256 + 1. A 600-byte file gives 3 chunks; a 512-byte file also
			// gives 3, with an empty last chunk.
			int firstNum = 256;
			int num = (fileByte.length / firstNum) + 1;
			int count = controller.count;
			// In FILE state, only an OKAY payload lets the transfer continue.
			if (controller.status == Controller.Status.FILE && !MyMD5Util.byteToHexString("OKAY".getBytes()).equals(msgData)) {
				res = getFailureReslut();
			} else {
				// In DATA state, a non-OKAY reply steps count back so the chunk sent last is built
				// again. From count 1 this lands on 0, which resends the first chunk.
				if (controller.status == Controller.Status.DATA && !MyMD5Util.byteToHexString("OKAY".getBytes()).equals(msgData)) {
					if (count == 1) {
						count--;
					} else {
						count--;
					}
				}
				// In BURN state, OKAY ends the transfer and drops the session's entry. Any other
				// reply resets count to 0, restarting from the first chunk.
				if (controller.status == Controller.Status.BURN) {
					if (MyMD5Util.byteToHexString("OKAY".getBytes()).equals(msgData)) {
						ControllerMap map = ControllerMap.getInstance();
						map.remove(controller.session.toString());
						res = getFailureReslutSuccess();
						return res;
					}
					count = 0;
				}
				byte[] newByte;
				String migration;
				// Trace for 600 bytes (num 3): count 0 sends bytes 0–255 at offset 0; count 1
				// sends 256–511 at offset 256; count 2 sends 512–599 at offset 512. Count 3
				// reaches the final else branch and sends BURN.
				if (count == 0) {
					controller.size = num;
					if (fileByte.length > firstNum) {
						newByte = Arrays.copyOfRange(fileByte, 0, firstNum);
						migration = MyMD5Util.byteToHexString(MyMD5Util.int2byteArray(0));
					} else {
						newByte = Arrays.copyOfRange(fileByte, 0, fileByte.length);
						migration = (MyMD5Util.byteToHexString(MyMD5Util.int2byteArray(0)));
					}
					controller.status = Controller.Status.DATA;
					count++;
				} else if (count < num - 1) {
					newByte = Arrays.copyOfRange(fileByte, (count) * firstNum, (count + 1) * firstNum);
					migration = MyMD5Util.byteToHexString(MyMD5Util.int2byteArray((count) * firstNum));
					count++;
				} else if (count == num - 1) {
					newByte = Arrays.copyOfRange(fileByte, (count) * firstNum, (fileByte.length));
					migration = MyMD5Util.byteToHexString(MyMD5Util.int2byteArray((count) * firstNum));
					count++;
				} else {
					// 所有数据已发送，通知设备烧录
					ControllerMap map = ControllerMap.getInstance();
					controller.count = count + 1;
					controller.timeout = 0;
					controller.status=Controller.Status.BURN;
					map.add(session.toString(), controller);
					res = getFailureReslutBurn();
					return res;
				}

				// Frame layout: two-byte big-endian length, "DATA", four-byte offset, chunk bytes,
				// then CRC32 over all of those. The length counts 2+4+4+4 plus the data, so a full
				// 256-byte chunk gives 270, written as 01 0E.
				String dataStr = MyMD5Util.byteToHexString("DATA".getBytes());
				StringBuffer strOk = new StringBuffer();
				int len = newByte.length + 10 + 4;
				String strlen = MyMD5Util.byteToHexString(toByteArray(len, 2));
				strOk.append(strlen);
				strOk.append(dataStr);
				strOk.append(migration);
				strOk.append(MyMD5Util.byteToHexString(newByte));
				CRC32 crc = new CRC32();
				crc.reset();
				crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
				String scrc = Long.toHexString(crc.getValue()).toUpperCase();
				int scrclen = scrc.length();
				// Left-pads the CRC to eight hex digits so the trailer is always four bytes.
				if (scrclen < 8) {
					for (int i = 0; i < 8 - scrclen; i++) {
						scrc = '0' + scrc;
					}
				}
				strOk.append(scrc);
				res = MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());

				// Saves the advanced count and clears timeout, so the next incoming frame
				// continues from the following chunk.
				ControllerMap map = ControllerMap.getInstance();
				controller.count = count;
				controller.timeout = 0;
				map.add(session.toString(), controller);
			}
		}
		return res;
	}

	/**
	 * Same layout as the FAIL frame but with the tag "BURN". It tells the device every chunk has
	 * been sent.
	 */
	private byte[] getFailureReslutBurn() {
		CRC32 crc = new CRC32();
		StringBuffer strOk = new StringBuffer();
		String fall = MyMD5Util.byteToHexString("BURN".getBytes());
		String strlen = MyMD5Util.intToHexString(10);
		strOk.append(strlen);
		strOk.append(fall);
		crc.reset();
		crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
		strOk.append(Long.toHexString(crc.getValue()).toUpperCase());
		return MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());
	}

	private byte[] getFailureReslut() {
		CRC32 crc = new CRC32();
		StringBuffer strOk = new StringBuffer();
		String fall = MyMD5Util.byteToHexString("FAIL".getBytes());
		String strlen = MyMD5Util.intToHexString(10);
		strOk.append(strlen);
		strOk.append(fall);
		crc.reset();
		crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
		strOk.append(Long.toHexString(crc.getValue()).toUpperCase());
		return MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());
	}

	/**
	 * Same layout with the tag "OKAY". It is sent once the device confirms the burn.
	 */
	private byte[] getFailureReslutSuccess() {
		CRC32 crc = new CRC32();
		StringBuffer strOk = new StringBuffer();
		String fall = MyMD5Util.byteToHexString("OKAY".getBytes());
		String strlen = MyMD5Util.intToHexString(10);
		strOk.append(strlen);
		strOk.append(fall);
		crc.reset();
		crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
		strOk.append(Long.toHexString(crc.getValue()).toUpperCase());
		return MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());
	}

	/**
	 * Manual check run against a local file. It prints a DATA frame for the first 64 bytes at
	 * offset 64, plus the output of the conversion helpers. It uses no session or Controller.
	 */
	public static void main(String args[]) {
		String savePath = "F:/a/mibiao";

		File file = new File(savePath);
		if (file.exists()) {
			byte[] fileByte = MyMD5Util.getBytesFromFile(file);

			String dataStr = MyMD5Util.byteToHexString("DATA".getBytes());
			StringBuffer strOk = new StringBuffer();

			byte[] newByte = Arrays.copyOfRange(fileByte, 0, 64);
			int len = newByte.length + 10 + 4;
			String migration = MyMD5Util.byteToHexString(MyMD5Util.int2byteArray(64));
			String strlen = MyMD5Util.intToHexString(len);
			strOk.append(strlen);
			strOk.append(dataStr);
			strOk.append(migration);
			strOk.append(MyMD5Util.byteToHexString(newByte));
			CRC32 crc = new CRC32();
			crc.reset();
			crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
			strOk.append(Long.toHexString(crc.getValue()).toUpperCase());
			System.out.println(dataStr);
			System.out.println(strOk.toString());

			String migration1 = MyMD5Util.intToFileLenHexString(64, 4);
			System.out.println(migration1);

			String dataStr1 = MyMD5Util.byteToHexString("L".getBytes());
			System.out.println(dataStr1);

			int intValue = toInt(MyMD5Util.hexStringToByte("00000000"));
			System.out.println(intValue);

			System.out.println(MyMD5Util.byteToHexString(toByteArray(270, 2)));

			String strlen1 = MyMD5Util.intToHexString(270);
			System.out.println(strlen1);
		}
	}

	// 转化为大端模式 取得int的低两个字节作为一个byte数组返回
	public static byte[] toByteArray(int iSource, int iArrayLen) {
		byte[] bLocalArr = new byte[iArrayLen];
		// The shift (1 − i) * 8 puts bits 8–15 first, then bits 0–7, so with length 2, 270
		// (0x010E) becomes {0x01, 0x0E}. Bits above 15 are dropped.
		for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
			bLocalArr[i] = (byte) (iSource >> (1 - i) * 8 & 0xFF);
		}
		return bLocalArr;
	}

	/**
	 * Reads bytes little-endian, the reverse of toByteArray: {0x0E, 0x01} gives 270, while {0x01,
	 * 0x0E} gives 3585. Four zero bytes give 0.
	 */
	public static int toInt(byte[] bRefArr) {
		int iOutcome = 0;
		byte bLoop;
		for (int i = 0; i < bRefArr.length; i++) {
			bLoop = bRefArr[i];
			iOutcome += (bLoop & 0xFF) << (8 * i);
		}
		return iOutcome;
	}
}
