/*
 * Each post builds the full URL from api_domain, runs the request on a new thread, and hands the
 * result back through a main-looper Handler.
 */
package com.bralevo.lib.http;

import android.os.Handler;
import android.os.Looper;

import com.bralevo.R;
import com.bralevo.data.GlobalData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POSTs to the app's API. Answers are JSON {errcode, errmsg, data}, data read only on errcode
 * 0; the listener runs on the main thread, and a failed connection gives errcode -1.
 */
public class HttpRequest {

	private static final HttpRequest single = new HttpRequest();

	public static HttpRequest getSingle() {
		return single;
	}

	public String getApiDomain() {
		return GlobalData.getInstance().getContext().getString(R.string.api_domain);
	}

	public <T> void post(final String path, final Map<String, String> params, final Class<T> cls, final HttpCallBackListener<T> listener) {
		final String url = getApiDomain() + path;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			HttpResult<T> result = new HttpResult<>();
			try {
				StringBuilder body = new StringBuilder();
				// Pairs are URL-encoded and joined by &, e.g. username "a b" becomes username=a+b;
				// a null value throws and ends as errcode -1.
				for (Map.Entry<String, String> e : params.entrySet()) {
					body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				// setDoOutput makes the connection send a body, so it becomes a POST.
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
				// getInputStream completes the request; an HTTP error status makes it throw, which
				// lands in the catch.
				JsonObject json = JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
				result.errcode = json.get("errcode").getAsInt();
				result.errmsg = json.get("errmsg").getAsString();
				// data is only decoded into cls on success; otherwise it stays null.
				if (result.errcode == 0) {
					result.data = new Gson().fromJson(json.get("data"), cls);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.errcode = -1;
				result.errmsg = "网络连接失败，请稍后再试";
			}
			// Also reached after the catch, so every call gets exactly one callback.
			main.post(() -> listener.onBack(result));
		}).start();
	}
}
