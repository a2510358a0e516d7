/*
 * Unchecked exception that carries a message and cause for XML parsing failures.
 */
package cn.rf.hz.common.exceptions;

public class XmlParseException extends RuntimeException {
	private static final long serialVersionUID = -4487925992069304880L;

	public XmlParseException (String msg, Throwable t) {
		super(msg, t);
	}
}
