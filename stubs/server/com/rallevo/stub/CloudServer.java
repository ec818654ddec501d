// A stand-in for the restaurant group's cloud API (Config.SERVER_IP), in memory, seeded from stubs/server/cloud-data.json.
package com.rallevo.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The group's cloud API on the JDK's HTTP server, bound to 127.0.0.1. Members, bookings, queue
 * numbers and bills live in memory; group, branches, tables, menus, posters and business hours
 * come from the data file (system property rallevo.data, default stubs/server/cloud-data.json).
 * Validation codes are "sent" by printing them to stdout.
 */
public class CloudServer {
	private static final String DATA_FILE = "stubs/server/cloud-data.json";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final int RECENT_DAYS = 7;

	// book states
	private static final int BOOKED = 1, CANCELLED = 3, PHONE_CONFIRMED = 5, PASSED = 10;
	// queue states
	private static final int QUEUING = 1, CALLED = 2, SEATED = 3, QUEUE_CANCELLED = 4;
	// bill states
	private static final int ORDERED = 1, DONE = 2;

	private final HttpServer server;
	private final Random random = new Random();

	private final int groupId;
	private final JSONObject version;
	private final JSONArray posters, businessHours, evaluateItems, branches;

	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, String> pendingCodes = new HashMap<String, String>();
	private final List<Member> members = new ArrayList<Member>();
	private final List<BookRec> books = new ArrayList<BookRec>();
	private final List<QueueRec> queues = new ArrayList<QueueRec>();
	private final List<BillRec> bills = new ArrayList<BillRec>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int memberSeq, bookSeq, queueSeq, billSeq, lineSeq;

	static class Member {
		int id, gender = -1, points;
		String phone, name, birthday, code;
	}

	static class BookRec {
		int id, memberId, branchId, businessHoursId, number, state = BOOKED;
		String bookDate, arriveTime;
		List<Integer> tableIds = new ArrayList<Integer>();
		LocalDateTime created = LocalDateTime.now();
	}

	static class QueueRec {
		int id, memberId, branchId, categoryId, number, state = QUEUING;
		LocalDateTime created = LocalDateTime.now();
	}

	static class BillRec {
		int id, memberId, branchId, tableId, number, total, evaluate;
		BigDecimal price = BigDecimal.ZERO;
		List<BillLine> lines = new ArrayList<BillLine>();
		Map<Integer, Integer> answers = new HashMap<Integer, Integer>();
		LocalDateTime created = LocalDateTime.now();
	}

	static class BillLine {
		int id, dishId, count, evaluate;
		String name, unit, memo;
		BigDecimal price;
	}

	/** A failed request: answered as {"result":result,"msg":msg}. */
	static class Fail extends RuntimeException {
		final int result;

		Fail(int result, String msg) {
			super(msg);
			this.result = result;
		}
	}

