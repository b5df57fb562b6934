/*
 * Receives the single HttpResult of one request, on the main thread, where HttpRequest posts it.
 */
package com.bralevo.lib.http;

public interface HttpCallBackListener<T> {
	void onBack(HttpResult<T> httpResult);
}
