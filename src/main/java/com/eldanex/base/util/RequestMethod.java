/*
 * HTTP verbs; name() is sent as the method and signed.
 */
package com.eldanex.base.util;

public enum RequestMethod {
	OPTIONS, HEAD, GET, POST, PUT, DELETE, TRACE, CONNECT;
}
