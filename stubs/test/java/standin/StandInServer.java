// Stand-in for the app's backend ("fire", http://203.0.113.12/fire/...) and Sina's quote and chart hosts
// (hq.sinajs.cn, image.sinajs.cn), reached as an HTTP proxy. For tests and the start only: state in memory,
// answers computed from that state and the data files in /standin/.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
	public static final int PORT = Integer.getInteger("http.proxyPort", 18765);
	/** Fee of a sale: 0.1% of the sale amount. */
	public static final double FEE = 0.001;
	private static final long DAY = 86400000L;
	private static final String SESSION_OPS = " retrieve_user modify_password modify_user_info retrieve_focus_stock add_focus_stock"
			+ " cancel_focus_stock user_account_info order_build retrieve_order_by_status retrieve_order_by_id retrieve_order_detail"
			+ " apply_sale_order retrieve_order_record retrieve_order_by_orderId retrieve_profit retrieve_performance"
			+ " binding_pay_account reset_pay_account alipay_recharge build_recharge_deposit retrieve_recharge_deposit retrieve_coupon ";
	private static final Random RND = new Random();
	private static HttpServer server;
	private static final List<JSONObject> stocks = new ArrayList<>(), slides = new ArrayList<>(), articles = new ArrayList<>(),
			investments = new ArrayList<>(), orders = new ArrayList<>(), notices = new ArrayList<>(), records = new ArrayList<>(),
			coupons = new ArrayList<>(), feedbacks = new ArrayList<>();
	private static final Map<String, JSONObject> users = new LinkedHashMap<>();
	private static final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
	private static int seq;
	/** Outside world, the network: while set, every connection is dropped unanswered. */
	public static volatile boolean offline;

	/** Starts the server once per JVM (daemon threads) and loads the data files. */
	public static synchronized void start() {
		if (server != null) return;
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			}));
			Thread t = new Thread(server::start); // the dispatcher thread inherits daemon from its creator
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException(e);
		}
	}

	/** Clears all state back to the data files. */
	public static synchronized void reset() {
		for (List<JSONObject> l : List.of(stocks, slides, articles, investments, orders, notices, records, coupons, feedbacks))
			l.clear();
		users.clear();
		offline = false;
		sessions.clear();
		codes.clear();
		seq = 0;
		for (String[] s : read("stocks.txt"))
			stocks.add(obj("code", s[0], "name", s[1], "exchange", s[2], "yc", Double.valueOf(s[3]), "price", Double.valueOf(s[4])));
		for (String[] s : read("slides.txt"))
			slides.add(obj("title", s[0], "content", s[1], "codes", s[2]));
		for (String[] s : read("articles.txt"))
			articles.add(obj("type", s[0], "title", s[1], "url", s[2]));
		for (String[] s : read("investments.txt"))
			investments.add(obj("title", s[0], "date", s[1], "imgUrl", s[2], "url", s[3]));
	}

	/** Outside world, the SMS gateway: the last check code sent to this phone. */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** Outside world, the payment service: pays this phone's recharges awaiting payment, credits them; returns the sum. */
	public static synchronized double markRechargePaid(String phone) {
		double sum = 0;
		if (!users.containsKey(phone)) return 0;
		for (JSONObject r : records)
			if (r.getString("phone").equals(phone) && "待支付".equals(r.getString("status"))) {
				r.put("status", "成功");
				sum += r.getDoubleValue("rechargeAmount");
			}
		add(users.get(phone), "depositAmount", sum);
		return r2(sum);
	}

	/** Outside world, the exchange: fills a pending buy order at the current quote; false if it cannot. */
	public static synchronized boolean fillOrder(int orderId) {
		for (JSONObject o : orders) {
			double p = stock(o.getString("code")).getDoubleValue("price");
			if (o.getIntValue("id") == orderId && "not_buy_in".equals(o.getString("status")) && p > 0) {
				o.put("stockPrice", p);
				o.put("buyIn", r2(p * o.getIntValue("stockNum")));
				o.put("status", "finish_buy_in");
				o.put("fill", now());
				step(o, "买入成交", p);
				return true;
			}
		}
		return false;
	}

	/** Outside world, a promotion: grants a coupon (status 可用 / 已使用 / 已过期) valid 30 days; returns its id. */
	public static synchronized int grantCoupon(String phone, int price, int enoughPrice, String status) {
		coupons.add(obj("id", ++seq, "phone", phone, "couponStatus", status, "start", now(), "couponPrice", price, "enoughCouponPrice", enoughPrice));
		return seq;
	}

	/** Outside world, the market: sets a stock's current price (0 suspends it). */
	public static synchronized void setPrice(String code, double price) {
		stock(code).put("price", price);
	}

	/** Test only: the feedback the backend holds (phone, content, time), oldest first. */
	public static synchronized List<JSONObject> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	private static void handle(HttpExchange ex) throws IOException {
		if (offline) {
			ex.close();
			return;
		}
		URI u = ex.getRequestURI();
		String host = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
		String path = u.getRawPath(), type = "application/json;charset=UTF-8";
		byte[] body = null;
		int status = 200;
		try {
			synchronized (StandInServer.class) {
				if (path.startsWith("/fire/")) {
					JSONObject r = backend(path.substring(path.lastIndexOf('/') + 1), query(u.getRawQuery()));
					body = r == null ? null : r.toJSONString().getBytes(UTF_8);
				} else if ("hq.sinajs.cn".equals(host) && path.startsWith("/list=")) {
					body = quotes(dec(path.substring(6))).getBytes("GBK");
					type = "text/javascript; charset=GBK";
				} else if ("image.sinajs.cn".equals(host)) {
					body = chart(path);
					type = "image/gif";
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
		}
		if (body == null) {
			status = status == 200 ? 404 : status;
			body = ("standin: " + status).getBytes(UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static JSONObject backend(String op, Map<String, String> p) {
		String phone = s(p, "username"), sid = s(p, "sessionId");
		JSONObject u = users.get(sessions.get(sid));
		switch (op) {
		case "send_check_message": {
			String type = s(p, "type");
			if (phone.isEmpty()) return fail(1001, "请输入手机号");
			if (type.equals("register") == users.containsKey(phone))
				return type.equals("register") ? fail(1004, "该手机号已注册") : fail(1005, "该手机号未注册");
			String c = String.format("%06d", RND.nextInt(1000000));
			codes.put(phone + "|" + type, c);
			codes.put(phone, c);
			return ok(null);
		}
		case "user_register":
			if (users.containsKey(phone)) return fail(1004, "该手机号已注册");
			if (!useCode(phone, "register", s(p, "checkNum"))) return fail(1003, "验证码错误");
			if (s(p, "password").isEmpty()) return fail(1001, "密码不能为空");
			users.put(phone, obj("userName", phone, "password", s(p, "password"), "nickName",
					phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone, "imgAddr", "", "signature", "",
					"sex", 0, "address", "", "isShowTransactionRecord", 1, "depositAmount", 0.0, "frozenAmount", 0.0, "payAccount", "",
					"invitationCode", s(p, "invitationCode"), "reg", now(), "focus", new JSONArray()));
			return ok(null);
		case "user_login":
			u = users.get(phone);
			if (u == null || !u.getString("password").equalsIgnoreCase(s(p, "password"))) return fail(1002, "用户名或密码错误");
			sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, phone);
			return ok(user(u, sid));
		case "reset_password":
			u = users.get(phone);
			if (u == null) return fail(1005, "该手机号未注册");
			if (!useCode(phone, "forget", s(p, "code"))) return fail(1003, "验证码错误");
			u.put("password", s(p, "password"));
			return ok(null);
		case "save_feedBack":
			if (s(p, "content").isEmpty()) return fail(1001, "反馈内容不能为空");
			feedbacks.add(obj("phone", s(p, "phone"), "content", s(p, "content"), "time", now()));
			return ok(null);
		case "retrieve_trade_record": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject n : notices) {
				JSONObject o = n.getJSONObject("order"), v = users.get(o.getString("phone"));
				int count = 0, sold = 0, won = 0;
				for (JSONObject x : mine(v)) {
					count++;
					sold += x.containsKey("sale") ? 1 : 0;
					won += x.getDoubleValue("profit") > 0 ? 1 : 0;
				}
				boolean buy = n.getString("type").equals("买入");
				l.add(0, obj("id", n.get("id"), "nickName", v.get("nickName"), "imgAddr", v.get("imgAddr"), "tradeCount", count,
						"tradeVictory", sold == 0 ? 0 : r2(100.0 * won / sold), "tradeType", n.get("type"), "stockName", o.get("name"),
						"stockCode", o.get("code"), "stockProfit", buy ? o.get("stockPrice") : r2(100 * rate(o)),
						"tradeDate", fmt(n.getLongValue("t")), "tradeTime", fmt(n.getLongValue("t"))));
			}
			return ok(page(l, p, 20));
		}
		case "retrieve_all_info": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : articles)
				if (a.getString("type").equals(s(p, "type"))) l.add(obj("title", a.get("title"), "url", a.get("url")));
			return ok(l);
		}
		case "retrieve_all_investments":
			return ok(page(investments, p, 10));
		case "retrieve_all_slides": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject sl : slides) {
				List<JSONObject> sts = new ArrayList<>();
				for (String c : sl.getString("codes").split(",")) {
					JSONObject st = stock(c);
					sts.add(obj("stockCode", st.get("code"), "stockExchange", st.get("exchange"), "choiceStatus", u != null && focus(u).contains(c)));
				}
				l.add(obj("title", sl.get("title"), "content", sl.get("content"), "stockList", sts));
			}
			return ok(l);
		}
		case "stock_search": {
			if (u == null) return fail(10001, "请先登录");
			String k = s(p, "keyword").trim().toLowerCase(Locale.ROOT);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject st : stocks)
				if (!k.isEmpty() && (st.getString("name").toLowerCase(Locale.ROOT).contains(k) || full(st).contains(k)))
					l.add(obj("stockName", st.get("name"), "code", st.get("code"), "stockExchange", st.get("exchange"), "choiceStatus", focus(u).contains(full(st))));
			return ok(page(l, p, 20));
		}
		}
		if (!SESSION_OPS.contains(" " + op + " ")) return null;
		if (u == null) return fail(1006, "登录已失效，请重新登录");
		phone = u.getString("userName");
		JSONObject o = order(u, s(p, "orderId")), st = stock(s(p, "code"));
		switch (op) {
		case "retrieve_user":
			return ok(user(u, sid));
		case "modify_password":
			if (!u.getString("password").equalsIgnoreCase(s(p, "oldPassword"))) return fail(1002, "原密码错误");
			if (s(p, "newPassword").isEmpty()) return fail(1001, "新密码不能为空");
			u.put("password", s(p, "newPassword"));
			return ok(null);
		case "modify_user_info":
			String[] keys = { "nickname", "nickName", "signature", "signature", "sex", "sex", "address", "address",
					"isShowTrasactionRecord", "isShowTransactionRecord" };
			for (int i = 0; i < keys.length; i += 2)
				if (p.containsKey(keys[i])) u.put(keys[i + 1], i == 4 || i == 8 ? (Object) (int) d(p, keys[i]) : p.get(keys[i]));
			return ok(user(u, sid));
		case "retrieve_focus_stock": {
			List<JSONObject> l = new ArrayList<>();
			for (Object c : focus(u)) {
				JSONObject f = stock((String) c);
				l.add(obj("code", f.get("code"), "stockExchange", f.get("exchange"), "choiceStatus", true));
			}
			return ok(l);
		}
		case "add_focus_stock":
		case "cancel_focus_stock":
			if (st == null) return fail(2001, "股票不存在");
			focus(u).remove(full(st));
			if (op.startsWith("add")) focus(u).add(full(st));
			return ok(null);
		case "user_account_info": {
			long now = now();
			if ("SPREAD".equals(p.get("queryType"))) {
				int n = 0, y = 0, m = 0;
				for (JSONObject v : users.values())
					if (phone.equals(v.getString("invitationCode"))) {
						n++;
						String day = fmt(v.getLongValue("reg"), "yyyy-MM-dd");
						y += day.equals(fmt(now - DAY, "yyyy-MM-dd")) ? 1 : 0;
						m += day.startsWith(fmt(now, "yyyy-MM")) ? 1 : 0;
					}
				return ok(obj("promoteCount", n, "yesterdayCount", y, "monthCount", m, "totalAmount", n * 10, "level", 1 + n / 5));
			}
			double hold = 0, frz = u.getDoubleValue("frozenAmount"), dep = u.getDoubleValue("depositAmount");
			for (JSONObject x : mine(u))
				hold += "finish_buy_in".equals(x.getString("status")) ? profit(x) : 0;
			double need = r2(Math.max(0, -hold - frz / 2));
			return ok(obj("frozenAmount", frz, "depositAmount", dep, "allAmount", r2(dep + frz), "profitAmount", r2(hold),
					"holdPositionAmount", need, "checkAccountIsSafe", need > 0 ? 0 : 1));
		}
		case "order_build": {
			double price = r2(d(p, "stockPrice")), frz = r2(d(p, "frozenAmount"));
			int num = (int) d(p, "stockNum");
			if (st == null) return fail(2001, "股票不存在");
			if (st.getDoubleValue("price") <= 0) return fail(2002, "该股票停牌中，无法交易");
			if (num <= 0 || num % 100 != 0) return fail(2003, "买入股数必须为100的倍数");
			if (price <= 0 || frz <= 0) return fail(2004, "买入价格或保证金有误");
			double buyIn = r2(price * num), cp = 0;
			JSONObject c = null;
			if (!s(p, "couponId").isEmpty()) {
				for (JSONObject x : coupons)
					if (x.getString("id").equals(s(p, "couponId")) && x.getString("phone").equals(phone)) c = x;
				if (c == null || !"可用".equals(couponStatus(c)) || buyIn < c.getIntValue("enoughCouponPrice")) return fail(2005, "该代金券不可用");
				cp = c.getIntValue("couponPrice");
			}
			double take = r2(Math.max(0, frz - cp));
			if (u.getDoubleValue("depositAmount") < take) return fail(1007, "余额不足");
			add(u, "depositAmount", -take);
			add(u, "frozenAmount", frz);
			if (c != null) c.put("couponStatus", "已使用");
			o = obj("id", ++seq, "phone", phone, "code", st.get("code"), "exchange", st.get("exchange"), "name", st.get("name"),
					"stockPrice", price, "stockNum", num, "buyIn", buyIn, "frozenAmount", frz, "couponPrice", cp, "status", "not_buy_in",
					"build", now(), "steps", new JSONArray());
			orders.add(o);
			step(o, "委托买入", price);
			notices.add(obj("id", ++seq, "order", o, "type", "买入", "t", now()));
			return ok(o.get("id"));
		}
		}
		if (o == null && p.containsKey("orderId")) return fail(2006, "订单不存在");
		switch (op) {
		case "retrieve_order_by_status": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : mine(u))
				if (x.getString("status").equals(s(p, "orderStatus")))
					l.add(0, obj("id", x.get("id"), "name", x.get("name"), "code", x.get("code"), "exchange", x.get("exchange"),
							"yieldRate", rate(x), "orderStatus", statusText(x), "choiceStatus", focus(u).contains(full(x)),
							"stockPrice", x.get("stockPrice"), "stockNum", x.get("stockNum"), "profitAmount", profit(x),
							"buyIn", x.get("buyIn"), "frozenAmount", x.get("frozenAmount"), "buildTimeStamp", fmt(x.getLongValue("build"))));
			return ok(l);
		}
		case "retrieve_order_by_id":
			return ok(obj("stockName", o.get("name"), "stockCode", o.get("code"), "stockPrice", o.get("stockPrice"), "stockNum", o.get("stockNum"),
					"couponPrice", o.get("couponPrice"), "totalAmount", o.get("buyIn"), "frozenAmount", o.get("frozenAmount"),
					"timestamp", fmt(o.getLongValue("build"))));
		case "retrieve_order_detail": {
			List<JSONObject> l = new ArrayList<>();
			for (Object x : o.getJSONArray("steps"))
				l.add(obj("status", ((JSONObject) x).get("status"), "date", fmt(((JSONObject) x).getLongValue("t"))));
			return ok(l);
		}
		case "apply_sale_order": {
			double sale = r2(d(p, "applySaleStockPrice")), frz = o.getDoubleValue("frozenAmount");
			if (!"finish_buy_in".equals(o.getString("status"))) return fail(2007, "该订单不可卖出");
			if (sale <= 0) return fail(2004, "卖出价格有误");
			int num = o.getIntValue("stockNum");
			double amount = r2(sale * num), fee = r2(amount * FEE), pf = r2((sale - o.getDoubleValue("stockPrice")) * num - fee);
			o.putAll(obj("status", "finish_sale", "salePrice", sale, "fee", fee, "profit", pf, "sale", now()));
			add(u, "frozenAmount", -frz);
			add(u, "depositAmount", frz + pf);
			step(o, "卖出成交", sale);
			notices.add(obj("id", ++seq, "order", o, "type", "卖出", "t", now()));
			return ok(obj("id", o.get("id"), "stockName", o.get("name"), "stockCode", o.get("code"), "stockNum", num,
					"stockPrice", o.get("stockPrice"), "salePrice", sale, "profitRate", rate(o), "profitAmount", pf,
					"couponPrice", o.get("couponPrice"), "totalAmount", amount, "frozenAmount", frz, "orderStatus", statusText(o),
					"timestamp", fmt(o.getLongValue("sale")), "choiceStatus", focus(u).contains(full(o))));
		}
		case "retrieve_order_record": {
			long from = now() - (long) d(p, "date") * DAY;
			List<JSONObject> steps = new ArrayList<>();
			for (JSONObject x : mine(u))
				for (Object y : x.getJSONArray("steps"))
					if (((JSONObject) y).getLongValue("t") >= from) steps.add(0, (JSONObject) y);
			steps.sort((a, b) -> Long.compare(b.getLongValue("t"), a.getLongValue("t")));
			Map<String, JSONArray> days = new LinkedHashMap<>();
			for (JSONObject y : steps) {
				JSONObject x = y.getJSONObject("order");
				days.computeIfAbsent(fmt(y.getLongValue("t"), "yyyy-MM-dd"), k -> new JSONArray()).add(obj("time", fmt(y.getLongValue("t"), "HH:mm"),
						"detail", y.get("status") + " " + x.get("name") + "(" + x.get("code") + ") " + x.get("stockNum") + "股，价格"
								+ f2(y.getDoubleValue("price")) + "元", "orderId", x.get("id")));
			}
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<String, JSONArray> e : days.entrySet())
				l.add(obj("date", e.getKey(), "tradeList", e.getValue()));
			return ok(page(l, p, 20));
		}
		case "retrieve_order_by_orderId": {
			boolean sold = o.containsKey("sale");
			return ok(obj("id", o.get("id"), "stockName", o.get("name"), "stockCode", o.get("code"), "stockNum", o.get("stockNum"),
					"buyInPrice", o.get("stockPrice"), "saleOutPrice", o.getDoubleValue("salePrice"),
					"buyInTime", fmt(o.getLongValue(o.containsKey("fill") ? "fill" : "build")), "saleOutTime", sold ? fmt(o.getLongValue("sale")) : "",
					"saleType", sold ? 1 : 0, "stockProfitAmount", profit(o), "printAmount", o.getDoubleValue("fee"), "saleOutPayAmount", 0,
					"buyInPayAmount", 0, "holdPositionAmount", 0));
		}
		case "retrieve_profit": {
			String day = s(p, "dateTime").isEmpty() ? fmt(now(), "yyyy-MM-dd") : s(p, "dateTime");
			double total = 0, hold = 0;
			for (JSONObject x : mine(u)) {
				total += x.containsKey("sale") && fmt(x.getLongValue("sale"), "yyyy-MM-dd").equals(day) ? profit(x) : 0;
				hold += "finish_buy_in".equals(x.getString("status")) ? profit(x) : 0;
			}
			return ok(obj("date", day, "totalProfit", r2(total), "opsitionProfit", r2(hold), "time", fmt(now(), "HH:mm:ss")));
		}
		case "retrieve_performance": {
			double total = income(u), week = 0, month = 0, rates = 0;
			int n = 0, beat = 0;
			Set<String> days = new LinkedHashSet<>();
			for (JSONObject x : mine(u)) {
				days.add(fmt(x.getLongValue("build"), "yyyy-MM-dd"));
				if (x.containsKey("sale")) {
					n++;
					rates += rate(x);
					week += x.getLongValue("sale") >= now() - 7 * DAY ? profit(x) : 0;
					month += x.getLongValue("sale") >= now() - 30 * DAY ? profit(x) : 0;
				}
			}
			for (JSONObject v : users.values())
				beat += income(v) < total ? 1 : 0;
			return ok(obj("totalIncome", total, "dateTotal", days.size(), "everIncomeRate", n == 0 ? 0 : r2(rates / n * 100),
					"weekIncome", r2(week), "monthIncome", r2(month), "level", users.size() < 2 ? 0 : r2(100.0 * beat / (users.size() - 1))));
		}
		case "binding_pay_account":
		case "reset_pay_account": {
			String acc = s(p, op.startsWith("reset") ? "newPayAccount" : "payAccount");
			if (acc.isEmpty()) return fail(1001, "支付宝账号不能为空");
			if (op.startsWith("reset") && !useCode(phone, "bandingPayAccount", s(p, "checkNum"))) return fail(1003, "验证码错误");
			u.put("payAccount", acc);
			return ok(user(u, sid));
		}
		case "alipay_recharge":
		case "build_recharge_deposit": {
			boolean in = op.startsWith("alipay");
			double a = r2(d(p, in ? "rechargeAmount" : "amount"));
			if (a <= 0) return fail(1001, "金额有误");
			if (!in && a > u.getDoubleValue("depositAmount")) return fail(1007, "余额不足");
			if (!in) add(u, "depositAmount", -a);
			JSONObject r = obj("phone", phone, "status", in ? "待支付" : "成功", "payAccount", in || s(p, "payAccount").isEmpty() ? u.get("payAccount") : s(p, "payAccount"),
					"dateTime", fmt(now()), "rechargeAmount", a, "type", in ? "recharge" : "deposit");
			records.add(0, r);
			return ok(r);
		}
		case "retrieve_recharge_deposit": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject r : records)
				if (r.getString("phone").equals(phone)) l.add(r);
			return ok(page(l, p, 10));
		}
		case "retrieve_coupon": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : coupons)
				if (c.getString("phone").equals(phone)) l.add(obj("id", c.get("id"), "couponStatus", couponStatus(c),
						"startTime", fmt(c.getLongValue("start")), "endTime", fmt(c.getLongValue("start") + 30 * DAY),
						"couponPrice", c.get("couponPrice"), "enoughCouponPrice", c.get("enoughCouponPrice")));
			return ok(page(l, p, 10));
		}
		}
		return null;
	}

	private static String quotes(String list) {
		StringBuilder b = new StringBuilder();
		// The date and time fields are the server clock at each request, where Sina's quotes carry
		// the time of the market data.
		String date = fmt(now(), "yyyy-MM-dd"), time = fmt(now(), "HH:mm:ss");
		for (String c : list.split(",")) {
			boolean brief = c.startsWith("s_");
			JSONObject st = stock(brief ? c.substring(2) : c);
			b.append("var hq_str_").append(c).append("=\"");
			if (st != null) {
				double yc = st.getDoubleValue("yc"), p = st.getDoubleValue("price");
				boolean on = p > 0, up = on && p >= r2(yc * 1.1), down = on && p <= r2(yc * 0.9);
				// Volume is made up from the hash of the full code: 100,000 to 999,000 shares
				// while trading and 0 when suspended. Sina reports the volume actually traded.
				long vol = on ? (Math.abs(full(st).hashCode()) % 900 + 100) * 1000L : 0;
				List<Object> f = new ArrayList<>();
				if (brief) {
					f.addAll(List.of(st.get("name"), f2(p), f2(on ? p - yc : 0), f2(on ? (p - yc) / yc * 100 : 0), vol / 100, f2(vol * p / 10000)));
				} else {
					// Only the best bid and ask come from the price. The bid is one cent under it
					// and the ask is at it. Both are 0 when suspended. At the up limit (price at
					// least the close times 1.1, rounded) there is no ask, and at the down limit
					// there is no bid. Real quotes give the live order book.
					double b1 = !on || down ? 0 : up ? p : p - 0.01, s1 = !on || up ? 0 : p;
					// While trading, open is always yesterday's close, and high and low are only
					// the larger and smaller of price and close. Sina reports the day's real open,
					// high and low.
					f.addAll(List.of(st.get("name"), f2(on ? yc : 0), f2(yc), f2(p), f2(on ? Math.max(p, yc) : 0), f2(on ? Math.min(p, yc) : 0),
							f2(b1), f2(s1), vol, f2(vol * p)));
					// Each side has five levels one cent apart with sizes 100 to 500. For example,
					// a bid of 9.99 gives 9.99, 9.98 and so on down to 9.95.
					for (int i = 0; i < 5; i++)
						f.addAll(List.of(b1 > 0 ? (i + 1) * 100 : 0, f2(b1 > 0 ? b1 - i * 0.01 : 0)));
					for (int i = 0; i < 5; i++)
						f.addAll(List.of(s1 > 0 ? (i + 1) * 100 : 0, f2(s1 > 0 ? s1 + i * 0.01 : 0)));
					f.addAll(List.of(date, time, "00"));
				}
				for (int i = 0; i < f.size(); i++)
					b.append(i == 0 ? "" : ",").append(f.get(i));
			}
			b.append("\";\n");
		}
		return b.toString();
	}

	/**
	 * Draws a synthetic 240×120 line from yesterday's close to the current price, or back to the
	 * close when suspended, in place of Sina's real chart image.
	 */
	private static byte[] chart(String path) {
		Matcher m = Pattern.compile("/newchart/(min|daily|weekly|monthly)/n/(\\w+)\\.gif").matcher(path);
		JSONObject st = m.matches() ? stock(m.group(2)) : null;
		if (st == null) return null;
		double yc = st.getDoubleValue("yc"), p = st.getDoubleValue("price"), end = p > 0 ? p : yc;
		double lo = Math.min(yc, end) * 0.97, hi = Math.max(yc, end) * 1.03;
		// The number of segments grows with the kind's name length: min 36, daily 60, weekly 72,
		// monthly 84.
		int w = 240, h = 120, n = 12 * m.group(1).length();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(0, y(yc, lo, hi, h), w, y(yc, lo, hi, h));
		g.setColor(p <= 0 ? Color.GRAY : p >= yc ? Color.RED : new Color(0, 150, 0));
		// The noise is seeded by the path's hash, so the same URL always yields the same picture
		// for unchanged prices.
		Random r = new Random(path.hashCode());
		int[] xs = new int[n + 1], ys = new int[n + 1];
		for (int i = 0; i <= n; i++) {
			xs[i] = i * (w - 1) / n;
			ys[i] = y(yc + (end - yc) * i / n + (i == 0 || i == n ? 0 : (r.nextDouble() - 0.5) * (hi - lo) / 4), lo, hi, h);
		}
		g.drawPolyline(xs, ys, n + 1);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "gif", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static int y(double v, double lo, double hi, int h) {
		return (int) Math.round((h - 1) * (hi - v) / (hi - lo));
	}

	private static List<String[]> read(String name) {
		List<String[]> l = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(StandInServer.class.getResourceAsStream("/standin/" + name), UTF_8))) {
			for (String s; (s = r.readLine()) != null;)
				if (!s.trim().isEmpty()) l.add(s.split("\\|", -1));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return l;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> p = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(kv.substring(0, i), dec(kv.substring(i + 1)));
			}
		return p;
	}

	/** URL-decodes in UTF-8, tolerating raw UTF-8 bytes (read as ISO-8859-1) and stray '%'. */
	private static String dec(String s) {
		s = new String(s.getBytes(ISO_8859_1), UTF_8);
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject ok(Object result) {
		return obj("success", true, "result", result);
	}

	private static JSONObject fail(int code, String message) {
		return obj("success", false, "code", code, "message", message);
	}

	private static JSONObject user(JSONObject u, String sid) {
		JSONObject o = obj("sessionId", sid);
		for (String k : "userName nickName imgAddr signature sex address isShowTransactionRecord frozenAmount depositAmount payAccount".split(" "))
			o.put(k, u.get(k));
		int n = 0;
		for (JSONObject c : coupons)
			n += c.getString("phone").equals(u.getString("userName")) && "可用".equals(couponStatus(c)) ? 1 : 0;
		o.put("totalAmount", r2(u.getDoubleValue("depositAmount") + u.getDoubleValue("frozenAmount")));
		o.put("coupon", n);
		return o;
	}

	private static boolean useCode(String phone, String type, String code) {
		boolean ok = !code.isEmpty() && code.equals(codes.get(phone + "|" + type));
		if (ok) codes.remove(phone + "|" + type);
		return ok;
	}

	private static JSONObject stock(String c) {
		for (JSONObject s : stocks)
			if (s.getString("code").equals(c) || full(s).equals(c)) return s;
		return null;
	}

	private static String full(JSONObject s) {
		return s.getString("exchange") + s.getString("code");
	}

	private static JSONArray focus(JSONObject u) {
		return u.getJSONArray("focus");
	}

	private static List<JSONObject> mine(JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : orders)
			if (o.getString("phone").equals(u.getString("userName"))) l.add(o);
		return l;
	}

	private static JSONObject order(JSONObject u, String id) {
		for (JSONObject o : mine(u))
			if (o.getString("id").equals(id)) return o;
		return null;
	}

	private static void step(JSONObject o, String status, double price) {
		o.getJSONArray("steps").add(obj("status", status, "t", now(), "price", price, "order", o));
	}

	/** Realised profit of a sold order, profit at the current price of a held one, else 0. */
	private static double profit(JSONObject o) {
		double p = stock(o.getString("code")).getDoubleValue("price");
		if (o.containsKey("sale")) return o.getDoubleValue("profit");
		return "finish_buy_in".equals(o.getString("status")) && p > 0 ? r2((p - o.getDoubleValue("stockPrice")) * o.getIntValue("stockNum")) : 0;
	}

	private static double rate(JSONObject o) {
		return Math.round(profit(o) / o.getDoubleValue("buyIn") * 10000) / 10000.0;
	}

	private static double income(JSONObject u) {
		double t = 0;
		for (JSONObject o : mine(u))
			t += o.containsKey("sale") ? o.getDoubleValue("profit") : 0;
		return r2(t);
	}

	private static String statusText(JSONObject o) {
		String s = o.getString("status");
		return s.equals("not_buy_in") ? "正在买入" : s.equals("finish_buy_in") ? "已持股" : "已卖出";
	}

	private static String couponStatus(JSONObject c) {
		String s = c.getString("couponStatus");
		return "可用".equals(s) && c.getLongValue("start") + 30 * DAY < now() ? "已过期" : s;
	}

	private static void add(JSONObject u, String k, double v) {
		u.put(k, r2(u.getDoubleValue(k) + v));
	}

	private static <T> List<T> page(List<T> l, Map<String, String> p, int size) {
		int from = Math.max(0, ((int) d(p, "page") - 1) * size);
		return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
	}

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	private static double d(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(s(p, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String f2(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static long now() {
		return new Date().getTime(); // not System.currentTimeMillis(): Robolectric rewrites that call in classes it loads
	}

	private static String fmt(long t) {
		return fmt(t, "yyyy-MM-dd HH:mm:ss");
	}

	private static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(t));
	}
}
