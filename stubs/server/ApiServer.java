/*
 * Stand-in for the app's own HTTP API, which can't be had: a small working replacement with its
 * state in memory. Run it with `java stubs/server/ApiServer.java` from the project folder (port
 * 8089, which the api_domain setting points at); the tests start it in-process.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

	static final String BASE = "http://localhost:8089/";

	static class User {
		String password;
		double balance;
		int point;
		String vip1 = "0", expdate = "", signDay = "";
		boolean recharged;

		User(String password) {
			this.password = password;
		}
	}

	static final Map<String, User> users = new ConcurrentHashMap<>();
	/** card number -> {password, amount, the account that used it}. */
	static final Map<String, String[]> cards = new ConcurrentHashMap<>();
	static final Map<String, String> stores = Map.of("store01", "888888");
	public static final Map<String, String> codes = new ConcurrentHashMap<>();
	public static final List<String> feedback = new ArrayList<>();
	static final List<Map<String, Object>> goods = new ArrayList<>();
	static final Map<String, List<Map<String, Object>>> orders = new ConcurrentHashMap<>();

	static {
		users.put("13800138000", new User("123456"));
		cards.put("8000000001", new String[]{"123456", "30", null});
		cards.put("8000000002", new String[]{"123456", "50", null});
		cards.put("8000000003", new String[]{"123456", "100", null});
		String[][] seed = {{"brand", "品牌保温杯", "89.00", "1200", "20"}, {"brand", "品牌运动鞋", "299.00", "860", "50"},
				{"9k9", "九块九数据线", "9.90", "5300", "3"}, {"9k9", "九块九收纳盒", "9.90", "2100", "2"}};
		for (String[] g : seed) {
			goods.add(map("tag", g[0], "title", g[1], "price", g[2], "sales", g[3], "coupon", g[4], "pic", BASE + "pic/goods.png"));
		}
		List<Map<String, Object>> list = new ArrayList<>();
		list.add(map("order_id", "20170301001", "old_price", "89.00", "created", "1488340800", "coupon_price", "20", "pic", BASE + "pic/order.png"));
		list.add(map("order_id", "20170302002", "old_price", "9.90", "created", "1488427200", "coupon_price", "3", "pic", BASE + "pic/order.png"));
		orders.put("13800138000", list);
	}

	public static void main(String[] args) throws IOException {
		start(8089);
		System.out.println("API stand-in on " + BASE);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ApiServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body;
		int status = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> p = new LinkedHashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
			String json = api(path, p);
			status = json == null ? 404 : 200;
			body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else if (path.startsWith("wap/rule/") || path.startsWith("store/")) {
			String title = path.startsWith("store/") ? "商家中心：" + path.substring(6) : "用户协议";
			body = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
					+ "<p>使用本站服务即表示您同意遵守本站的各项规定。</p></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else {
			Path file = Paths.get("stubs/server", path);
			boolean found = !path.contains("..") && Files.isRegularFile(file);
			status = found ? 200 : 404;
			body = found ? Files.readAllBytes(file) : new byte[0];
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	public static synchronized String api(String path, Map<String, String> p) {
		String name = p.getOrDefault("username", ""), pass = p.getOrDefault("password", "");
		User u = users.get(name);
		switch (path) {
		case "needv2/newsendmsg":
			if (!name.matches("\\d{11,12}")) {
				return res(1, "请输入正确的手机号码", "");
			}
			codes.put(name, String.format("%06d", new Random().nextInt(1000000)));
			System.out.println("验证码 " + name + ": " + codes.get(name));
			return res(0, "验证码已发送", "");
		case "needv2/Newreg":
			if (!p.getOrDefault("code", "").equals(codes.get(name))) {
				return res(1, "验证码错误", "");
			}
			if (u != null) {
				return res(1, "该号码已注册", "");
			}
			users.put(name, new User(pass));
			codes.remove(name);
			return res(0, "注册成功", "");
		case "apisc/payment":
			String[] card = cards.get(p.getOrDefault("cardname", ""));
			if (card == null || !card[0].equals(p.get("cardpass"))) {
				return res(1, "卡号或密码错误", "");
			}
			if (card[2] != null) {
				return res(1, "该卡已被使用", "");
			}
			if (u == null) {
				return res(2, "该号码未注册", "");
			}
			card[2] = name;
			u.balance += Double.parseDouble(card[1]);
			u.vip1 = "1";
			u.expdate = LocalDate.now().plusDays(30).toString();
			String extcode = u.recharged ? "0" : "1";
			u.recharged = true;
			return res(0, "充值成功", map("extcode", extcode));
		case "apisc/goods":
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> g : goods) {
				if (p.getOrDefault("tag", "").isEmpty() || g.get("tag").equals(p.get("tag"))) {
					list.add(g);
				}
			}
			return res(0, "", list);
		case "apisc/feedback":
			feedback.add(name + ": " + p.get("content"));
			return res(0, "感谢您的反馈", "");
		case "apisc/storelogin":
			return pass.equals(stores.get(name)) ? res(0, "登录成功", BASE + "store/" + name) : res(1, "账号或密码错误", "");
		case "apisc/login":
		case "apisc/userinfo":
		case "need5/usersign":
		case "apisc/orderlist":
			break;
		default:
			return null;
		}
		if (u == null) {
			return res(2, "该号码未注册", "");
		}
		if (!u.password.equals(pass)) {
			return res(1, "密码错误", "");
		}
		if (path.equals("need5/usersign")) {
			if (u.signDay.equals(LocalDate.now().toString())) {
				return res(1, "今天已经签到", "");
			}
			u.signDay = LocalDate.now().toString();
			u.point += 10;
			return res(0, "签到成功", "");
		}
		if (path.equals("apisc/orderlist")) {
			return res(0, "", orders.getOrDefault(name, new ArrayList<>()));
		}
		return res(0, "登录成功", map("balance", String.format("%.2f", u.balance), "point", u.point, "vip1", u.vip1, "expdate", u.expdate,
				"app", map("callback_tones", BASE + "tones/callback.mp3", "recommend_msg", "我在用这款打电话省钱的应用，注册时填写推荐人 " + name + " 双方都有奖励！")));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String res(int errcode, String errmsg, Object data) {
		return json(map("errcode", errcode, "errmsg", errmsg, "data", data));
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			for (Object item : (List<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(item));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		if (o instanceof Number) {
			return o.toString();
		}
		return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
