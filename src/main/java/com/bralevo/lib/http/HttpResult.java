/*
 * Plain holder for an error code, message and a payload of type T.
 */
package com.bralevo.lib.http;

public class HttpResult<T> {
	public int errcode;
	public String errmsg;
	public T data;
}
