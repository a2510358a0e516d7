/*
 * Mutable transfer state for one device session, read and written directly through public fields
 * by the handlers and stored in ControllerMap under the session's toString() key.
 */
package cn.rf.hz.socket.controller;

import org.apache.mina.core.session.IoSession;

public class Controller {

    public enum Status {
        FILE, DATA, BURN
    }

    public static int MAX_TIMEOUT_COUNT = 2;

    public IoSession session;
    public int size = 0;
    public int count = 0;
    public int type;
    public Status status;
    public int timeout = 0;
    public String version;

    public Controller(IoSession session) {
        this.session = session;
    }
}
