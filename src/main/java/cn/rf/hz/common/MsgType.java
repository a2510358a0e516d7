/*
 * Holds the four-letter command codes of the device message protocol and turns a raw byte array
 * into an uppercase hex string.
 */
package cn.rf.hz.common;

public class MsgType {
	
	public static final String   LOGIN_REQUEST_COMMAND = "LOGI";
	public static final String   ACTIVATION_EQUIPMENT_COMMAND = "ACTV";
	public static final String   ACTIVATION_TEA_EQUIPMENT_COMMAND = "ATEX";
	public static final String   UPGRADE_FILE_COMMAND = "UPDT";
	public static final String   DOWNLOAD_FINISH_COMMAND = "DLOK";
	public static final String   ACTIVATION_OK_COMMAND = "ATOK";
	
	public static final String   START_DOWNLOAD_FILE = "FILE";
	public static final String   START_DOWNLOAD_BURN = "BURN";
	public static final String   START_DOWNLOAD_DATA = "DATA";
	
	public static String getCommand(byte[] com){

		StringBuffer str = new StringBuffer();
		
		for(int i = 0; i < com.length; i ++){
			
			// The mask & 0xFF turns a negative byte such as -1 into 255, which gives "ff" rather
			// than "ffffffff". Single digits get a leading zero, so {0x0A, -1} yields "0AFF".
			String hex = Integer.toHexString(com[i] &  0XFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            str.append(hex.toUpperCase());
		}

		return str.toString();
	}
	
}
