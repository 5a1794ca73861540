/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.exception.SocializeException: the error a
 * sign-in listener is given.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
