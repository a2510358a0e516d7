/*
 * Checked IOException subtype that ReadProperties throws when its properties file cannot be
 * loaded.
 */
package cn.rf.hz.common.exceptions;

import java.io.IOException;

/**
 * 文件不存在异常
 */
public class FileNotExistException extends IOException{

	private static final long serialVersionUID = -8395756697905638338L;
	public FileNotExistException (String msg, Throwable t) {
		super(msg, t);
	}
	public FileNotExistException (String msg) {
		super(msg);
	}
	
}
