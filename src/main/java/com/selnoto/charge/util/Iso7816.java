package com.selnoto.charge.util;

import android.nfc.tech.IsoDep;

import com.selnoto.charge.nfc.Util;

import java.io.IOException;

/**
 * ISO 7816-4 commands (APDUs) sent to an IsoDep card, and the card's responses.
 */
public class Iso7816 {

	/** SW 6F00 (no precise diagnosis): what a command answers when the card could not be reached. */
	private static final byte[] SW_NO_DIAGNOSIS = { 0x6F, 0x00 };

	public static final class Tag {
		private final IsoDep nfcTag;

		public Tag(IsoDep tag) {
			nfcTag = tag;
		}

		public void connect() throws IOException {
			nfcTag.connect();
		}

		/** Callers close after the card answered; a failing close leaves nothing to undo. */
		public void close() {
			try {
				nfcTag.close();
			} catch (IOException e) {
			}
		}

		/**
		 * SELECT by DF name (AID): 00 A4 04 00 Lc name 00.
		 */
		public Response selectByName(byte[] name) {
			// The command is five header bytes, then the name, then Le. The last byte stays 0 (Le
			// 00). Lc is one byte, so the name must be at most 255 bytes.
			byte[] cmd = new byte[name.length + 6];
			cmd[0] = 0x00;
			cmd[1] = (byte) 0xA4;
			cmd[2] = 0x04;
			cmd[3] = 0x00;
			cmd[4] = (byte) name.length;
			System.arraycopy(name, 0, cmd, 5, name.length);
			return executeCmd(cmd);
		}

		/**
		 * Sends one APDU. A lost or unreachable card answers SW 6F00.
		 */
		public Response executeCmd(byte[] cmd) {
			try {
				return new Response(nfcTag.transceive(cmd));
			} catch (IOException e) {
				// A failed exchange becomes a non-9000 response, so callers test isOkey instead of
				// catching exceptions.
				return new Response(SW_NO_DIAGNOSIS);
			}
		}
	}

	/**
	 * A card response: data bytes followed by the two status bytes SW1 SW2.
	 */
	public static final class Response {
		private final byte[] data;

		public Response(byte[] bytes) {
			data = bytes;
		}

		public int getSw12() {
			// The last two bytes are the status word: ... 90 00 gives 0x9000. A response shorter
			// than two bytes throws ArrayIndexOutOfBoundsException.
			return ((data[data.length - 2] & 0xFF) << 8) | (data[data.length - 1] & 0xFF);
		}

		/** SW 9000: the command succeeded. */
		public boolean isOkey() {
			return getSw12() == 0x9000;
		}

		/** The data bytes, without the status word. */
		public byte[] getBytes() {
			// The data is copied, so callers cannot change the response.
			byte[] ret = new byte[data.length - 2];
			System.arraycopy(data, 0, ret, 0, ret.length);
			return ret;
		}

		/** Upper-case hex of the data followed by the status word, e.g. "000027109000". */
		@Override
		public String toString() {
			return Util.toHexString(data);
		}
	}
}
