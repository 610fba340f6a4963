/*
 * 替身：学校的 Web 服务器（App 通过 WebServiceApi/XmlServiceClient 访问的 /services/ 下 24 个接口），
 * 外加它提供下载的作业附件和安装包。学校服务器本身拿不到，这里按 App 的调用方（WebServiceApi、parser/ 下的处理器）
 * 写一个能真正工作的小替身：数据从 stubs/school-data.txt 读入内存（每次启动重置），每个应答都由这些数据算出。
 * 应答：<return> + Base64(gzip(紧凑的 UTF-8 XML)) + </return>；只有 loadFindTimePush 直接回 XML。
 * Stand-in for the school's web server (the app's /services/ endpoints plus its downloadable files).
 *
 * 端口：系统属性 school.port（默认 18080），只监听 127.0.0.1。单独启动：java -cp <classes> stubs.SchoolServer
 * 数据文件：系统属性 school.data（默认 stubs/school-data.txt，从当前目录往上找），附件在它旁边的 files/ 下。
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.zip.GZIPOutputStream;

public final class SchoolServer {

	static final class User { String account, password, name, student, sex, phone, address, classId, roleName, course, word;
		boolean teacher() { return !"家长".equals(roleName); } }
	static final class Notice { int fid, cat, type; String time, from, title, content, annex; boolean receipt; }
	static final class Msg { int id; User from, to; String time, title, content; boolean read; }
	record Reply(String status, String type, byte[] body) {}
	static final class Kick extends RuntimeException {}

	// getAllNotify 的 OptionFlg → 消息栏类别（1 系统 2 学校 3 教育资讯 4 班级 5 教学信息 6 社会资讯），以及各类别的列表标签
	static final int[] OPTION_CAT = { 0, 1, 2, 4, 5, 3, 6 };
	static final String[] CAT_TAG = { null, "SystemNotifyList", "SchoolNotifyList", "EducationNewsNotifyList",
			"ClassNotifyList", "TeachingInformationNotifyList", "SocialNotifyList" };
	static final String KICKED = "您的账号已在其他地方登入，被迫下线";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final long CODE_MILLIS = 10 * 60 * 1000;

	static int port;
	static boolean started, verbose;
	static File dir;
	static final Random random = new Random();
	static final Map<String, String[]> schools = new LinkedHashMap<>(), classes = new LinkedHashMap<>();
	static final List<User> users = new ArrayList<>();
	static final List<Notice> notices = new ArrayList<>();
	static final List<Msg> msgs = new ArrayList<>();
	static final List<String[]> lessons = new ArrayList<>();
	static final Map<Integer, Integer> push = new TreeMap<>();
	static String latest, minimum, apk;
	static final Map<String, String> sessions = new LinkedHashMap<>(); // 账号 → DeviceToken（后登录的在后）
	static final Map<String, String> kicked = new HashMap<>(); // 被挤下线的 DeviceToken → 账号
	static final Map<String, Long> codes = new HashMap<>(); // 账号|手机 → 发验证码的时间
	static final Map<String, Long> bound = new HashMap<>(); // 账号 → 刚绑定手机的时间
	static final Set<String> read = new HashSet<>(), receipts = new HashSet<>(); // 账号#Fid

	/** 启动一次（本 JVM 内）；端口已有人监听时认为就是本替身，直接返回端口。 */
	public static synchronized int start() {
		if (started)
			return port;
		port = Integer.getInteger("school.port", 18080);
		ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		} catch (BindException e) {
			started = true;
			return port;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		load();
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread worker = new Thread(() -> serve(socket), "school-server-request");
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "school-server");
		acceptor.setDaemon(true);
		acceptor.start();
		started = true;
		return port;
	}

	public static void main(String[] args) throws InterruptedException {
		verbose = true;
		start();
		System.out.println("school server stand-in on http://127.0.0.1:" + port + "/services/ (data " + dir + ")");
		Thread.currentThread().join();
	}

	// ---- 测试用的管理操作：真实学校的管理员也会做的事 ----

	/** 学校发布一条新通知，类别按消息栏编号（1 系统 2 学校 3 教育资讯 4 班级 5 教学信息 6 社会资讯），返回其 Fid。 */
	public static synchronized int addNotice(int category, String title, String content) {
		start();
		Notice n = new Notice();
		n.fid = notices.stream().mapToInt(x -> x.fid).max().orElse(0) + 1;
		n.cat = category;
		n.time = now();
		n.from = "学校";
		n.title = title;
		n.content = content;
		notices.add(n);
		return n.fid;
	}

	/** 老师（或任何账号）给另一个账号发一条聊天消息，返回其 Id。 */
	public static synchronized int sendChat(String fromAccount, String toAccount, String content) {
		start();
		return message(Objects.requireNonNull(user(fromAccount), fromAccount), Objects.requireNonNull(user(toAccount), toAccount),
				"", content).id;
	}

	/** 发布家长版的新版本：最新版本号和最低可用版本号。 */
	public static synchronized void publishVersion(String latestVersion, String minimumVersion) {
		start();
		latest = latestVersion;
		minimum = minimumVersion;
	}

	/** 学校调整后台推送周期（loadFindTimePush，七个类别都是这么多秒），App 下次登录时取用。 */
	public static synchronized void setPushPeriods(int seconds) {
		start();
		push.replaceAll((pid, old) -> seconds);
	}

	// ---- 数据 ----

	static String base() {
		return "http://127.0.0.1:" + port;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static void load() {
		File data = new File(System.getProperty("school.data", "stubs/school-data.txt")).getAbsoluteFile();
		for (File up = new File("").getAbsoluteFile(); !data.exists() && up.getParentFile() != null; up = up.getParentFile())
			data = new File(up.getParentFile(), "stubs/school-data.txt");
		dir = data.getParentFile();
		try {
			for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
				line = line.strip();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.replace("{base}", base()).split("\\|", -1);
				switch (f[0]) {
				case "school" -> schools.put(f[1], new String[] { f[2], f[3] });
				case "class" -> classes.put(f[1], new String[] { f[2], f[3] });
				case "user" -> {
					User u = new User();
					u.account = f[1]; u.password = f[2]; u.name = f[3]; u.student = f[4]; u.sex = f[5]; u.phone = f[6];
					u.address = f[7]; u.classId = f[8]; u.roleName = f[9]; u.course = f[10]; u.word = f[11];
					users.add(u);
				}
				case "notice" -> {
					Notice n = new Notice();
					n.fid = Integer.parseInt(f[1]); n.cat = Integer.parseInt(f[2]); n.time = f[3]; n.type = Integer.parseInt(f[4]);
					n.receipt = f[5].equals("1"); n.from = f[6]; n.title = f[7]; n.content = f[8]; n.annex = f[9];
					notices.add(n);
				}
				case "lesson" -> lessons.add(new String[] { f[1], f[2], f[3] });
				case "chat" -> message(user(f[1]), user(f[2]), "", f[4]).time = f[3];
				case "push" -> push.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				case "version" -> { latest = f[1]; minimum = f[2]; apk = f[3]; }
				default -> throw new IllegalArgumentException("school-data.txt: " + line);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Msg message(User from, User to, String title, String content) {
		Msg m = new Msg();
		m.id = msgs.isEmpty() ? 1 : msgs.get(msgs.size() - 1).id + 1;
		m.from = from; m.to = to; m.time = now(); m.title = title; m.content = content;
		msgs.add(m);
		return m;
	}

	/** 按账号找，再按绑定的手机找。 */
	static User user(String key) {
		if (key == null)
			return null;
		for (User u : users)
			if (u.account.equals(key))
				return u;
		for (User u : users)
			if (key.equals(u.phone))
				return u;
		return null;
	}

	static String token(Map<String, String> q) {
		return q.getOrDefault("DeviceToken", "");
	}

	static User sessionUser(Map<String, String> q) {
		String account = null;
		for (Map.Entry<String, String> e : sessions.entrySet())
			if (e.getValue().equals(token(q)))
				account = e.getKey();
		return user(account);
	}

	/** 请求里的用户：参数按账号、再按绑定手机，都不行就用 DeviceToken 的会话。 */
	static User who(Map<String, String> q, String param) {
		User u = user(q.get(param));
		return u != null ? u : sessionUser(q);
	}

	/** 同 who，并且该账号已在另一台设备登录时以 Code -1 作答。 */
	static User me(Map<String, String> q, String param) {
		User u = who(q, param);
		if (u != null && sessions.containsKey(u.account) && !sessions.get(u.account).equals(token(q)))
			throw new Kick();
		return u;
	}

	static List<Notice> newer(int cat, int relativeId) {
		List<Notice> l = new ArrayList<>();
		for (Notice n : notices)
			if (n.cat == cat && n.fid > relativeId)
				l.add(n);
		l.sort((a, b) -> b.fid - a.fid);
		return l;
	}

	static User headTeacher(String classId) {
		for (User u : users)
			if (classId.equals(u.classId) && "班主任".equals(u.roleName))
				return u;
		return null;
	}

	static List<String[]> todayLessons(User u) {
		List<String[]> l = new ArrayList<>();
		for (String[] s : lessons)
			if (s[0].equals(u.classId))
				l.add(s);
		return l;
	}

	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	static int number(String[] parts, int i) {
		try {
			return Integer.parseInt(parts[i].replaceAll("\\D", ""));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static int intParam(Map<String, String> q, String name) {
		try {
			return Integer.parseInt(q.get(name).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---- XML ----

	static String esc(Object value) {
		return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;");
	}

	static String el(String tag, Object value) {
		return "<" + tag + ">" + esc(value) + "</" + tag + ">";
	}

	static String ret(int code, String msg, String body) {
		return "<return>" + el("Code", code) + el("ErrorMsg", msg) + body + "</return>";
	}

	static String update(String currVersion) {
		int k = compareVersions(currVersion, latest) >= 0 ? 4 : compareVersions(currVersion, minimum) < 0 ? 1 : 2;
		return el("UpdateCode", k) + el("UpdateMsg", k == 4 ? "您已经是最新版本了" : k == 1 ? "当前版本已停用，必须升级到 " + latest
				: "有新版本 " + latest) + el("UpdateUrl", base() + "/files/" + apk);
	}

	static String contact(User u) {
		return el("Name", u.name) + el("Account", u.account) + el("Phone", u.phone) + el("RoleName", u.roleName)
				+ el("CourseName", u.course) + el("IsOnline", sessions.containsKey(u.account) ? 1 : 0) + el("Word", u.word)
				+ el("Sex", "男".equals(u.sex) ? 1 : 0);
	}

	static String noticeItem(User u, Notice n) {
		int receipt = receipts.contains(u.account + "#" + n.fid) ? 2 : n.receipt ? 1 : 0;
		return "<Item>" + el("Fid", n.fid) + el("Title", n.title) + el("FromUser", n.from) + el("Content", n.content)
				+ el("SendTime", n.time) + el("TypeStatus", n.type) + el("Fisaudit", 0) + el("ReceiptStatus", receipt) + "</Item>";
	}

	static String letters(List<Msg> l, User self, boolean chat) {
		StringBuilder b = new StringBuilder();
		for (Msg m : l)
			b.append("<Letter>").append(el("Id", m.id)).append(el("Title", m.title)).append(el("Content", m.content))
					.append(el("FromUser", m.from.name)).append(el("SendDateTime", m.time))
					.append(chat ? el("Status", m.to == self && !m.read ? 0 : 1) + el("IsSender", m.from == self ? 1 : 0) : "")
					.append("</Letter>");
		return b.toString();
	}

	// ---- 接口 ----

	/** 各类消息列表（getSystemNotify/getSchoolNotify/getClassNotify/getHomeWorkDetail）：Fid > RelativeId，新的在前，随后记为已读。 */
	static String noticeList(User u, Map<String, String> q, int cat, String tag) {
		if (u == null)
			return ret(1, "用户不存在", "");
		List<Notice> l = newer(cat, intParam(q, "RelativeId"));
		StringBuilder b = new StringBuilder();
		for (Notice n : l) {
			if (tag != null)
				b.append(noticeItem(u, n));
			else
				b.append("<Detail>").append(el("Fid", n.fid)).append(el("Name", n.from)).append(el("Content", n.content))
						.append(el("DateTime", n.time)).append(el("Status", read.contains(u.account + "#" + n.fid) ? 1 : 0))
						.append(el("TypeStatus", n.type)).append(el("Fannex", n.annex)).append("</Detail>");
			read.add(u.account + "#" + n.fid);
		}
		if (tag == null)
			return ret(0, "", "<HomeWork>" + el("Count", l.size()) + "<HomeWorkList>" + b + "</HomeWorkList></HomeWork>");
		return ret(0, "", "<" + tag + ">" + el("Count", l.size()) + b + "</" + tag + ">");
	}

	/** 两人之间 Id > RelativeId 的消息，新的在前；IsSender 相对请求者，随后把发给请求者的记为已读。 */
	static String conversation(Map<String, String> q) {
		User a = me(q, "FromPhone"), b = user(q.get("ToPhone"));
		if (a == null || b == null)
			return ret(1, "联系人不存在", "");
		User self = sessionUser(q) == b ? b : a;
		List<Msg> l = new ArrayList<>();
		for (Msg m : msgs)
			if (m.id > intParam(q, "RelativeId") && (m.from == a && m.to == b || m.from == b && m.to == a))
				l.add(0, m);
		String body = "<MyLetter>" + el("Count", l.size()) + "<MyLetterList>" + letters(l, self, true) + "</MyLetterList></MyLetter>";
		for (Msg m : l)
			if (m.to == self)
				m.read = true;
		return ret(0, "", body);
	}

	static String handle(String route, Map<String, String> q) {
		switch (route) {
		case "LoginWebservice/reqGetSchoolIPAddr": {
			return schools.containsKey(q.get("UserName")) ? ret(0, "", el("IPAddr", "127.0.0.1") + el("Port", port))
					: ret(1, "学校代码不存在", "");
		}
		case "LoginWebservice/reqAuthorization": {
			User u = user(q.get("Account"));
			if (u == null || !u.password.equals(q.get("Password")))
				return ret(2, "账号或密码错误", "");
			String old = sessions.remove(u.account), t = token(q);
			if (old != null && !old.equals(t))
				kicked.put(old, u.account);
			kicked.remove(t);
			sessions.put(u.account, t);
			String[] school = schools.values().iterator().next(), cl = classes.getOrDefault(u.classId, new String[2]);
			User head = headTeacher(u.classId);
			int code = u.phone.isEmpty() ? 1 : 0;
			return ret(code, code == 1 ? "请先绑定手机" : "登录成功", update(q.get("CurrVersion")) + "<CustomerInfo>"
					+ el("Account", u.account) + el("Name", u.student.isEmpty() ? u.name : u.student) + el("Role", u.teacher() ? 2 : 3)
					+ el("Sex", u.sex) + el("Phone", u.phone) + el("Address", u.address) + el("SchoolName", school[0])
					+ el("SchoolAddress", school[1]) + el("SessionId", Long.toHexString(random.nextLong()))
					+ el("GradeName", cl[0]) + el("ClassName", cl[1]) + el("ClassId", u.classId)
					+ el("HeaderTeacherName", head == null ? "" : head.name) + "</CustomerInfo>");
		}
		case "ServiceInfoWebservice/versionCompare": {
			if (kicked.containsKey(token(q)))
				return ret(0, KICKED, el("UpdateCode", -1));
			return ret(0, "", update(q.get("CurrVersion")));
		}
		case "ServiceInfoWebservice/getAllNotify": {
			User u = me(q, "Phone");
			int option = intParam(q, "OptionFlg");
			if (u == null || option < 1 || option > 7)
				return ret(1, u == null ? "用户不存在" : "消息类别错误", "");
			if (option == 7) {
				List<String[]> l = todayLessons(u);
				StringJoiner title = new StringJoiner(" "), content = new StringJoiner("；");
				for (String[] s : l) {
					title.add(s[2].split(" ")[0]);
					content.add(s[1] + " " + s[2]);
				}
				LocalDate today = LocalDate.now();
				return ret(0, "", "<TodayCourse>" + el("Fid", today.format(DateTimeFormatter.BASIC_ISO_DATE))
						+ el("Title", title) + el("Content", content) + el("SendTime", today + " 07:00:00") + "</TodayCourse>");
			}
			int cat = OPTION_CAT[option], unread = 0, shown = 0;
			StringBuilder b = new StringBuilder();
			for (Notice n : newer(cat, 0)) {
				if (!read.contains(u.account + "#" + n.fid))
					unread++;
				if (shown++ < 10)
					b.append(noticeItem(u, n));
			}
			return ret(0, "", "<" + CAT_TAG[cat] + ">" + el("Count", unread) + b + "</" + CAT_TAG[cat] + ">");
		}
		// 系统消息页（消息栏 1）和社会资讯页（6）都用 getSystemNotify，Status 是页号：6 = 社会资讯
		case "ServiceInfoWebservice/getSystemNotify":
			return noticeList(me(q, "Phone"), q, intParam(q, "Status") == 6 ? 6 : 1, "SystemNotifyList");
		// 学校通知页（2）和教育资讯页（3）都用 getSchoolNotify：Status 3（或 getAllNotify 的编号 5）= 教育资讯
		case "ServiceInfoWebservice/getSchoolNotify": {
			int status = intParam(q, "Status");
			return noticeList(me(q, "Phone"), q, status == 3 || status == 5 ? 3 : 2, "SchoolNotifyList");
		}
		case "ServiceInfoWebservice/getClassNotify":
			return noticeList(me(q, "Phone"), q, 4, "ClassNotifyList");
		case "ServiceInfoWebservice/getHomeWorkDetail":
			return noticeList(me(q, "Phone"), q, 5, null);
		case "ServiceInfoWebservice/reqInformationReceipt": {
			User u = me(q, "UserName");
			int id = intParam(q, "Messageid");
			if (u == null || notices.stream().noneMatch(n -> n.fid == id))
				return ret(1, u == null ? "用户不存在" : "消息不存在", "");
			receipts.add(u.account + "#" + id);
			return ret(0, "回执成功", "");
		}
		case "ServiceInfoWebservice/getPersonLetter2": {
			User u = me(q, "Phone");
			if (u == null)
				return ret(1, "用户不存在", "");
			int classId = intParam(q, "ClassId"), kind = intParam(q, "teacherOrStu");
			Map<User, List<Msg>> bySender = new LinkedHashMap<>();
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg m = msgs.get(i);
				if (m.to == u && (classId == 0 || m.from.classId.equals("" + classId))
						&& (kind == 0 || m.from.teacher() == (kind == 1)))
					bySender.computeIfAbsent(m.from, k -> new ArrayList<>()).add(m);
			}
			StringBuilder b = new StringBuilder();
			bySender.forEach((s, l) -> b.append("<Item>").append(el("Account", s.account)).append(el("CustomerName", s.name))
					.append(el("RoleName", s.roleName)).append(el("CourseName", s.course))
					.append(el("Count", l.stream().filter(m -> !m.read).count()))
					.append(el("IsOnline", sessions.containsKey(s.account) ? 1 : 0))
					.append(el("SenderPhone", s.phone.isEmpty() ? s.account : s.phone))
					.append("<LetterList>").append(letters(l, u, false)).append("</LetterList></Item>"));
			return ret(0, "", "<ClassNotifyList>" + b + "</ClassNotifyList>");
		}
		case "ServiceInfoWebservice/getMyLetter":
		case "ServiceInfoWebservice/getP2PChat":
			return conversation(q);
		case "ServiceInfoWebservice/sendPersonLetterBySelectClass":
		case "ServiceInfoWebservice/p2pChat": {
			boolean chat = route.endsWith("p2pChat");
			User from = me(q, chat ? "SenderPhone" : "FromPhone");
			String content = q.get("Content"), to = q.get(chat ? "ReceivePhone" : "ToPhoneArray");
			if (from == null || to == null || content == null)
				return ret(1, from == null ? "用户不存在" : to == null ? "接收人不存在" : "内容不能为空", "");
			List<User> receivers = new ArrayList<>();
			for (String key : to.split(",")) {
				User r = user(key.trim());
				if (r == null)
					return ret(1, "接收人不存在：" + key, "");
				receivers.add(r);
			}
			for (User r : receivers)
				message(from, r, chat ? "" : q.getOrDefault("Title", ""), content);
			return ret(0, "发送成功", "");
		}
		case "ServiceInfoWebservice/getHistoryNotify": {
			User u = me(q, "Phone");
			if (u == null)
				return ret(1, "用户不存在", "");
			Map<User, Msg> last = new LinkedHashMap<>();
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg m = msgs.get(i);
				if (m.from == u || m.to == u)
					last.putIfAbsent(m.from == u ? m.to : m.from, m);
			}
			int total = 0;
			StringBuilder b = new StringBuilder();
			for (Map.Entry<User, Msg> e : last.entrySet()) {
				int unread = (int) msgs.stream().filter(m -> m.from == e.getKey() && m.to == u && !m.read).count();
				total += unread;
				Msg m = e.getValue();
				b.append("<Item>").append(el("Count", unread)).append(contact(e.getKey())).append("<NewMsg>").append(el("Fid", m.id))
						.append(el("Content", m.content)).append(el("MsgTime", m.time)).append("</NewMsg></Item>");
			}
			return ret(0, "", el("MsgTotalCount", total) + el("ItemCount", last.size()) + "<ItemList>" + b + "</ItemList>");
		}
		case "ServiceInfoWebservice/getBooksDetailNoGrade": {
			User u = me(q, "Phone");
			if (u == null)
				return ret(1, "用户不存在", "");
			boolean teachers = intParam(q, "StatusType") == 1;
			StringBuilder b = new StringBuilder();
			for (User c : users)
				if (c != u && c.classId.equals(u.classId) && c.teacher() == teachers)
					b.append("<Item>").append(contact(c)).append("</Item>");
			return ret(0, "", "<ClassInfoList><ItemList>" + el("ClassName", classes.getOrDefault(u.classId, new String[2])[1]) + b
					+ "</ItemList></ClassInfoList>");
		}
		// Status=2&TypeStruts=1：今天的课程表；Status=1&TypeStruts=2：正在上的课
		case "ServiceInfoWebservice/reqCoursesAndDoing": {
			User u = me(q, "Username");
			if (u == null)
				return ret(1, "用户不存在", "");
			boolean doing = intParam(q, "Status") == 1 && intParam(q, "TypeStruts") == 2;
			StringBuilder b = new StringBuilder();
			LocalTime t = LocalTime.now();
			for (String[] s : todayLessons(u)) {
				String[] slot = s[1].split("-");
				if (!doing || !t.isBefore(LocalTime.parse(slot[0])) && t.isBefore(LocalTime.parse(slot[1])))
					b.append("<Item>").append(el("SendTime", s[1])).append(el("Week", LocalDate.now().getDayOfWeek().getValue()))
							.append(el("Content", s[2])).append("</Item>");
			}
			if (b.length() == 0)
				return ret(1, doing ? "现在没有课" : "今天没有课程", "");
			return ret(0, "", "<Infos>" + b + "</Infos>");
		}
		case "LoginWebservice/reqVerificationCode": {
			User u = who(q, "UserName");
			String phone = q.get("Phone");
			if (u == null)
				return ret(1, "账号不存在", "");
			if (phone == null || !phone.matches("\\d{11}"))
				return ret(1, "手机号码不正确", "");
			if (user(phone) != null && user(phone) != u)
				return ret(1, "该手机号已绑定其他账号", "");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(u.account + "|" + phone, System.currentTimeMillis());
			System.out.println("[school] 短信 → " + phone + "：验证码 " + code);
			return ret(0, "验证码已发送", el("VerificationCode", code));
		}
		case "LoginWebservice/reqPhoneBind": {
			String phone = q.getOrDefault("Phone", "");
			User u = user(q.get("UserName"));
			for (Map.Entry<String, Long> e : codes.entrySet())
				if (u == null && e.getKey().endsWith("|" + phone) && System.currentTimeMillis() - e.getValue() < CODE_MILLIS)
					u = user(e.getKey().substring(0, e.getKey().indexOf('|')));
			if (u == null)
				return ret(1, "账号不存在", "");
			if (intParam(q, "Type") == 2) {
				if (!phone.equals(u.phone))
					return ret(1, "该手机号不是本账号绑定的手机", "");
				u.phone = "";
				return ret(0, "解绑成功", "");
			}
			Long issued = codes.remove(u.account + "|" + phone);
			if (issued == null || System.currentTimeMillis() - issued >= CODE_MILLIS)
				return ret(1, "请先获取验证码", "");
			if (user(phone) != null && user(phone) != u)
				return ret(1, "该手机号已绑定其他账号", "");
			u.phone = phone;
			bound.put(u.account, System.currentTimeMillis());
			return ret(0, "绑定成功", "");
		}
		case "LoginWebservice/reqForgetPwd": {
			User u = user(q.get("Phone"));
			if (u == null)
				return ret(1, "账号不存在", "");
			if (u.phone.isEmpty())
				return ret(1, "该账号没有绑定手机，请联系学校重置密码", "");
			u.password = String.format("%06d", random.nextInt(1000000));
			System.out.println("[school] 短信 → " + u.phone + "：账号 " + u.account + " 的新密码 " + u.password);
			return ret(0, "新密码已发送到您的手机", "");
		}
		case "PersonalManageWebService/reqModifyPwd": {
			User u = me(q, "UserName");
			for (Map.Entry<String, Long> e : bound.entrySet())
				if (u == null && System.currentTimeMillis() - e.getValue() < CODE_MILLIS)
					u = user(e.getKey());
			String newPassword = q.get("NewPassWord");
			if (u == null)
				return ret(1, "账号不存在", "");
			Long justBound = bound.get(u.account);
			if (!u.password.equals(q.get("PassWord")) && (justBound == null || System.currentTimeMillis() - justBound >= CODE_MILLIS))
				return ret(1, "原密码错误", "");
			if (newPassword == null)
				return ret(1, "新密码不能为空", "");
			u.password = newPassword;
			bound.remove(u.account);
			return ret(0, "密码修改成功", "");
		}
		case "PersonalManageWebService/modifyInfo": {
			User u = me(q, "Phone");
			String phone = q.get("NewPhone"), address = q.get("Address");
			if (u == null)
				return ret(1, "用户不存在", "");
			if (phone != null && (!phone.matches("\\d{11}") || user(phone) != null && user(phone) != u))
				return ret(1, "手机号码不正确或已被使用", "");
			if (phone != null)
				u.phone = phone;
			if (address != null)
				u.address = address;
			return ret(0, "个人资料修改成功", "");
		}
		case "LoginWebservice/loginOut": {
			User u = who(q, "Phone");
			if (u != null && token(q).equals(sessions.get(u.account)))
				sessions.remove(u.account);
			kicked.remove(token(q));
			return ret(0, "已退出登录", "");
		}
		default:
			return null;
		}
	}

	// ---- HTTP ----

	static Reply reply(String path, Map<String, String> q) throws IOException {
		String[] seg = path.split("/");
		if (path.startsWith("/services/") && seg.length >= 2) {
			String route = seg[seg.length - 2] + "/" + seg[seg.length - 1];
			if (route.equals("ServiceITimePushService/loadFindTimePush")) {
				StringBuilder b = new StringBuilder("<result><stauts>1</stauts><stautsRemark>ok</stautsRemark>");
				push.forEach((pid, seconds) -> b.append("<listTime><pid>" + pid + "</pid><time>" + seconds + "</time></listTime>"));
				return new Reply("200 OK", "text/xml; charset=UTF-8", b.append("</result>").toString().getBytes(StandardCharsets.UTF_8));
			}
			String xml;
			try {
				xml = handle(route, q);
			} catch (Kick e) {
				xml = ret(-1, KICKED, "");
			}
			if (xml != null) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(xml.getBytes(StandardCharsets.UTF_8));
				}
				String body = "<return>" + Base64.getEncoder().encodeToString(zipped.toByteArray()) + "</return>";
				return new Reply("200 OK", "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
			}
		}
		String name = path.equals("/" + apk) ? apk : path.startsWith("/files/") ? path.substring(7) : "";
		File file = new File(dir, "files/" + name);
		if (name.matches("[\\w.-]+") && file.isFile())
			return new Reply("200 OK", name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: "text/plain; charset=UTF-8", Files.readAllBytes(file.toPath()));
		// 作业网页（NotificationOpenListener 打开 .../sendinfo_loadWebPhonehtm.do?webId=Fid，经代理到这里）
		for (Notice n : notices)
			if (path.endsWith("/sendinfo_loadWebPhonehtm.do") && ("" + n.fid).equals(q.get("webId")))
				return new Reply("200 OK", "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><title>" + esc(n.title)
						+ "</title></head><body><h3>" + esc(n.title) + "</h3><p>" + esc(n.from + " " + n.time) + "</p><p>"
						+ esc(n.content) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		return new Reply("404 Not Found", "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.write(c);
		return line.toString(StandardCharsets.UTF_8);
	}

	/** 查询串按表单解码（+ → 空格，%XX → UTF-8）；值为空或字面 null 的参数视为没有。 */
	static Map<String, String> query(String s) {
		Map<String, String> q = new HashMap<>();
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
			if (!k.isEmpty() && !v.isEmpty() && !v.equals("null"))
				q.put(k, v);
		}
		return q;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s.replace('+', ' ');
		}
	}

	/** 请求行：方法 = 第一个词，版本 = 最后一个词，中间全是目标（App 不编码参数，里面可能有空格）。 */
	static void serve(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String line = readLine(in);
			while (!readLine(in).isEmpty())
				;
			if (verbose)
				System.out.println(line);
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			Reply r;
			if (a < 0 || b <= a) {
				r = new Reply("400 Bad Request", "text/plain", new byte[0]);
			} else {
				String target = line.substring(a + 1, b).trim();
				if (target.startsWith("http://") || target.startsWith("https://")) {
					int p = target.indexOf('/', target.indexOf("//") + 2);
					target = p < 0 ? "/" : target.substring(p);
				}
				int qi = target.indexOf('?');
				synchronized (SchoolServer.class) {
					r = reply(qi < 0 ? target : target.substring(0, qi), query(qi < 0 ? "" : target.substring(qi + 1)));
				}
			}
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 " + r.status() + "\r\nContent-Type: " + r.type() + "\r\nContent-Length: " + r.body().length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (!line.startsWith("HEAD "))
				out.write(r.body());
			out.flush();
		} catch (IOException e) {
			if (verbose)
				System.out.println("  " + e);
		}
	}
}
