/*
 * Stand-in, for tests and local runs only, for the services the running app talks to: its backend
 * (the single JSON endpoint POST /pedometer/, where "cno" picks the operation, plus the update
 * download /apk/runner.apk and the pages /page/NAME it links to) and the outside weather services
 * (the caller's-address-to-city lookup /g/, the city weather /data/cityinfo/ID.html and its icons
 * /i/mobile/images/NAME.png, one placeholder for every name). Users, sessions and runs live in
 * memory only.
 */
package com.galronor.runner.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {
	/** The version offered by cno 101; tests may change it. */
	public volatile int upversioncode = 2;
	/** 1 = the update is forced. */
	public volatile int upflg = 0;

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int PAGE_SIZE = 10;
	/** schoolid, name, city (a city of WEATHER). */
	private static final String[][] SCHOOLS = { { "1", "京华大学", "北京" }, { "2", "燕山理工学院", "北京" },
			{ "3", "浦江大学", "上海" }, { "4", "珠江师范学院", "广州" } };
	/** city id -> city, temp1, temp2, weather, img1. */
	private static final Map<String, String[]> WEATHER = Map.of(
			"101010100", new String[] { "北京", "12℃", "2℃", "晴", "d0.gif" },
			"101020100", new String[] { "上海", "18℃", "10℃", "多云", "d1.gif" },
			"101280101", new String[] { "广州", "26℃", "19℃", "小雨", "d7.gif" });
	/** caller's address -> city id; any other address gets DEFAULT_CITY. */
	private static final Map<String, String> IP_CITY = Map.of("127.0.0.1", "101010100", "127.0.0.2", "101020100",
			"127.0.0.3", "101280101");
	private static final String DEFAULT_CITY = "101010100";
	private static final Set<String> NEED_USER = Set.of("105", "201", "202", "203", "301", "302", "303", "501", "601");
	private static final Pattern PAGE = Pattern.compile("/page/([A-Za-z0-9_-]+)");
	private static final Pattern CITYINFO = Pattern.compile("/data/cityinfo/(\\d+)\\.html");
	private static final Pattern ICON = Pattern.compile("/i/mobile/images/[^/]+\\.png");
	/** An empty zip archive: enough bytes for a download. */
	private static final byte[] APK = { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static final class User {
		String email, phone, pwd, nickname, realname, schoolid, sno;
		double weight, height;
	}

	private static final class Run {
		long no;
		User user;
		LocalDateTime start, end;
		String endText;
		double meter, cal;
	}

	/** A request that cannot be done; the message goes back as "error". */
	private static final class Bad extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Bad(String message) {
			super(message);
		}
	}

	private final HttpServer server;
	/** The one weather icon, served for every name. */
	private final byte[] icon;
	private final List<User> users = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<Long, Run> runs = new LinkedHashMap<>();
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	private long nextRun = 1;

	private StubServer(int port) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("weather.png")) {
			icon = in.readAllBytes();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free one. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	private Map<String, String> settings() {
		Map<String, String> s = new LinkedHashMap<>();
		s.put("runner.server", base() + "/pedometer/");
		s.put("runner.cityip", base() + "/g/");
		s.put("runner.weather", base());
		s.put("runner.weathericon", base());
		return s;
	}

	/** Points the app at this server through the system properties it reads. */
	public void pointSettings() {
		settings().forEach(System::setProperty);
	}

	/** Every request body received with this cno, in order of arrival. */
	public synchronized List<Map<String, String>> received(String cno) {
		return new ArrayList<>(received.getOrDefault(cno, List.of()));
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.base());
		System.out.println(s.settings().entrySet().stream().map(e -> "-D" + e.getKey() + "=" + e.getValue())
				.collect(Collectors.joining(" ")));
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher m;
			if (path.equals("/pedometer/")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(api(ex, body)));
			} else if (path.equals("/apk/runner.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", APK);
			} else if ((m = PAGE.matcher(path)).matches()) {
				send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
						+ m.group(1) + "</title></head><body><h1>" + m.group(1) + "</h1></body></html>");
			} else if (path.equals("/g/")) {
				String ip = ex.getRemoteAddress().getAddress().getHostAddress();
				// The real lookup service picks the city from the caller's public address. Here
				// only the three loopback addresses listed in IP_CITY choose a city, and any other
				// caller, including any other loopback address, gets DEFAULT_CITY.
				text(ex, 200, "var ip=\"" + ip + "\";var id=" + IP_CITY.getOrDefault(ip, DEFAULT_CITY) + ";");
			} else if ((m = CITYINFO.matcher(path)).matches() && WEATHER.containsKey(m.group(1))) {
				String[] w = WEATHER.get(m.group(1));
				// The real city-weather reply carries more fields than these six, such as a second
				// icon (img2) and a publish time (ptime). A client that reads those fields finds
				// them absent when it talks to this stub.
				Map<String, String> info = new LinkedHashMap<>();
				info.put("city", w[0]);
				info.put("cityid", m.group(1));
				info.put("temp1", w[1]);
				info.put("temp2", w[2]);
				info.put("weather", w[3]);
				info.put("img1", w[4]);
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(Map.of("weatherinfo", info)));
			} else if (ICON.matcher(path).matches()) {
				send(ex, 200, "image/png", icon);
			} else {
				text(ex, 404, "not found");
			}
		} finally {
			ex.close();
		}
	}

	private static void text(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "text/plain; charset=UTF-8", body);
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** The valid session named by an SID cookie in any Cookie header, or null. */
	private String session(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String part : header.split("[;,]")) {
				int eq = part.indexOf('=');
				if (eq < 0 || !part.substring(0, eq).trim().equals("SID"))
					continue;
				String sid = part.substring(eq + 1).trim();
				if (sessions.containsKey(sid))
					return sid;
			}
		return null;
	}

	// ---- the API ----

	private static Map<String, Object> err(String message) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("err", 1);
		r.put("error", message);
		return r;
	}

	private Map<String, Object> api(HttpExchange ex, String body) {
		Map<String, String> q = GSON.fromJson(body, new TypeToken<Map<String, String>>() {
		}.getType());
		String cno = q.getOrDefault("cno", "");
		received.computeIfAbsent(cno, k -> new ArrayList<>()).add(Collections.unmodifiableMap(q));
		String sid = session(ex);
		User me = sid == null ? null : sessions.get(sid);
		if (NEED_USER.contains(cno) && me == null)
			return err("请先登录");
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("err", 0);
		try {
			switch (cno) {
			case "101":
				r.put("upversioncode", upversioncode);
				r.put("upflg", upflg);
				r.put("upurl", base() + "/apk/runner.apk");
				break;
			case "103": {
				String account = need(q, "usrinfo"), pwd = need(q, "pwd");
				User u = users.stream()
						.filter(x -> (x.email.equalsIgnoreCase(account) || x.phone.equals(account)) && x.pwd.equals(pwd))
						.findFirst().orElse(null);
				if (u == null)
					return err("账号或密码错误");
				String token = UUID.randomUUID().toString();
				sessions.put(token, u);
				ex.getResponseHeaders().add("Set-Cookie", "SID=" + token + "; Path=/");
				r.put("nickname", u.nickname);
				r.put("email", u.email);
				r.put("phone", u.phone);
				r.put("realname", u.realname);
				r.put("sno", u.sno);
				r.put("schoolname", school(u.schoolid)[1]);
				r.put("weight", u.weight);
				r.put("height", u.height);
				break;
			}
			case "104": {
				User u = new User();
				u.email = need(q, "email");
				u.phone = need(q, "phone");
				u.pwd = need(q, "pwd");
				u.schoolid = need(q, "schoolid");
				u.weight = number(q, "weight");
				u.height = number(q, "height");
				u.nickname = q.getOrDefault("nickname", "");
				u.realname = q.getOrDefault("realname", "");
				u.sno = q.getOrDefault("sno", "");
				if (school(u.schoolid) == null)
					return err("学校不存在");
				for (User x : users) {
					if (x.email.equalsIgnoreCase(u.email))
						return err("该邮箱已注册");
					if (x.phone.equals(u.phone))
						return err("该手机号已注册");
				}
				users.add(u);
				break;
			}
			case "105":
				sessions.remove(sid);
				break;
			case "121":
				r.put("news", List.of(news("校园跑步季开幕", "news1"), news("冬季跑步注意事项", "news2"),
						news("本月校际排名出炉", "news3")));
				break;
			case "122": {
				List<Map<String, String>> colleges = new ArrayList<>();
				for (String[] s : SCHOOLS)
					colleges.add(Map.of("schoolid", s[0], "name", s[1]));
				r.put("colleges", colleges);
				break;
			}
			case "201": {
				Run run = new Run();
				run.start = time(q, "cstartdate");
				run.no = nextRun++;
				run.user = me;
				runs.put(run.no, run);
				r.put("sprno", String.valueOf(run.no));
				break;
			}
			case "202": {
				Run run = run(q);
				run.meter = number(q, "runmeter");
				run.cal = number(q, "runcal");
				break;
			}
			case "203": {
				Run run = run(q);
				run.end = time(q, "cenddate");
				run.endText = q.get("cenddate");
				run.meter = number(q, "runmeter");
				run.cal = number(q, "runcal");
				break;
			}
			case "301": {
				String[] mine = school(me.schoolid);
				r.put("school", mine[1]);
				r.put("schoolno", rank(me, u -> u.schoolid.equals(me.schoolid)));
				r.put("cityname", mine[2]);
				r.put("cityno", rank(me, u -> school(u.schoolid)[2].equals(mine[2])));
				break;
			}
			case "302": {
				r.put("cno", "302");
				List<Map<String, Object>> plist = new ArrayList<>();
				for (User u : byMetres(users, this::metres)) {
					Map<String, Object> p = new LinkedHashMap<>();
					p.put("name", u.nickname);
					p.put("school", school(u.schoolid)[1]);
					p.put("mykm", round2(metres(u) / 1000));
					plist.add(p);
				}
				r.put("plist", plist);
				break;
			}
			case "303": {
				int page = page(q);
				List<Map<String, Object>> slist = new ArrayList<>();
				for (String[] s : byMetres(List.of(SCHOOLS), this::schoolMetres)) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("school", s[1]);
					row.put("mykm", round2(schoolMetres(s) / 1000));
					slist.add(row);
				}
				r.put("slist", slice(slist, page));
				break;
			}
			case "401":
				r.put("adurl", base() + "/page/ad");
				break;
			case "501":
				r.put("sdvurl", base() + "/page/coupon");
				break;
			case "601": {
				int page = page(q);
				List<Map<String, Object>> history = new ArrayList<>();
				runs.values().stream().filter(x -> x.user == me && x.end != null)
						.sorted(Comparator.comparing((Run x) -> x.end).thenComparingLong(x -> x.no).reversed())
						.forEach(x -> {
							long s = Duration.between(x.start, x.end).getSeconds();
							Map<String, Object> row = new LinkedHashMap<>();
							row.put("enddate", x.endText);
							row.put("myhistorykm", round2(x.meter / 1000));
							row.put("runtime", String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
							row.put("mycal", round2(x.cal));
							history.add(row);
						});
				r.put("myhistory", slice(history, page));
				break;
			}
			default:
				return err("未知操作");
			}
		} catch (Bad b) {
			return err(b.getMessage());
		}
		return r;
	}

	private Map<String, String> news(String title, String page) {
		return Map.of("title", title, "url", base() + "/page/" + page);
	}

	private static String[] school(String id) {
		for (String[] s : SCHOOLS)
			if (s[0].equals(id))
				return s;
		return null;
	}

	private static String need(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null || v.isBlank())
			throw new Bad("缺少参数 " + key);
		return v;
	}

	private static double number(Map<String, String> q, String key) {
		try {
			return Double.parseDouble(need(q, key).trim());
		} catch (NumberFormatException e) {
			throw new Bad("参数格式错误 " + key);
		}
	}

	private static LocalDateTime time(Map<String, String> q, String key) {
		try {
			return LocalDateTime.parse(need(q, key), TIME);
		} catch (RuntimeException e) {
			throw new Bad("时间格式错误 " + key);
		}
	}

	private static int page(Map<String, String> q) {
		try {
			int page = Integer.parseInt(q.getOrDefault("pz", "1").trim());
			if (page >= 1)
				return page;
		} catch (NumberFormatException e) {
			// falls through to the error below
		}
		throw new Bad("页码错误");
	}

	private static <T> List<T> slice(List<T> all, int page) {
		long from = (long) (page - 1) * PAGE_SIZE;
		return from >= all.size() ? List.of()
				: all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
	}

	/** The run numbered by sprno. */
	private Run run(Map<String, String> q) {
		Run run;
		try {
			run = runs.get(Long.parseLong(need(q, "sprno").trim()));
		} catch (NumberFormatException e) {
			run = null;
		}
		if (run == null)
			throw new Bad("无此运动记录");
		return run;
	}

	/** The user's metres over all runs, finished or not. */
	private double metres(User u) {
		return runs.values().stream().filter(x -> x.user == u).mapToDouble(x -> x.meter).sum();
	}

	private double schoolMetres(String[] school) {
		return users.stream().filter(u -> u.schoolid.equals(school[0])).mapToDouble(this::metres).sum();
	}

	/** 1 + the number of users among those chosen who ran more than me. */
	private int rank(User me, Predicate<User> among) {
		double mine = metres(me);
		return 1 + (int) users.stream().filter(among).filter(u -> metres(u) > mine).count();
	}

	/** Highest first; equal totals keep their order. */
	private static <T> List<T> byMetres(List<T> items, java.util.function.ToDoubleFunction<T> metres) {
		List<T> sorted = new ArrayList<>(items);
		sorted.sort(Comparator.comparingDouble(metres).reversed());
		return sorted;
	}

	private static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}
}