	private CloudServer(int port) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(System.getProperty("rallevo.data", DATA_FILE))),
				StandardCharsets.UTF_8);
		JSONObject data = JSON.parseObject(text);
		groupId = data.getJSONObject("group").getIntValue("id");
		version = data.getJSONObject("version");
		posters = data.getJSONArray("posters");
		businessHours = data.getJSONArray("businessHours");
		evaluateItems = data.getJSONArray("evaluateItems");
		branches = data.getJSONArray("branches");

		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	public static CloudServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		CloudServer cloud = new CloudServer(port);
		cloud.server.start();
		return cloud;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The last validation code sent to the phone, or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		CloudServer cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Cloud API stand-in at " + cloud.getUrl());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			byte[] body = null;
			String type = "application/json;charset=UTF-8";
			if (path.startsWith("/API/")) {
				Object answer;
				synchronized (this) {
					try {
						answer = api(path.substring(5), p);
					} catch (Fail f) {
						answer = result(f.result, f.getMessage());
					}
				}
				if (answer != null) {
					body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.startsWith("/images/")) {
				body = image(path.substring(8));
				type = "image/png";
			} else if (path.startsWith("/download/")) {
				body = apk(path.substring(10));
				type = "application/vnd.android.package-archive";
			}
			if (body == null) {
				send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, type, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query string and url-encoded form body, UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			if (!key.isEmpty()) {
				p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	private Object api(String name, Map<String, String> p) {
		switch (name) {
		case "GetValidation": return getValidation(p);
		case "Login3": return login3(p);
		case "AutoLogin2": return autoLogin2(p);
		case "UpdateUserData": return updateUserData(p);
		case "GetPosterList": return getPosterList(p);
		case "GetAndroidVersion": return getAndroidVersion(p);
		case "GetBusinessHours": return getBusinessHours(p);
		case "GetBranchListWithBookInfo": return getBranchListWithBookInfo(p);
		case "GetIdleTableList": return getIdleTableList(p);
		case "CreateBook": return createBook(p);
		case "GetMyBookList2": return getMyBookList2(p);
		case "CancelBook": return cancelBook(p);
		case "GetBranchListWithQueueInfo": return getBranchListWithQueueInfo(p);
		case "GetQueueStatusByBranchId": return getQueueStatusByBranchId(p);
		case "CreateQueue": return createQueue(p);
		case "GetMyQueue": return getMyQueue(p);
		case "GetMyQueueList": return getMyQueueList(p);
		case "CancelQueue": return cancelQueue(p);
		case "GetBranchListWithBillInfo": return getBranchListWithBillInfo(p);
		case "GetDishCategoriesByGroupIdAndBranchId": return getDishCategories(p);
		case "GetDishesByGroupIdAndBranchId2": return getDishes(p, false);
		case "GetDishesByGroupIdAndBranchIdAndCategoryId": return getDishes(p, true);
		case "GetHotDishList": return getHotDishList(p);
		case "CreateBill2": return createBill2(p);
		case "GetMyBillList2": return getMyBillList2(p);
		case "GetBillById": return getBillById(p);
		case "GetMBillEvaluate": return getMBillEvaluate(p);
		case "MBillEvaluate": return mBillEvaluate(p);
		case "MBillDishEvaluate": return mBillDishEvaluate(p);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- members

	private JSONObject getValidation(Map<String, String> p) {
		String phone = str(p, "phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(1, "手机号码格式错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		lastCodes.put(phone, code);
		pendingCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": validation code " + code);
		return ok();
	}

	private JSONObject login3(Map<String, String> p) {
		checkGroup(p);
		String phone = str(p, "phone");
		String code = pendingCodes.get(phone);
		if (code == null || !code.equals(p.get("validation"))) {
			throw new Fail(1, "验证码错误");
		}
		pendingCodes.remove(phone);
		Member m = memberByPhone(phone);
		if (m == null) {
			m = new Member();
			m.id = ++memberSeq;
			m.phone = phone;
			members.add(m);
		}
		m.code = UUID.randomUUID().toString().replace("-", "");
		return loginAnswer(m);
	}

	private JSONObject autoLogin2(Map<String, String> p) {
		checkGroup(p);
		Member m = memberByPhone(str(p, "phone"));
		if (m == null || m.code == null || !m.code.equals(p.get("code"))) {
			throw new Fail(1, "登录已失效，请重新登录");
		}
		return loginAnswer(m);
	}

	private static JSONObject loginAnswer(Member m) {
		JSONObject o = ok();
		o.put("id", m.id);
		o.put("name", m.name);
		o.put("gender", m.gender);
		o.put("birthday", m.birthday);
		o.put("code", m.code);
		o.put("points", m.points);
		return o;
	}

	private JSONObject updateUserData(Map<String, String> p) {
		Member m = member(p, "id");
		int gender = num(p, "gender");
		String birthday = date(str(p, "birthday"));
		if (gender != 0 && gender != 1) {
			throw new Fail(1, "请选择性别");
		}
		m.name = str(p, "name");
		m.gender = gender;
		m.birthday = birthday;
		return ok();
	}

	private Member memberByPhone(String phone) {
		return first(members, m -> m.phone.equals(phone));
	}

	private Member member(Map<String, String> p, String key) {
		String id = p.get(key);
		Member m = first(members, member -> String.valueOf(member.id).equals(id));
		if (m == null) {
			throw new Fail(-1, "请先登录");
		}
		return m;
	}

	// ---------------------------------------------------------------- home, update

	private JSONArray getPosterList(Map<String, String> p) {
		checkGroup(p);
		JSONArray a = new JSONArray();
		for (Object image : posters) {
			a.add(obj("image", image));
		}
		return a;
	}

	private JSONObject getAndroidVersion(Map<String, String> p) {
		checkGroup(p);
		String file = version.getString("file");
		return obj("version", version.getString("version"),
				"url", file == null || file.isEmpty() ? "" : getUrl() + "download/" + file);
	}

	private byte[] apk(String file) throws IOException {
		if (!file.equals(version.getString("file"))) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry entry = new ZipEntry("assets/version.txt");
		entry.setTime(0); // the same bytes on every download, as a stored file
		zip.putNextEntry(entry);
		zip.write(("rallevo " + version.getString("version") + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** images/mposter/{groupId}/b_{image} and images/dish/{groupId}/m_|b_{image}, drawn once and kept. */
	private synchronized byte[] image(String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length != 3 || !parts[1].equals(String.valueOf(groupId)) || parts[2].length() < 3) {
			return null;
		}
		String size = parts[2].substring(0, 2), name = parts[2].substring(2);
		boolean poster = parts[0].equals("mposter");
		if (poster ? !size.equals("b_") || !posters.contains(name)
				: !parts[0].equals("dish") || !(size.equals("b_") || size.equals("m_")) || !isDishImage(name)) {
			return null;
		}
		byte[] png = images.get(path);
		if (png == null) {
			int w = poster ? 720 : size.equals("b_") ? 640 : 200, h = poster ? 360 : w * 3 / 4;
			png = draw(name, w, h, poster);
			images.put(path, png);
		}
		return png;
	}

	private static byte[] draw(String name, int w, int h, boolean poster) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color base = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		g.setPaint(new GradientPaint(0, 0, base, w, h, base.darker()));
		g.fillRect(0, 0, w, h);
		if (poster) {
			g.setColor(new Color(255, 255, 255, 90));
			for (int i = 0; i < 5; i++) {
				int r = h / 4 + i * h / 10;
				g.fillOval(w * (i + 1) / 6 - r / 2, h / 2 - r / 2, r, r);
			}
		} else {
			int d = Math.min(w, h) * 4 / 5;
			g.setColor(Color.WHITE);
			g.fillOval((w - d) / 2, (h - d) / 2, d, d);
			g.setColor(base.brighter());
			g.fillOval((w - d / 2) / 2, (h - d / 2) / 2, d / 2, d / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- branches

	private JSONObject getBranchListWithBookInfo(Map<String, String> p) {
		checkGroup(p);
		int hourId = businessHour(num(p, "businessHoursId")).getIntValue("id");
		String bookDate = date(str(p, "bookDate"));
		return branchList(p, (b, o) -> {
			o.put("recentCount", count(books, book -> book.branchId == b.getIntValue("id") && book.state != CANCELLED
					&& isRecent(book.created)));
			o.put("idelInfo", perCategory(b, c -> count(objects(b.getJSONArray("tables")),
					t -> t.getIntValue("categoryId") == c.getIntValue("id")
							&& isTableFree(t.getIntValue("id"), bookDate, hourId))));
		});
	}

	private JSONObject getBranchListWithQueueInfo(Map<String, String> p) {
		checkGroup(p);
		return branchList(p, (b, o) -> o.put("queueInfo", queueStatus(b)));
	}

	private JSONObject getBranchListWithBillInfo(Map<String, String> p) {
		checkGroup(p);
		return branchList(p, (b, o) -> {
			List<BillRec> recent = where(bills, bill -> bill.branchId == b.getIntValue("id") && isRecent(bill.created));
			int people = 0;
			BigDecimal sum = BigDecimal.ZERO;
			for (BillRec bill : recent) {
				people += bill.number;
				sum = sum.add(bill.price);
			}
			o.put("recentCount", recent.size());
			o.put("average", people == 0 ? "0"
					: sum.divide(BigDecimal.valueOf(people), 0, RoundingMode.HALF_UP).toPlainString());
		});
	}

	/** The page of branches asked for, each answer given its list's own keys by extra(branch, answer). */
	private JSONObject branchList(Map<String, String> p, BiConsumer<JSONObject, JSONObject> extra) {
		JSONArray data = new JSONArray();
		for (JSONObject b : page(objects(branches), p)) {
			JSONObject o = pick(b, "id", "name", "address", "tel", "isBook", "isQueue", "isBill");
			extra.accept(b, o);
			data.add(o);
		}
		return list(data);
	}

	/** [{"name","count"}] for the branch's table categories, each counted by counter. */
	private static JSONArray perCategory(JSONObject b, ToIntFunction<JSONObject> counter) {
		JSONArray a = new JSONArray();
		for (JSONObject c : objects(b.getJSONArray("tableCategories"))) {
			a.add(obj("name", c.getString("name"), "count", counter.applyAsInt(c)));
		}
		return a;
	}

	private JSONObject branch(Map<String, String> p) {
		return must(find(branches, num(p, "branchId")), "门店不存在");
	}

	// ---------------------------------------------------------------- booking

	private JSONArray getBusinessHours(Map<String, String> p) {
		checkGroup(p);
		return pickEach(objects(businessHours), "id", "name", "startTime", "endTime", "daysAfter");
	}

	private JSONObject businessHour(int id) {
		return must(find(businessHours, id), "营业时段不存在");
	}

	private JSONObject getIdleTableList(Map<String, String> p) {
		checkGroup(p);
		JSONObject b = branch(p);
		String bookDate = date(str(p, "bookDate"));
		int hourId = businessHour(num(p, "businessHoursId")).getIntValue("id");
		JSONObject o = ok();
		o.put("category", pickEach(objects(b.getJSONArray("tableCategories")), "id", "name"));
		o.put("table", pickEach(where(objects(b.getJSONArray("tables")),
				t -> isTableFree(t.getIntValue("id"), bookDate, hourId)), "id", "name", "categoryId", "seats"));
		return o;
	}

	private boolean isTableFree(int tableId, String bookDate, int hourId) {
		return books.stream().noneMatch(book -> isOpen(book.state) && book.bookDate.equals(bookDate)
				&& book.businessHoursId == hourId && book.tableIds.contains(tableId));
	}

	private JSONObject createBook(Map<String, String> p) {
		Member m = member(p, "memberId");
		checkGroup(p);
		JSONObject b = branch(p);
		if (b.getIntValue("isBook") != 1) {
			throw new Fail(1, "该门店暂不支持网上预订，请电话预订");
		}
		String bookDate = date(str(p, "bookDate"));
		JSONObject hour = businessHour(num(p, "businessHoursId"));
		String arriveTime = str(p, "arriveTime");
		int number = num(p, "number");
		if (number <= 0) {
			throw new Fail(1, "请选择就餐人数");
		}
		if (!endOf(bookDate, hour).isAfter(LocalDateTime.now())) {
			throw new Fail(1, "预订时间已过");
		}
		BookRec book = new BookRec();
		book.businessHoursId = hour.getIntValue("id");
		for (String s : str(p, "tableIds").split(",")) {
			int tableId = parse(s);
			must(find(b.getJSONArray("tables"), tableId), "客位不存在");
			if (!isTableFree(tableId, bookDate, book.businessHoursId)) {
				throw new Fail(1, "所选客位已被预订，请重新选择");
			}
			book.tableIds.add(tableId);
		}
		book.id = ++bookSeq;
		book.memberId = m.id;
		book.branchId = b.getIntValue("id");
		book.bookDate = bookDate;
		book.arriveTime = arriveTime;
		book.number = number;
		books.add(book);
		return ok();
	}

	/** Booked or confirmed by phone: the booking holds its tables and can still be cancelled. */
	private static boolean isOpen(int state) {
		return state == BOOKED || state == PHONE_CONFIRMED;
	}

	/** State as the guest sees it: a booking whose business hour has ended is passed. */
	private int bookState(BookRec book) {
		if (isOpen(book.state)) {
			JSONObject hour = find(businessHours, book.businessHoursId);
			if (hour != null && endOf(book.bookDate, hour).isBefore(LocalDateTime.now())) {
				return PASSED;
			}
		}
		return book.state;
	}

	private static LocalDateTime endOf(String bookDate, JSONObject hour) {
		return LocalDate.parse(bookDate).plusDays(hour.getIntValue("daysAfter"))
				.atTime(LocalTime.parse(hour.getString("endTime")));
	}

	private JSONObject getMyBookList2(Map<String, String> p) {
		Member m = member(p, "memberId");
		checkGroup(p);
		List<BookRec> mine = where(books, book -> book.memberId == m.id);
		sortCurrentFirst(mine, book -> isOpen(bookState(book)), book -> book.id);
		JSONArray data = new JSONArray();
		for (BookRec book : page(mine, p)) {
			JSONObject b = find(branches, book.branchId);
			String tables = book.tableIds.stream().map(id -> find(b.getJSONArray("tables"), id).getString("name"))
					.collect(Collectors.joining(","));
			data.add(obj("id", book.id, "branchName", b.getString("name"), "tel", b.getString("tel"),
					"bookDate", book.bookDate, "arriveDate", book.arriveTime, "tableName", tables,
					"number", book.number, "state", bookState(book)));
		}
		return list(data);
	}

	private JSONObject cancelBook(Map<String, String> p) {
		Member m = member(p, "memberId");
		int id = num(p, "bookId");
		BookRec book = must(first(books, b -> b.id == id && b.memberId == m.id), "预订不存在");
		if (!isOpen(bookState(book))) {
			throw new Fail(1, "该预订已不能取消");
		}
		book.state = CANCELLED;
		return ok();
	}

	// ---------------------------------------------------------------- queue

	private JSONArray getQueueStatusByBranchId(Map<String, String> p) {
		checkGroup(p);
		return queueStatus(branch(p));
	}

	/** Guests waiting today per table category of the branch. */
	private JSONArray queueStatus(JSONObject b) {
		return perCategory(b, c -> count(queues, q -> q.branchId == b.getIntValue("id")
				&& q.categoryId == c.getIntValue("id") && queueState(q) == QUEUING));
	}

	private JSONObject createQueue(Map<String, String> p) {
		checkGroup(p);
		JSONObject b = branch(p);
		Member m = member(p, "memberId");
		int people = num(p, "number");
		if (b.getIntValue("isQueue") != 1) {
			throw new Fail(1, "该门店暂不支持排队");
		}
		if (people <= 0) {
			throw new Fail(1, "请选择就餐人数");
		}
		if (currentQueue(m) != null) {
			throw new Fail(1, "您已在排队中，请先取消当前排队");
		}
		// the first table category that holds the party, else the largest
		List<JSONObject> categories = objects(b.getJSONArray("tableCategories"));
		JSONObject category = first(categories, c -> people <= c.getIntValue("maxPeople"));
		QueueRec q = new QueueRec();
		q.id = ++queueSeq;
		q.memberId = m.id;
		q.branchId = b.getIntValue("id");
		q.categoryId = (category != null ? category : categories.get(categories.size() - 1)).getIntValue("id");
		q.number = 1 + queues.stream().filter(other -> sameLine(other, q))
				.mapToInt(other -> other.number).max().orElse(0);
		queues.add(q);
		JSONObject o = ok();
		o.put("queueNumber", q.number);
		o.put("queueId", q.id);
		o.put("front", front(q));
		return o;
	}

	/** The member's number still waiting or called, or null. */
	private QueueRec currentQueue(Member m) {
		return first(queues, q -> q.memberId == m.id && (queueState(q) == QUEUING || queueState(q) == CALLED));
	}

	/** Same branch, table category and day. */
	private static boolean sameLine(QueueRec a, QueueRec b) {
		return a.branchId == b.branchId && a.categoryId == b.categoryId
				&& a.created.toLocalDate().equals(b.created.toLocalDate());
	}

	private int front(QueueRec q) {
		return queueState(q) != QUEUING ? 0
				: count(queues, other -> sameLine(other, q) && other.number < q.number && queueState(other) == QUEUING);
	}

	/** State as the guest sees it: a number taken before today that was not seated is passed. */
	private static int queueState(QueueRec q) {
		if ((q.state == QUEUING || q.state == CALLED) && q.created.toLocalDate().isBefore(LocalDate.now())) {
			return PASSED;
		}
		return q.state;
	}

	private JSONObject queueAnswer(QueueRec q) {
		JSONObject b = find(branches, q.branchId);
		int called = queues.stream().filter(other -> sameLine(other, q) && (other.state == CALLED || other.state == SEATED))
				.mapToInt(other -> other.number).max().orElse(0);
		return obj("id", q.id, "queueId", q.id, "branchName", b.getString("name"),
				"tableCategoryName", find(b.getJSONArray("tableCategories"), q.categoryId).getString("name"),
				"queueNumber", q.number, "callQueueNumber", called == 0 ? "暂无" : String.valueOf(called),
				"createdate", q.created.format(DATE_TIME), "state", queueState(q), "front", front(q));
	}

	private JSONObject getMyQueue(Map<String, String> p) {
		checkGroup(p);
		QueueRec q = must(currentQueue(member(p, "memberId")), "您当前没有排队");
		JSONObject o = ok();
		o.put("queueInfo", queueAnswer(q));
		return o;
	}

	private JSONObject getMyQueueList(Map<String, String> p) {
		Member m = member(p, "memberId");
		List<QueueRec> mine = where(queues, q -> q.memberId == m.id);
		sortCurrentFirst(mine, q -> queueState(q) == QUEUING, q -> q.id);
		JSONArray data = new JSONArray();
		for (QueueRec q : page(mine, p)) {
			data.add(queueAnswer(q));
		}
		return list(data);
	}

	private JSONObject cancelQueue(Map<String, String> p) {
		Member m = member(p, "memberId");
		int id = num(p, "queueId");
		QueueRec q = must(first(queues, other -> other.id == id && other.memberId == m.id), "排队信息不存在");
		if (queueState(q) != QUEUING) {
			throw new Fail(1, "当前排队已不能取消");
		}
		q.state = QUEUE_CANCELLED;
		return ok();
	}

	// ---------------------------------------------------------------- menu

	private JSONArray getDishCategories(Map<String, String> p) {
		checkGroup(p);
		return pickEach(objects(branch(p).getJSONArray("dishCategories")), "id", "name");
	}

	private JSONObject getDishes(Map<String, String> p, boolean byCategory) {
		checkGroup(p);
		JSONObject b = branch(p);
		List<JSONObject> dishes = objects(b.getJSONArray("dishes"));
		if (byCategory) {
			int categoryId = num(p, "categoryId");
			must(find(b.getJSONArray("dishCategories"), categoryId), "菜品分类不存在");
			dishes = where(dishes, d -> d.getIntValue("categoryId") == categoryId);
		}
		JSONArray data = new JSONArray();
		for (JSONObject d : page(dishes, p)) {
			data.add(dishAnswer(d));
		}
		return list(data);
	}

	private static JSONObject dishAnswer(JSONObject d) {
		boolean isPackage = d.containsKey("packageObj");
		JSONObject o = pick(d, "id", "name", "price", "unit", "image", "categoryId", "code", "pinyin", "isNew", "isRecommended")
				.fluentPut("isPackage", isPackage);
		if (isPackage) {
			JSONArray pkg = new JSONArray();
			for (JSONObject c : objects(d.getJSONArray("packageObj"))) {
				boolean custom = c.getBooleanValue("isCustom");
				JSONArray items = new JSONArray();
				for (JSONObject item : objects(c.getJSONArray("dishes"))) {
					items.add(pick(item, "dishId", "name").fluentPut("amount", custom ? 0 : item.getIntValue("amount")));
				}
				pkg.add(obj("id", c.getIntValue("id"), "name", c.getString("name"), "maxNumber", maxNumber(c),
						"isCustom", custom, "dishes", items));
			}
			o.put("packageObj", pkg);
		}
		return o;
	}

	/** A custom category's choose-N number; for a fixed one the number of portions it holds. */
	private static int maxNumber(JSONObject packageCategory) {
		if (packageCategory.getBooleanValue("isCustom")) {
			return packageCategory.getIntValue("maxNumber");
		}
		int n = 0;
		for (JSONObject item : objects(packageCategory.getJSONArray("dishes"))) {
			n += item.getIntValue("amount");
		}
		return n;
	}

	private boolean isDishImage(String image) {
		return objects(branches).stream().anyMatch(b -> objects(b.getJSONArray("dishes")).stream()
				.anyMatch(d -> image.equals(d.getString("image"))));
	}

	/** 推荐, 新菜 and 排行 (the branch's dishes by portions ordered, top 10), the lists DishRecommendActivity shows. */
	private JSONArray getHotDishList(Map<String, String> p) {
		checkGroup(p);
		JSONObject b = branch(p);
		List<JSONObject> dishes = objects(b.getJSONArray("dishes"));
		Map<Integer, Integer> ordered = new HashMap<Integer, Integer>();
		for (BillRec bill : where(bills, bill -> bill.branchId == b.getIntValue("id"))) {
			for (BillLine line : bill.lines) {
				ordered.merge(line.dishId, line.count, Integer::sum);
			}
		}
		List<JSONObject> ranked = where(dishes, d -> ordered.containsKey(d.getIntValue("id")));
		ranked.sort(Comparator.comparing((JSONObject d) -> -ordered.get(d.getIntValue("id"))));
		JSONArray a = new JSONArray();
		a.add(hotList("推荐", where(dishes, d -> d.getBooleanValue("isRecommended"))));
		a.add(hotList("新菜", where(dishes, d -> d.getBooleanValue("isNew"))));
		a.add(hotList("排行", ranked.subList(0, Math.min(10, ranked.size()))));
		return a;
	}

	/** The app finds each listed dish in the menu by id and categoryId, so a dish here holds only those. */
	private static JSONObject hotList(String name, List<JSONObject> dishes) {
		return obj("name", name, "dishes", pickEach(dishes, "id", "categoryId"));
	}

	// ---------------------------------------------------------------- bills

	private JSONObject createBill2(Map<String, String> p) {
		Member m = member(p, "memberId");
		checkGroup(p);
		JSONObject b = branch(p);
		if (b.getIntValue("isBill") != 1) {
			throw new Fail(1, "该门店暂不支持点餐");
		}
		int tableId = num(p, "tableId"), number = num(p, "number");
		must(find(b.getJSONArray("tables"), tableId), "餐桌不存在");
		if (number <= 0) {
			throw new Fail(1, "请输入用餐人数");
		}
		JSONArray ordered = jsonArray(p, "dishes");
		if (ordered == null || ordered.isEmpty()) {
			throw new Fail(1, "请先点菜");
		}
		BillRec bill = new BillRec();
		for (JSONObject o : objects(ordered)) {
			JSONObject d = must(find(b.getJSONArray("dishes"), o.getIntValue("dishId")), "菜品不存在");
			int count = o.getIntValue("count");
			if (count <= 0) {
				throw new Fail(1, "菜品数量错误");
			}
			BillLine line = new BillLine();
			line.dishId = d.getIntValue("id");
			line.name = d.getString("name");
			line.unit = d.getString("unit");
			line.price = d.getBigDecimal("price");
			line.count = count;
			String memo = Objects.toString(o.getString("memo"), "");
			line.memo = d.containsKey("packageObj") ? packageMemo(d, o.getJSONArray("packageObj"), memo) : memo;
			bill.lines.add(line);
			bill.total += count;
			bill.price = bill.price.add(line.price.multiply(BigDecimal.valueOf(count)));
		}
		bill.id = ++billSeq;
		for (BillLine line : bill.lines) {
			line.id = ++lineSeq;
		}
		bill.memberId = m.id;
		bill.branchId = b.getIntValue("id");
		bill.tableId = tableId;
		bill.number = number;
		bills.add(bill);
		return ok();
	}

	/** The guest's note and what the package holds: the fixed portions and the guest's choices in custom categories. */
	private static String packageMemo(JSONObject dish, JSONArray chosen, String memo) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject c : objects(dish.getJSONArray("packageObj"))) {
			Map<Integer, Integer> amounts = new LinkedHashMap<Integer, Integer>();
			if (c.getBooleanValue("isCustom")) {
				JSONObject mine = chosen == null ? null : find(chosen, c.getIntValue("id"));
				int n = 0;
				for (JSONObject item : objects(mine == null ? null : mine.getJSONArray("dishes"))) {
					if (item.getIntValue("amount") > 0) {
						must(find(c.getJSONArray("dishes"), item.getIntValue("dishId"), "dishId"), "套餐菜品不存在");
						amounts.merge(item.getIntValue("dishId"), item.getIntValue("amount"), Integer::sum);
						n += item.getIntValue("amount");
					}
				}
				if (n != c.getIntValue("maxNumber")) {
					throw new Fail(1, "套餐“" + c.getString("name") + "”请任选" + c.getIntValue("maxNumber") + "件");
				}
			} else {
				for (JSONObject item : objects(c.getJSONArray("dishes"))) {
					amounts.put(item.getIntValue("dishId"), item.getIntValue("amount"));
				}
			}
			for (Map.Entry<Integer, Integer> e : amounts.entrySet()) {
				sb.append(sb.length() > 0 ? "、" : "")
						.append(find(c.getJSONArray("dishes"), e.getKey(), "dishId").getString("name"))
						.append("×").append(e.getValue());
			}
		}
		return memo.isEmpty() ? sb.toString() : memo + "；" + sb;
	}

	private JSONObject getMyBillList2(Map<String, String> p) {
		Member m = member(p, "memberId");
		checkGroup(p);
		List<BillRec> mine = where(bills, bill -> bill.memberId == m.id);
		mine.sort(Comparator.comparing((BillRec bill) -> -bill.id));
		JSONArray data = new JSONArray();
		for (BillRec bill : page(mine, p)) {
			JSONObject b = find(branches, bill.branchId);
			data.add(obj("id", bill.id, "branchName", b.getString("name"),
					"tableName", find(b.getJSONArray("tables"), bill.tableId).getString("name"), "state", billState(bill),
					"total", bill.total, "price", bill.price, "createDate", bill.created.format(DATE_TIME)));
		}
		return list(data);
	}

	/** State as the guest sees it: a bill placed before today is done. */
	private static int billState(BillRec bill) {
		return bill.created.toLocalDate().isBefore(LocalDate.now()) ? DONE : ORDERED;
	}

	/** The bill of that id, of the member unless m is null. */
	private BillRec bill(Member m, int id) {
		return must(first(bills, bill -> bill.id == id && (m == null || bill.memberId == m.id)), "订单不存在");
	}

	private JSONObject getBillById(Map<String, String> p) {
		BillRec bill = bill(member(p, "memberId"), num(p, "billId"));
		JSONArray data = new JSONArray();
		for (BillLine line : bill.lines) {
			data.add(obj("id", line.id, "dishName", line.name, "count", line.count, "unit", line.unit,
					"price", line.price, "memo", line.memo, "evaluate", line.evaluate));
		}
		JSONObject o = ok();
		o.put("total", bill.total);
		o.put("price", bill.price);
		o.put("evaluate", bill.evaluate);
		o.put("data", data);
		return o;
	}

	private JSONArray getMBillEvaluate(Map<String, String> p) {
		checkGroup(p);
		BillRec bill = bill(null, num(p, "mbillId"));
		JSONArray a = new JSONArray();
		for (JSONObject item : objects(evaluateItems)) {
			a.add(pick(item, "id", "title").fluentPut("answer", bill.answers.getOrDefault(item.getIntValue("id"), 0)));
		}
		return a;
	}

	private JSONObject mBillEvaluate(Map<String, String> p) {
		BillRec bill = bill(member(p, "memberId"), num(p, "mbillId"));
		if (bill.evaluate != 0) {
			throw new Fail(1, "该订单已评价");
		}
		for (JSONObject a : objects(jsonArray(p, "evaluate"))) {
			if (find(evaluateItems, a.getIntValue("id")) != null) {
				bill.answers.put(a.getIntValue("id"), a.getIntValue("answer"));
			}
		}
		bill.evaluate = 1;
		return ok();
	}

	private JSONObject mBillDishEvaluate(Map<String, String> p) {
		BillRec bill = bill(member(p, "memberId"), num(p, "mbillId"));
		int id = num(p, "mbillDishId"), evaluate = num(p, "evaluate");
		if (evaluate != 1 && evaluate != 2) {
			throw new Fail(1, "参数错误");
		}
		must(first(bill.lines, line -> line.id == id), "订单菜品不存在").evaluate = evaluate;
		return ok();
	}

	// ---------------------------------------------------------------- helpers

	private void checkGroup(Map<String, String> p) {
		if (num(p, "groupId") != groupId) {
			throw new Fail(1, "集团信息错误");
		}
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(1, "参数错误");
		}
		return v.trim();
	}

	private static int num(Map<String, String> p, String key) {
		return parse(p.get(key));
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new Fail(1, "参数错误");
		}
	}

	/** A JSON array posted as the parameter key. */
	private static JSONArray jsonArray(Map<String, String> p, String key) {
		try {
			return JSON.parseArray(str(p, key));
		} catch (RuntimeException e) {
			throw new Fail(1, "参数错误");
		}
	}

	/** Checks a yyyy-MM-dd date. */
	private static String date(String s) {
		try {
			LocalDate.parse(s);
			return s;
		} catch (DateTimeParseException e) {
			throw new Fail(1, "日期格式错误");
		}
	}

	private static boolean isRecent(LocalDateTime time) {
		return time.isAfter(LocalDateTime.now().minusDays(RECENT_DAYS));
	}

	/** Current ones first, each part newest first. */
	private static <T> void sortCurrentFirst(List<T> list, Predicate<T> current, ToIntFunction<T> id) {
		list.sort(Comparator.comparing((T t) -> current.test(t) ? 0 : 1).thenComparing(t -> -id.applyAsInt(t)));
	}

	/** The page'th slice of size (1-based; no size = everything). */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int page = p.containsKey("page") ? Math.max(1, num(p, "page")) : 1;
		int size = p.containsKey("size") ? Math.max(1, num(p, "size")) : Math.max(1, all.size());
		int from = (int) Math.min((long) (page - 1) * size, all.size());
		return all.subList(from, (int) Math.min((long) from + size, all.size()));
	}

	private static <T> T first(List<T> all, Predicate<T> test) {
		return all.stream().filter(test).findFirst().orElse(null);
	}

	private static <T> List<T> where(List<T> all, Predicate<T> test) {
		return all.stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
	}

	private static <T> int count(List<T> all, Predicate<T> test) {
		return (int) all.stream().filter(test).count();
	}

	/** found, else a failure saying missing. */
	private static <T> T must(T found, String missing) {
		if (found == null) {
			throw new Fail(1, missing);
		}
		return found;
	}

	private static JSONObject find(JSONArray a, int id) {
		return find(a, id, "id");
	}

	private static JSONObject find(JSONArray a, int id, String key) {
		return first(objects(a), o -> o.getIntValue(key) == id);
	}

	private static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				list.add(a.getJSONObject(i));
			}
		}
		return list;
	}

	private static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	/** The keys of from, as they are there. */
	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String key : keys) {
			o.put(key, from.get(key));
		}
		return o;
	}

	private static JSONArray pickEach(List<JSONObject> list, String... keys) {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) {
			a.add(pick(o, keys));
		}
		return a;
	}

	private static JSONObject result(int result, String msg) {
		return obj("result", result, "msg", msg);
	}

	private static JSONObject ok() {
		return result(0, "");
	}

	private static JSONObject list(JSONArray data) {
		JSONObject o = ok();
		o.put("data", data);
		return o;
	}
}
