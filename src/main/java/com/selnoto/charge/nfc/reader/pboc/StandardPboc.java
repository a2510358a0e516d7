package com.selnoto.charge.nfc.reader.pboc;

import android.nfc.tech.IsoDep;

import com.selnoto.charge.SPEC;
import com.selnoto.charge.nfc.Util;
import com.selnoto.charge.nfc.bean.Card;
import com.selnoto.charge.util.Iso7816;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a PBOC electronic purse: serial number, balance and transaction records.
 */
public final class StandardPboc {

	/** name of the payment system environment */
	private static final byte[] DFN_PSE = "1PAY.SYS.DDF01".getBytes();
	/** SELECT the electronic purse application, file id 1001 */
	private static final byte[] SELECT_EP = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x10, 0x01 };
	/** READ BINARY of SFI 15, the application's basic data (30 bytes) */
	private static final byte[] READ_INFO = { 0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x1E };
	/** GET BALANCE of the electronic purse */
	private static final byte[] GET_BALANCE = { (byte) 0x80, 0x5C, 0x00, 0x02, 0x04 };
	/** READ RECORD of SFI 18, the transaction log: P2 = SFI << 3 | 4 */
	private static final byte P2_LOG = (byte) (0x18 << 3 | 4);
	private static final int MAX_LOG = 10;

	private StandardPboc() {
	}

	public static void readCard(IsoDep isodep, Card card) throws IOException {
		Iso7816.Tag tag = new Iso7816.Tag(isodep);
		tag.connect();
		try {
			// Both selects must answer 9000. Otherwise the card gets no serial, balance or log,
			// and the finally block still closes the tag.
			if (!tag.selectByName(DFN_PSE).isOkey() || !tag.executeCmd(SELECT_EP).isOkey()) {
				return;
			}
			Iso7816.Response info = tag.executeCmd(READ_INFO);
			if (info.isOkey()) {
				// bytes 10..19 of the basic data are the application serial number
				card.setProperty(SPEC.PROP.SERIAL, Util.toHexString(info.getBytes(), 10, 10));
			}
			Iso7816.Response balance = tag.executeCmd(GET_BALANCE);
			if (balance.isOkey()) {
				// The balance is 4 bytes big-endian in fen: 00 00 27 10 is 10000, shown as 100.00.
				card.setProperty(SPEC.PROP.BALANCE, Util.toInt(balance.getBytes(), 0, 4));
			}
			// The log is always set, as an empty array when the card has no records.
			card.setProperty(SPEC.PROP.TRANSLOG, readLog(tag));
		} finally {
			tag.close();
		}
	}

	/**
	 * Records 1.. until the card answers no more. A record: 2 serial, 3 overdraft, 4 amount (fen),
	 * 1 type, 6 terminal, 4 date and 3 time (BCD).
	 */
	private static String[] readLog(Iso7816.Tag tag) {
		List<String> log = new ArrayList<String>();
		// At most MAX_LOG records are read, whatever the card holds.
		for (int i = 1; i <= MAX_LOG; i++) {
			// P1 is the record number, and Le 00 asks for the whole record.
			Iso7816.Response r = tag.executeCmd(new byte[] { 0x00, (byte) 0xB2, (byte) i, P2_LOG, 0x00 });
			// The first answer other than 9000 ends the list, including 6F00 from a lost card.
			if (!r.isOkey()) {
				break;
			}
			byte[] b = r.getBytes();
			// Bytes 16..22 are date and time in BCD, so the hex reads as digits yyyyMMddHHmmss.
			String d = Util.toHexString(b, 16, 7);
			// Type 1 or 2 is shown as a top-up (充值); every other type as spending (消费).
			String type = (b[9] == 0x01 || b[9] == 0x02) ? "充值" : "消费";
			log.add(d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
					+ d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14) + " " + type
					+ " " + String.format("%.2f", Util.toInt(b, 5, 4) / 100.0));
		}
		return log.toArray(new String[log.size()]);
	}
}
