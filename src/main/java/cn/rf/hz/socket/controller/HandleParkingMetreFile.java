/*
 * Answers a device download request frame. processingLogic checks a CRC32 over every byte except
 * the last four against those four bytes, then picks a zip from the first payload byte: "M"
 * selects type 22 and "L" selects type 23. getResultByte reads that zip and builds a reply holding
 * a length value, the file size, the file's CRC32 and a CRC32 over the reply. It then records the
 * session in ControllerMap as being in FILE state. A CRC mismatch, an unknown letter or a missing
 * file each yield the "FAIL" frame from getFailureReslut.
 */
package cn.rf.hz.socket.controller;

import com.dratabex.util.PublicConstant;

import java.io.File;
import java.util.zip.CRC32;

import org.apache.mina.core.session.IoSession;

/**
 * Description: 处理停车仪 下载 版本
 */
public class HandleParkingMetreFile {
	
	public HandleParkingMetreFile(){
		
	}
	/**
	 * The whole received frame. Bytes from index 6 up to length-4 are the payload, the last four
	 * bytes carry the CRC, and every byte before those four is checksummed.
	 */
	private byte[] msg;
	/*****
	 * 客户端会话
	 */
	private IoSession session;
	
	public HandleParkingMetreFile(byte[] msg, IoSession session){
		 this.msg = msg;
		 this.session = session;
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
		 // One pass splits the frame three ways as upper-case two-digit hex. For a 20-byte msg,
		 // msgData gets bytes 6..15, updCrc gets bytes 0..15 and msgCrc gets bytes 16..19.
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
		 // Long.toHexString drops leading zeros, so 0x1A2B3C gives "1a2b3c", which is padded to
		 // "001a2b3c" to match the eight hex digits of the received trailer.
		 if(scrclen<8){
			
			 for(i=0;i<8-scrclen;i++){
				 sCrc="0"+sCrc;
			 }
			
		 }
		
		 // The comparison ignores case. The first two hex characters of msgData are the first
		 // payload byte. A frame of 10 bytes or fewer leaves msgData empty, so a matching CRC
		 // would make substring throw.
		 if(sCrc.toUpperCase().equals(msgCrc.toString().toUpperCase())){			
				 if(MyMD5Util.byteToHexString("M".getBytes()).equals(msgData.toString().substring(0,2))){
					return getResultByte(22,msgData.toString());
				 }else if(MyMD5Util.byteToHexString("L".getBytes()).equals(msgData.toString().substring(0,2))){
					return getResultByte(23,msgData.toString());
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
		 String path = PublicConstant.DEVICEUPZIP;
		 System.out.println("文件路径 HandleParkingMetreFile"+path);
		 String filename = "";
		 if(type==22){
			 filename = path+"/mibiao.zip";
		 }else if(type==23){
			 filename = path+"/LED.zip";
		 }
		 byte[] res = null;
		 File file = new File(filename);
		 if(file.exists()){	
			byte[] fileByte = MyMD5Util.getBytesFromFile(file);
			System.out.println(fileByte.length+"   文件大小");
			CRC32 fileCrc = new CRC32();
			fileCrc.reset();
			fileCrc.update(fileByte);
			 
			byte[] sizeF = MyMD5Util.int2byteArray(fileByte.length);
			String fileSize = MyMD5Util.byteToHexString(sizeF);
			StringBuffer strOk=new StringBuffer();
			// 14 counts 2 + 4 (size) + 4 (file CRC) + 4 (reply CRC), the same rule HandleUpgrade
			// applies with len+2+4.
			int len=14;
			String strlen = MyMD5Util.intToHexString(len);
			strOk.append(strlen);
			strOk.append(fileSize);
			String sFileCrc=Long.toHexString(fileCrc.getValue());
			int scrclen=sFileCrc.length();
			if(scrclen<8){
				for(int i=0;i<8-scrclen;i++){
					sFileCrc="0"+sFileCrc;
				}
			}
			strOk.append(sFileCrc.toUpperCase());
			CRC32 crc = new CRC32();
			crc.reset();
			// The reply CRC covers the length, size and file CRC fields as bytes, and is padded to
			// eight hex digits before it is appended.
			crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
			String strOkCrc=Long.toHexString(crc.getValue());
			while(strOkCrc.length()<8){
				strOkCrc="0"+strOkCrc;
			}
			strOk.append(strOkCrc.toUpperCase());
			 res = MyMD5Util.hexStringToByte(strOk.toString().toUpperCase());
			 
			 // 登记该会话进入文件传输状态
			 ControllerMap map = ControllerMap.getInstance();
			 // Registration happens only when the zip exists, so a failure reply leaves
			 // ControllerMap unchanged. The entry is keyed by session.toString() and stores the
			 // payload hex as version.
			 Controller controller = new Controller(this.session);
			 controller.status = Controller.Status.FILE;
			 controller.type = type;
			 controller.version = msgData;
			 map.add(this.session.toString(), controller);
			 
		 }else{
			System.out.println("文件不存在");
			res = getFailureReslut();
		 }
		 return res;
	 }
	  /**
	   * 简介:     错误的文本内容返回给前端  
	   */
	  private byte[] getFailureReslut(){
		  // The length value 10 counts 2 + 4 bytes of "FAIL" + 4 bytes of CRC, and the CRC covers
		  // the length and "FAIL" bytes.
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
	  /**
	   * Builds the same reply fields as getResultByte for a file at a fixed local path and prints
	   * them, without any session or ControllerMap.
	   */
	  public static void main(String[] args) {
		  String savePath = "F:/a/mibiao";
		  File file = new File(savePath);
		  if(!file.exists()){
			System.out.println(1111);
		  }
		  
		  		byte[] fileByte = MyMD5Util.getBytesFromFile(file);
				System.out.println(fileByte.length+"   文件大小");
				CRC32 fileCrc = new CRC32();
				fileCrc.reset();
				fileCrc.update(fileByte);
				 
				byte[] sizeF = MyMD5Util.int2byteArray(fileByte.length);
				String fileSize = MyMD5Util.byteToHexString(sizeF);
				System.out.println(fileSize+"   大写");
				StringBuffer strOk=new StringBuffer();
				int len=14;
				String strlen = MyMD5Util.intToHexString(len);
				strOk.append(strlen);
				strOk.append(fileSize);
				String sFileCrc=Long.toHexString(fileCrc.getValue());
				if(sFileCrc.length()<8){
					sFileCrc="0"+sFileCrc;
				}
				strOk.append(sFileCrc.toUpperCase());
				CRC32 crc = new CRC32();
				crc.reset();
				crc.update(MyMD5Util.hexStringToByte(strOk.toString().toUpperCase()));
				String strOkCrc=Long.toHexString(crc.getValue());
				if(strOkCrc.length()<8){
					strOkCrc="0"+strOkCrc;
				}
				strOk.append(strOkCrc.toUpperCase());
				String upperOk = strOk.toString().toUpperCase();
				System.out.println(upperOk);
				String hexValue = Integer.toHexString(0X00AC);
				System.out.println(hexValue);
				
				MyMD5Util.int2byteArray(250240);
	}
}
