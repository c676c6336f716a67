/*
 * Checked exception holding a server failure message; BBean throws it for non-success codes.
 */
package com.fenvero.jsgnsmrz.http.net;

public class MsgException  extends Exception {
    public MsgException(String message) {
        super(message);
    }

}
