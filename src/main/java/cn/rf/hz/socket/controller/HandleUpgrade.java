/*
 * Answers a device upgrade request frame. processingLogic checks a CRC32 over every byte except
 * the last four against those four bytes, and reads the payload from byte 6 up to the trailer. It
 * maps the payload's leading letter, sometimes together with later bytes, to a numeric type.
 * getResultByte turns the type into a reply made of a length value, the hex of a version string
 * followed by a zip path, and a CRC32 over both. A CRC mismatch, an unrecognised code or a missing
 * file each give the "FAIL" frame from getFailureReslut.
 */
package cn.rf.hz.socket.controller;

import com.dratabex.util.PublicConstant;

import java.io.File;
import java.util.zip.CRC32;

/**
 * Description: 处理设备升级请求
 */
public class HandleUpgrade {
	
	/**
	 * The full received frame. Its first six bytes are skipped for dispatch but still covered by
	 * the CRC, and its last four bytes are the CRC.
	 */
	private byte[] msg;
	public HandleUpgrade(byte[] msg){
		 this.msg = msg;
	}
	 /**
	  * 简介:      二进制文本处理入口方法  
	  */
	public byte[] processingLogic() throws Exception{
		 CRC32 crc = new CRC32(); 
		 StringBuffer msgData=new StringBuffer();
		 StringBuffer msgCrc=new StringBuffer();
		 StringBuffer updCrc=new StringBuffer();
		 int i;
		 // For a 20-byte msg, msgData holds bytes 6..15, updCrc holds bytes 0..15 and msgCrc holds
		 // bytes 16..19, each as two upper-case hex digits.
		 for (i = 0; i < msg.length; i++) {
			 
			 if(i>=6 && i< msg.length-4){
				 String hex=Integer.toHexString((int) (msg[i] & 0xFF));  
				 if(hex.length()==1){  
					 hex='0'+hex;  
				 }  
				 msgData.append(hex.toUpperCase());
			 }
			 if(i < msg.length-4){
				 String hex=Integer.toHexString((int) (msg[i] & 0xFF));  
				 if(hex.length()==1){  
					 hex='0'+hex;  
				 }
				 updCrc.append(hex.toUpperCase());
			 }
			 
			if(i>=msg.length-4){
				 String hex=Integer.toHexString((int) (msg[i] & 0xFF));  
				 if(hex.length()==1){  
					 hex='0'+hex;  
				 }
				 msgCrc.append(hex.toUpperCase());
			}
		 }
		 crc.update(MyMD5Util.hexStringToByte(updCrc.toString()));
		 String sCrc=Long.toHexString(crc.getValue());
		 int scrclen=sCrc.length();
		 // Pads the CRC to eight hex digits, for example "1a2b3c" becomes "001a2b3c", so it lines
		 // up with the four trailer bytes.
		 if(scrclen<8){
			
			 for(i=0;i<8-scrclen;i++){
				 sCrc="0"+sCrc;
			 }
			
		 }
		 
		 // Dispatches on the first payload byte. A, K, C and D map straight to types 1-4 and s
		 // maps to 12. B, E, b and g go on to a second check. T and any other byte fail.
		 if(sCrc.toUpperCase().equals(msgCrc.toString().toUpperCase())){
			 if(MyMD5Util.byteToHexString("A".getBytes()).equals(msgData.toString().substring(0,2))){
					return getResultByte(1,msgData.toString());
			 }else if(MyMD5Util.byteToHexString("K".getBytes()).equals(msgData.toString().substring(0,2))){
					return getResultByte(2,msgData.toString());
			 }else if(MyMD5Util.byteToHexString("C".getBytes()).equals(msgData.toString().substring(0,2))){
					return getResultByte(3,msgData.toString());
			 }else if(MyMD5Util.byteToHexString("D".getBytes()).equals(msgData.toString().substring(0,2))){
					return getResultByte(4,msgData.toString());
			 }else if(MyMD5Util.byteToHexString("B".getBytes()).equals(msgData.toString().substring(0,2))){
				 // Joins the first two hex characters with everything from character 12 on, which
				 // is the first payload byte plus the payload bytes from the seventh onward. It
				 // compares that with the hex of "BZ" (5), "Bc" (15) or "Bz" (16). Any other B
				 // frame becomes type 13 rather than failing.
				 if(MyMD5Util.byteToHexString("BZ".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					 return getResultByte(5,msgData.toString());
				 }else if(MyMD5Util.byteToHexString("Bc".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					 return getResultByte(15,msgData.toString());
				 }else if(MyMD5Util.byteToHexString("Bz".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					 return getResultByte(16,msgData.toString());
				 }else{
					 return getResultByte(13,msgData.toString());
				 }
			 }else if(MyMD5Util.byteToHexString("E".getBytes()).equals(msgData.toString().substring(0,2))){
				 // Uses the same scheme as the B branch: EZ gives 6, Ec gives 17, Ez gives 18, and
				 // anything else gives 14.
				 if(MyMD5Util.byteToHexString("EZ".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					 return getResultByte(6,msgData.toString());
				 }else if(MyMD5Util.byteToHexString("Ec".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					 return getResultByte(17,msgData.toString());
				 }else if(MyMD5Util.byteToHexString("Ez".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					 return getResultByte(18,msgData.toString());
				 }else{
					 return getResultByte(14,msgData.toString());
				 }
				
			 }else if(MyMD5Util.byteToHexString("b".getBytes()).equals(msgData.toString().substring(0,2))){
				 // bb gives 7 and bD gives 8. Unlike the B and E branches, an unmatched b frame
				 // fails.
				 if(MyMD5Util.byteToHexString("bb".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					return getResultByte(7,msgData.toString());
				 }else if(MyMD5Util.byteToHexString("bD".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					return getResultByte(8,msgData.toString());
				 }else{
					return getFailureReslut();
				 }
			 }else if(MyMD5Util.byteToHexString("g".getBytes()).equals(msgData.toString().substring(0,2))){
				 // gA, gB and gG give 9, 10 and 11, and anything else fails.
				 if(MyMD5Util.byteToHexString("gA".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					return getResultByte(9,msgData.toString());
				 }else if(MyMD5Util.byteToHexString("gB".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					 return getResultByte(10,msgData.toString());
				 }else if(MyMD5Util.byteToHexString("gG".getBytes()).equals(msgData.toString().substring(0,2)+msgData.toString().substring(12))){
					 return getResultByte(11,msgData.toString());
				 }else{
					 return getFailureReslut();
				 }
			 }else if(MyMD5Util.byteToHexString("s".getBytes()).equals(msgData.toString().substring(0,2))){
				return getResultByte(12,msgData.toString());
			}else if(MyMD5Util.byteToHexString("T".getBytes()).equals(msgData.toString().substring(0,2))){
				return getFailureReslut();
		     }else{
				 return getFailureReslut();
			 }
		 }else{
			 return getFailureReslut();
		 }
	 }
	 /**
	    * 简介:      处理版本返回的参数
	    */
	 private byte[] getResultByte(int type,String msgData) throws Exception{
		 CRC32 crc = new CRC32();
		 String path = PublicConstant.DEVICEUPZIP;
		 System.out.println("HandleUpgrade 升级路径==="+path);
		 String filename = "";
		 String version = "";
		 // Only types 22 and 23 set filename and version: 22 sets mibiao.zip with "MB 5.0" and 23
		 // sets LED.zip with "LED 5.0".
		 if(type==22){
			 filename = path+"/mibiao.zip";
			 version = "MB 5.0";
		 }else if(type==23){
			 filename = path+"/LED.zip";
			 version = "LED 5.0";
		 }		 
		 
		 File file = new File(filename);
		 StringBuffer sf = new StringBuffer();
		 byte[] res = null;
		 if(file.exists()){
			sf.append(version);
			sf.append(filename);
		    // len counts the bytes of the version+filename text plus 6. For example, 40 bytes of
		    // text give 46. The failure frame's 10 (4 bytes of "FAIL" + 6) follows the same rule.
		    int len=sf.toString().getBytes().length;
		    len=len+2+4;
		    StringBuffer strOk=new StringBuffer();
		    String strLen = MyMD5Util.intToHexString(len);
		    String ftp = MyMD5Util.byteUserToHexString(sf.toString().getBytes()).toUpperCase();
		    strOk.append(strLen);
		    strOk.append(ftp);
		    crc.reset();
		    // The CRC covers the length value and the text bytes. It is padded to eight hex digits
		    // and appended to form the final frame.
		    crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
		    String sCrc=Long.toHexString(crc.getValue());
		    int scrclen=sCrc.length();
			if(scrclen<8){
					
				for(int i=0;i<8-scrclen;i++){
					sCrc="0"+sCrc;
				}
				
			}
			strOk.append(sCrc.toUpperCase());
		    
		    res =  MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());
		 }else{
			res = getFailureReslut();
		 }
		 return res;
	 }
	  /**
	   * 简介:     错误的文本内容返回给前端  
	   */
	  private byte[] getFailureReslut(){
		  // The frame is length 10, then the hex of "FAIL", then a CRC32 computed over those
		  // bytes.
		  System.out.println("HandleUpgrade返回失败");
		  CRC32 crc = new CRC32();
		  StringBuffer strOk=new StringBuffer();
		  String fall=MyMD5Util.byteToHexString("FAIL".getBytes());
		  String strlen = MyMD5Util.intToHexString(10);
		  strOk.append(strlen);
		  strOk.append(fall);
		  crc.reset();
		  crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
		  strOk.append(Long.toHexString(crc.getValue()).toUpperCase());
		  return MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());
	  }
	  
	  
}
