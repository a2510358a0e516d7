/*
 * Checks an incoming device frame with CRC32 and answers with a short status frame.
 * processingLogic splits the raw bytes into a payload (after a six-byte header and before a
 * four-byte trailer), the trailer CRC, and the CRC input (everything before the trailer). When the
 * CRC matches, it derives a numeric type from the payload's first byte, and for some letters also
 * from its seventh byte. getResultByte then fills a DownProduct with that type, the version text
 * and the current user id, and returns an OKAY frame. A CRC mismatch or an unrecognised code
 * returns the FAIL frame.
 */
package cn.rf.hz.socket.controller;

import cn.rf.hz.manage.entity.DownProduct;
import cn.rf.hz.manage.entity.DvUsers;

import java.util.zip.CRC32;

public class HandleDownload {

    /**
     * Whole frame as received, including header and CRC trailer; it is not copied.
     */
    private byte[] msg;

    public HandleDownload(byte[] msg) {
        this.msg = msg;
    }

    public byte[] processingLogic() throws Exception {
        CRC32 crc = new CRC32();
        StringBuffer msgData = new StringBuffer();
        StringBuffer msgCrc = new StringBuffer();
        StringBuffer updCrc = new StringBuffer();
        // Each byte becomes two uppercase hex digits in one or two buffers. Bytes 0–5 go only to
        // updCrc; bytes 6 up to length−5 go to msgData and updCrc; the last four go to msgCrc. For
        // a 12-byte frame, the payload is bytes 6–7 (four hex chars), the CRC input is bytes 0–7
        // and the trailer is bytes 8–11.
        for (int i = 0; i < msg.length; i++) {
            if (i >= 6 && i < msg.length - 4) {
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
        // The checksum covers the header as well as the payload, so a change to any byte before
        // the trailer causes a mismatch.
        crc.update(MyMD5Util.hexStringToByte(updCrc.toString()));
        String sCrc = Long.toHexString(crc.getValue());
        int scrclen = sCrc.length();
        // Long.toHexString drops leading zeros, so a CRC of 0x00AB12CD prints as "ab12cd".
        // Left-padding it to eight digits makes it comparable with the eight-char trailer, and
        // both sides are uppercased before comparing. If the CRC matches but the payload is empty,
        // substring(0, 2) below throws StringIndexOutOfBoundsException.
        if (scrclen < 8) {
            for (int i = 0; i < 8 - scrclen; i++) {
                sCrc = '0' + sCrc;
            }
        }
        if (sCrc.toUpperCase().equals(msgCrc.toString().toUpperCase())) {
            // Each test compares the payload's first byte with the hex of an ASCII letter; for
            // example, "A" is "41". Single-letter codes map as A→1, K→2, C→3, D→4 and T→20.
            if (MyMD5Util.byteToHexString("A".getBytes()).equals(msgData.toString().substring(0, 2))) {
                reslut = getResultByte(1, msgData.toString());
                return reslut;
            } else if (MyMD5Util.byteToHexString("K".getBytes()).equals(msgData.toString().substring(0, 2))) {
                reslut = getResultByte(2, msgData.toString());
                return reslut;
            } else if (MyMD5Util.byteToHexString("C".getBytes()).equals(msgData.toString().substring(0, 2))) {
                reslut = getResultByte(3, msgData.toString());
                return reslut;
            } else if (MyMD5Util.byteToHexString("D".getBytes()).equals(msgData.toString().substring(0, 2))) {
                reslut = getResultByte(4, msgData.toString());
                return reslut;
            } else if (MyMD5Util.byteToHexString("B".getBytes()).equals(msgData.toString().substring(0, 2))) {
                // Joining the first two hex chars with everything from index 12 equals a
                // four-digit code only when the payload is exactly seven bytes, pairing byte one
                // with byte seven. For example, payload 42 ?? ?? ?? ?? ?? 5A reads "BZ" and
                // becomes type 5. 'B' pairs: BZ→5, Bc→15, Bz→16; any other 'B' payload becomes 13.
                if (MyMD5Util.byteToHexString("BZ".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(5, msgData.toString());
                    return reslut;
                } else if (MyMD5Util.byteToHexString("Bc".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(15, msgData.toString());
                    return reslut;
                } else if (MyMD5Util.byteToHexString("Bz".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(16, msgData.toString());
                    return reslut;
                } else {
                    reslut = getResultByte(13, msgData.toString());
                    return reslut;
                }
            } else if (MyMD5Util.byteToHexString("E".getBytes()).equals(msgData.toString().substring(0, 2))) {
                // Same pairing for 'E': EZ→6, Ec→17, Ez→18, with 14 for any other 'E' payload.
                if (MyMD5Util.byteToHexString("EZ".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(6, msgData.toString());
                    return reslut;
                } else if (MyMD5Util.byteToHexString("Ec".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(17, msgData.toString());
                    return reslut;
                } else if (MyMD5Util.byteToHexString("Ez".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(18, msgData.toString());
                    return reslut;
                } else {
                    reslut = getResultByte(14, msgData.toString());
                    return reslut;
                }
            } else if (MyMD5Util.byteToHexString("b".getBytes()).equals(msgData.toString().substring(0, 2))) {
                // 'b' pairs: bb→7, bD→8, with 19 for any other 'b' payload.
                if (MyMD5Util.byteToHexString("bb".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(7, msgData.toString());
                    return reslut;
                } else if (MyMD5Util.byteToHexString("bD".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(8, msgData.toString());
                    return reslut;
                } else {
                    reslut = getResultByte(19, msgData.toString());
                    return reslut;
                }
            } else if (MyMD5Util.byteToHexString("g".getBytes()).equals(msgData.toString().substring(0, 2))) {
                // 'g' pairs: gA→9, gB→10, gG→11. There is no catch-all here, so any other 'g'
                // payload falls through to the FAIL frame at the end.
                if (MyMD5Util.byteToHexString("gA".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(9, msgData.toString());
                    return reslut;
                } else if (MyMD5Util.byteToHexString("gB".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(10, msgData.toString());
                    return reslut;
                } else if (MyMD5Util.byteToHexString("gG".getBytes()).equals(msgData.toString().substring(0, 2) + msgData.toString().substring(12))) {
                    reslut = getResultByte(11, msgData.toString());
                    return reslut;
                }
            } else if (MyMD5Util.byteToHexString("T".getBytes()).equals(msgData.toString().substring(0, 2))) {
                reslut = getResultByte(20, msgData.toString());
                return reslut;
            }
        }
        // Reached on a CRC mismatch, an unlisted first byte, or a 'g' payload without a listed
        // pair.
        reslut = getFailureReslut();
        return reslut;
    }

    /**
     * oldVersion is the payload after its first byte, decoded from hex to text. newVersion is the
     * version string passed through hex and back, which is empty unless type is 22 or 23. The user
     * id comes from OverallDvUser; the OKAY reply is built only when a user is present.
     */
    private byte[] getResultByte(int type, String msgData) throws Exception {
        String version = "";
        if (type == 22) {
            version = "MB 5.0";
        } else if (type == 23) {
            version = "LED 5.0";
        }
        DownProduct downProduct = new DownProduct();
        downProduct.setType(String.valueOf(type));
        downProduct.setOldVersion(MyMD5Util.convertHexToString(msgData.toString().substring(2)));
        downProduct.setNewVersion(MyMD5Util.convertHexToString(MyMD5Util.byteToHexString(version.getBytes()).toString().toUpperCase()));
        OverallDvUser overall = new OverallDvUser();
        if (overall.getDvUsers() != null) {
            DvUsers d = overall.getDvUsers();
            downProduct.setUserId(String.valueOf(d.getRecordId()));
        } else {
            // With no logged-in user the request gets the failure frame instead of OKAY.
            return this.getFailureReslut();
        }
        int reslut = 0;
        if (reslut > 0) {
            System.out.println("---------------下载保存数据库成功 -----------------");
        }
        CRC32 crc = new CRC32();
        StringBuffer strOk = new StringBuffer();
        // Reply layout: length field for 10, then the tag "OKAY" as hex (4F4B4159), then a CRC32
        // over the length field and tag together. The value 10 matches the DATA-frame count of
        // data plus 14 with no data and no four-byte offset.
        String ok = MyMD5Util.byteToHexString("OKAY".getBytes());
        String strlen = MyMD5Util.intToHexString(10);
        strOk.append(strlen);
        strOk.append(ok);
        crc.reset();
        crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
        strOk.append(Long.toHexString(crc.getValue()).toUpperCase());
        return MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());
    }

    /**
     * Same layout as the OKAY reply, but with the tag "FAIL". It is returned for every rejected
     * frame.
     */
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
}
