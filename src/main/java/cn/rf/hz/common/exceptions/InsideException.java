/*
 * Checked general exception whose four constructors forward an optional message and cause to
 * Exception.
 */
package cn.rf.hz.common.exceptions;

public class InsideException extends Exception {
	private static final long serialVersionUID = -397097096671400339L;

	public InsideException() {
	}

	public InsideException(String error) {
		super(error);
	}

	public InsideException(String error, Throwable e) {
		super(error, e);
	}

	public InsideException(Throwable e) {
		super(e);
	}

}
