/*
 * Stand-in for the mall's backend: the 12 SOAP 1.1 (.asmx) services the app calls through SoapRequest.
 * For tests and local runs only. The store is kept in memory, seeded at start from stubs/mall/data/*.tsv
 * (read relative to the working directory, the project root) and changed by the write actions. Pictures
 * are served under /images/: placeholders generated at run time, and the uploaded ones.
 */
package mall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MallServer implements HttpHandler {
	/** Every SMS that Get_PhoneMegage sent, by all servers of this JVM: {card, phone, shopId, text, time}. */
	public static final List<String[]> SMS = Collections.synchronizedList(new ArrayList<String[]>());
	/** The server started last, for storedUser. */
	private static MallServer last;

	private static final String[] SERVICES = {"JoyUser", "JoySetUser", "JoyArticleAPI", "JoyGroupbuyAPI", "Film",
			"JoyIdeas", "MyGuess", "JoyToucher", "JoySigninia", "SalesGoods", "JoyBrand", "JoySelectAPI"};
	private static final String[] TABLES = {"users", "types", "articles", "comments", "groupbuys", "films", "ideas",
			"events", "conditions", "floors", "shops", "badges", "promotions", "selects", "cards", "checkins", "joins"};
	/** A data cell "@-3d 10:00" is that time, 3 days before the start day. */
	private static final Pattern REL = Pattern.compile("@([+-]?\\d+)d(?: (\\d\\d:\\d\\d))?");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private final Map<String, List<Row>> db = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private int uploads;
	// the call being answered (calls are answered one at a time)
	private Map<String, String> q;
	private String host, now, uid;

	/** A table row; columns starting with "_" are internal and never sent. */
	static final class Row extends LinkedHashMap<String, String> {
		Row with(String... kv) {
			for (int i = 0; i < kv.length; i += 2)
				put(kv[i], kv[i + 1]);
			return this;
		}

		Row copy(String... kv) {
			Row r = new Row();
			r.putAll(this);
			return r.with(kv);
		}

		int n(String k) {
			return num(get(k));
		}

		boolean is(String k, Object v) {
			return String.valueOf(v).equals(get(k));
		}
	}

	/** Starts a server with a freshly seeded store on localhost (0 = a free port) and returns its port. */
	public static int start(int port) {
		try {
			MallServer m = last = new MallServer();
			for (String t : TABLES)
				m.db.put(t, load(t));
			for (String t : new String[] {"favorites", "promofavs"})
				m.db.put(t, new ArrayList<Row>());
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.createContext("/", m);
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "mall-stand-in");
				t.setDaemon(true);
				return t;
			}));
			// the dispatcher thread inherits daemon status from the thread that starts the server
			Thread d = new Thread(s::start);
			d.setDaemon(true);
			d.start();
			d.join();
			return s.getAddress().getPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** For tests: a copy of the stored row of that user (UserID) on the server started last, or null. */
	public static Map<String, String> storedUser(String id) {
		synchronized (last) {
			Row r = last.user(id);
			return r == null ? null : new HashMap<>(r);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("mall stand-in: http://localhost:" + port + "/");
		Thread.currentThread().join();
	}

	/** Reads stubs/mall/data/NAME.tsv: a header line, then tab-separated rows; blank and # lines are skipped. */
	private static List<Row> load(String name) throws IOException {
		List<Row> rows = new ArrayList<>();
		String[] head = null;
		for (String line : Files.readAllLines(Paths.get("stubs/mall/data", name + ".tsv"), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] c = line.split("\t", -1);
			if (head == null) {
				head = c;
				continue;
			}
			Row r = new Row();
			for (int i = 0; i < head.length; i++) {
				String v = i < c.length ? c[i].trim() : "";
				Matcher m = REL.matcher(v);
				if (m.matches())
					v = LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + "T"
							+ (m.group(2) == null ? "10:00" : m.group(2)) + ":00";
				r.put(head[i], v);
			}
			rows.add(r);
		}
		return rows;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/images/")) {
				image(x, name);
				return;
			}
			String svc = null;
			for (String s : SERVICES)
				if (name.equalsIgnoreCase(s + ".asmx"))
					svc = s;
			if (svc == null || !"POST".equals(x.getRequestMethod())) {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Element act;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(x.getRequestBody().readAllBytes()))
						.getDocumentElement();
				act = child(child(env, "Body"), null);
			} catch (Exception e) {
				fault(x, "soap:Client", "bad request: " + e);
				return;
			}
			String action = act != null ? act.getLocalName()
					: String.valueOf(x.getRequestHeaders().getFirst("SOAPAction")).replaceAll(".*/|\"", "");
			Map<String, String> p = new HashMap<>();
			for (Node n = act == null ? null : act.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					p.putIfAbsent(n.getLocalName().toLowerCase(), n.getTextContent());
			String out;
			synchronized (this) {
				q = p;
				host = x.getRequestHeaders().getFirst("Host");
				if (host == null)
					host = "localhost:" + x.getLocalAddress().getPort();
				now = LocalDateTime.now().format(TIME);
				uid = s("UserID");
				try {
					out = call(svc + "." + action);
				} catch (UnsupportedOperationException e) {
					fault(x, "soap:Client", "unknown action " + svc + "." + action);
					return;
				} catch (IllegalArgumentException e) {
					fault(x, "soap:Client", e.getMessage());
					return;
				} catch (RuntimeException e) {
					fault(x, "soap:Server", String.valueOf(e));
					return;
				}
			}
			String body = "<" + action + "Response xmlns=\"http://tempuri.org/\">"
					+ (out == null ? "" : "<" + action + "Result>" + out + "</" + action + "Result>")
					+ "</" + action + "Response>";
			send(x, 200, "text/xml; charset=utf-8", envelope(body));
		} finally {
			x.close();
		}
	}

	private static Element child(Element e, String local) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (local == null || local.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static void fault(HttpExchange x, String code, String msg) throws IOException {
		send(x, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
				+ esc(msg) + "</faultstring><detail /></soap:Fault>"));
	}

	private static void send(HttpExchange x, int code, String type, byte[] d) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, d.length);
		x.getResponseBody().write(d);
	}

	/** Serves an uploaded picture, or a solid colour PNG placeholder made up for any other name.png. */
	private void image(HttpExchange x, String name) throws IOException {
		byte[] d;
		synchronized (this) {
			d = images.get(name);
			if (d == null && name.matches("[\\w-]+\\.png")) {
				int[] px = new int[96 * 96];
				Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
				BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
				im.setRGB(0, 0, 96, 96, px, 0, 96);
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				ImageIO.write(im, "png", o);
				images.put(name, d = o.toByteArray());
			}
		}
		if (d == null)
			send(x, 404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
		else
			send(x, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg", d);
	}

	/** Stores a Base64 PNG, JPEG or GIF; returns its /images/ path, or null when it is no such picture. */
	private String store(String b64) {
		byte[] d;
		try {
			d = Base64.getMimeDecoder().decode(b64);
		} catch (RuntimeException e) {
			return null;
		}
		String ext = d.length < 4 ? null : d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G' ? "png"
				: d[0] == (byte) 0xFF && d[1] == (byte) 0xD8 ? "jpg" : d[0] == 'G' && d[1] == 'I' && d[2] == 'F' ? "gif" : null;
		if (ext == null)
			return null;
		String name = "upload" + (++uploads) + "." + ext;
		images.put(name, d);
		return "/images/" + name;
	}

	// ---- helpers ----

	private String s(String name) {
		String v = q.get(name.toLowerCase());
		return v == null ? null : v.trim();
	}

	private int i(String name) {
		return num(s(name));
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static String g(Row r, String k) {
		return r == null ? null : r.get(k);
	}

	private static boolean has(String csv, String v) {
		return csv != null && Arrays.asList(csv.split(",")).contains(v);
	}

	private static boolean hit(String v, String q) {
		return !blank(q) && v != null && v.contains(q.trim());
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Comparator<Row> asc(String k) {
		return Comparator.comparing((Row r) -> String.valueOf(r.get(k)));
	}

	private static Comparator<Row> desc(String k) {
		return asc(k).reversed();
	}

	private static Comparator<Row> ascN(String k) {
		return Comparator.comparingInt((Row r) -> r.n(k));
	}

	private List<Row> t(String name) {
		return db.get(name);
	}

	/** The table's rows, newest (last added) first. */
	private Stream<Row> rev(String name) {
		List<Row> l = new ArrayList<>(t(name));
		Collections.reverse(l);
		return l.stream();
	}

	private Row find(String table, String col, Object v) {
		for (Row r : t(table))
			if (r.is(col, v))
				return r;
		return null;
	}

	private Row user(String id) {
		return find("users", "UserID", id);
	}

	private Row floor(Row shop) {
		return shop == null ? null : find("floors", "FloorID", shop.get("FloorID"));
	}

	/** Appends a row; idCol, when given, gets the next free number. */
	private Row add(String table, String idCol, String... kv) {
		Row r = new Row();
		if (idCol != null)
			r.put(idCol, String.valueOf(t(table).stream().mapToInt(x -> x.n(idCol)).max().orElse(0) + 1));
		t(table).add(r.with(kv));
		return r;
	}

	private boolean running(Row r, String start, String end) {
		return r.get(start).compareTo(now) <= 0 && now.compareTo(r.get(end)) <= 0;
	}

	/** Flat elements for the row's columns (all but "_" ones, or those named), empty values left out. */
	private StringBuilder xml(StringBuilder b, String tag, Row r, String... cols) {
		if (tag != null)
			b.append('<').append(tag).append('>');
		for (String k : cols.length > 0 ? Arrays.asList(cols) : r.keySet()) {
			String v = r.get(k);
			if (!k.startsWith("_") && v != null && !v.isEmpty())
				b.append('<').append(k).append('>').append(esc(v.startsWith("/images/") ? "http://" + host + v : v))
						.append("</").append(k).append('>');
		}
		if (tag != null)
			b.append("</").append(tag).append('>');
		return b;
	}

	/** One page of records: PageCurrent (CurrentPage for GetList) from 1, PageSize (10 if unset). */
	private String list(String tag, Stream<Row> rows, boolean pagecount) {
		List<Row> all = rows.collect(Collectors.toList());
		int p = Math.max(1, i(q.containsKey("currentpage") ? "CurrentPage" : "PageCurrent")), n = i("PageSize");
		if (n < 1)
			n = 10;
		String pages = String.valueOf((all.size() + n - 1) / n);
		StringBuilder b = new StringBuilder();
		for (Row r : all.subList(Math.min(all.size(), (p - 1) * n), Math.min(all.size(), p * n)))
			xml(b, tag, pagecount ? r.copy("Pagecount", pages) : r);
		return b.toString();
	}

	private String comments(String kind, String idParam) {
		return list("Jc_Comments", t("comments").stream()
				.filter(c -> c.is("_kind", kind) && c.is("Jc_FK_ID", i(idParam))).sorted(desc("CommentTime")).map(c -> {
					Row w = user(c.get("UserID"));
					String img = g(w, "GravatraImage");
					return c.copy("UserName", g(w, "DisplayName"), "UserImage", blank(img) ? "/images/avatar.png" : img);
				}), false);
	}

	private Row article(Row a) {
		return a.copy("TypeName", g(find("types", "articletypeID", a.get("Type")), "TypeName"), "CommentCount",
				String.valueOf(t("comments").stream().filter(c -> c.is("_kind", "article") && c.is("Jc_FK_ID", a.get("ArticleID"))).count()));
	}

	private Stream<Row> articles() {
		return t("articles").stream().filter(a -> a.is("PublishFlag", 1)).sorted(desc("CreateTime")).map(this::article);
	}

	private Row groupbuy(Row gb) {
		Row s = find("shops", "ShopID", gb.get("BrandShopID"));
		int act = gb.n("ActPersonNum") + (int) t("joins").stream().filter(j -> j.is("GroupBuyID", gb.get("GroupBuyID"))).count();
		return gb.copy("ShopName", g(s, "ShopName"), "ShopAddress", g(s, "_address"), "ShopPhone", g(s, "_phone"),
				"ShopDesc", g(s, "_desc"), "ActPersonNum", String.valueOf(act), "SucessFlag", act >= gb.n("MinPersonNum") ? "1" : "0");
	}

	private Stream<Row> groupbuys() {
		return t("groupbuys").stream().filter(gb -> gb.is("PublishFlag", 1)).sorted(desc("StartTime")).map(this::groupbuy);
	}

	private String ideas(String kind) {
		return list("Jc_Ideas", t("ideas").stream().filter(r -> r.is("_kind", kind)).sorted(desc("Createtime"))
				.map(r -> r.copy("Displayname", g(user(r.get("_user")), "DisplayName"))), true);
	}

	private boolean saved(String goodsid) {
		return t("promofavs").stream().anyMatch(f -> f.is("UserID", uid) && f.is("Goodsid", goodsid));
	}

	private Row promo(Row r) {
		Row s = find("shops", "ShopID", r.get("Shopid")), f = floor(s);
		return r.copy("Floorid", g(s, "FloorID"), "Floornum", g(f, "Floornum"), "FloorName", g(f, "Floorname"),
				"Shopname", g(s, "ShopName"), "Contractno", g(s, "ContractNo"), "Billtoaddress", g(s, "_address"),
				"Brandid", r.get("_brandid"), "Ifavorited", saved(r.get("Goodsid")) ? "1" : "0");
	}

	/** Promotions running now. */
	private Stream<Row> promos() {
		return t("promotions").stream().filter(r -> running(r, "Starttime", "Endtime")).map(this::promo);
	}

	// ---- the 47 actions ----

	/** The Result element's content (already XML), or null to leave the element out. */
	private String call(String action) {
		Row u = user(uid);
		switch (action) {
		case "JoyUser.UserLogin": {
			String e = s("email");
			Row r = t("users").stream().filter(w -> w.get("Email").equalsIgnoreCase(e)).findFirst().orElse(null);
			if (r == null || !r.is("Password", q.get("password")))
				throw new IllegalArgumentException("邮箱或密码错误");
			return xml(new StringBuilder(), null, r, "UserID", "Email", "DisplayName", "Token", "Tokensercet", "GravatraImage").toString();
		}
		case "JoyUser.RegUser": {
			String n = s("displayName"), e = s("email"), pw = q.get("password");
			if (blank(n) || blank(e) || blank(pw))
				return "-1:昵称、邮箱和密码都不能为空";
			if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return "-1:邮箱格式不正确";
			if (t("users").stream().anyMatch(w -> w.get("Email").equalsIgnoreCase(e)))
				return "-1:该邮箱已被注册";
			return "1:" + add("users", "UserID", "Email", e, "Password", pw, "DisplayName", n).get("UserID");
		}
		case "JoyUser.BindSina":
			if (u != null)
				u.with("Token", s("token"), "Tokensercet", s("tokensercet"), "SinaUid", s("_id"));
			return String.valueOf(u != null);
		case "JoyUser.UpLoadImage": {
			String img = u == null ? null : store(s("image"));
			if (img == null)
				return "";
			u.put("GravatraImage", img);
			return esc("http://" + host + img);
		}
		case "JoySetUser.GetSetBasic_Info": {
			String n = s("Displayname");
			if (u == null)
				return "2";
			if (blank(n) || n.length() > 20)
				return "1";
			u.with("DisplayName", n, "Sex", s("Sex"), "Birthday", s("Bithday"), "Address", s("Address"));
			return "0";
		}
		case "JoySetUser.UpdateUserDetial":
			if (u != null)
				u.with("RealName", s("realName"), "Tel", s("tel"), "IdNo", s("no"), "Question", s("ques"), "Answer", s("answer"), "Sign", s("sign"));
			return String.valueOf(u != null);
		case "JoySetUser.UpdatePassWord":
			if (u == null)
				return "1";
			if (!u.is("Password", q.get("password")))
				return "2";
			if (blank(q.get("newpassword")))
				return "1";
			u.put("Password", q.get("newpassword"));
			return "0";

		case "JoyArticleAPI.GetAllType":
			return list("jc_articletype", t("types").stream().sorted(ascN("articletypeID")), false);
		case "JoyArticleAPI.GetAllArticleByTypeID":
			return list("Jc_Article", articles().filter(a -> a.is("Type", i("typeid"))), false);
		case "JoyArticleAPI.GetNewlistArticle":
			return list("Jc_Article", articles(), false);
		case "JoyArticleAPI.GetAllComments":
			return comments("article", "ArticleID");
		case "JoyArticleAPI.AddFavorite_Article": {
			Row a = find("articles", "ArticleID", i("ArticleID"));
			if (u == null || a == null || t("favorites").stream().anyMatch(f -> f.is("UserID", uid) && f.is("ArticleID", a.get("ArticleID"))))
				return "false";
			add("favorites", "FavoriteID", "UserID", uid, "ArticleID", a.get("ArticleID"), "Type",
					blank(s("FavoriteType")) ? "1" : s("FavoriteType"), "Time", now);
			return "true";
		}
		case "JoyArticleAPI.GetAllArticleByUserIDandFavoriteType":
			return list("Jc_Article", rev("favorites").filter(f -> f.is("UserID", uid))
					.map(f -> article(find("articles", "ArticleID", f.get("ArticleID"))).with("FavoriteID", f.get("FavoriteID"))), false);
		case "JoyArticleAPI.DeleteFavorite":
			return String.valueOf(t("favorites").removeIf(f -> f.is("FavoriteID", i("FavoriteID")) && f.is("UserID", uid)));

		case "JoyGroupbuyAPI.GetTodayGroupBuyList":
			return list("Jc_GroupBuy", groupbuys().filter(gb -> running(gb, "StartTime", "EndTime")), false);
		case "JoyGroupbuyAPI.GetAllGroupBuyList":
			return list("Jc_GroupBuy", groupbuys(), false);
		case "JoyGroupbuyAPI.GetOldAllGroupBuyList":
			return list("Jc_GroupBuy", groupbuys().filter(gb -> gb.get("EndTime").compareTo(now) < 0), false);
		case "JoyGroupbuyAPI.GetMyGroupBuyList":
			return list("Jc_GroupBuy", rev("joins").filter(j -> j.is("UserID", uid))
					.map(j -> groupbuy(find("groupbuys", "GroupBuyID", j.get("GroupBuyID")))), false);
		case "JoyGroupbuyAPI.AddGroupbuy": {
			Row gb = find("groupbuys", "GroupBuyID", i("GroupID"));
			if (u == null || gb == null || !running(gb, "StartTime", "EndTime")
					|| t("joins").stream().anyMatch(j -> j.is("UserID", uid) && j.is("GroupBuyID", gb.get("GroupBuyID")))
					|| groupbuy(gb).n("ActPersonNum") >= gb.n("MaxPersonNum"))
				return "false";
			add("joins", null, "UserID", uid, "GroupBuyID", gb.get("GroupBuyID"), "Time", now);
			return "true";
		}
		case "JoyGroupbuyAPI.GetAllComments":
			return comments("groupbuy", "GroupBuyID");

		case "Film.GetAllFilm":
			return list("Jc_Film", t("films").stream().filter(f -> f.is("FilmIsFabu", 1))
					.sorted(ascN("FilmIsTuijian").reversed().thenComparing(ascN("FilmID"))), false);
		case "Film.GetAllComments":
			return comments("film", "filmid");

		case "JoyIdeas.GetAllIdeas":
			return ideas("idea");
		case "JoyIdeas.GetSlogan_Info":
			return ideas("slogan");
		case "JoyIdeas.GetSlogan_Info_Works":
			return ideas("work");
		case "JoyIdeas.GetSlogan_comments_Info":
			return comments("idea", "ObjectId");

		case "MyGuess.GetAllUserEvent":
			return list("UserEvent", t("events").stream(), false);
		case "MyGuess.Geteventconditionbyid":
			return list("EventCondition", t("conditions").stream().filter(c -> c.is("EventID", i("eventid")))
					.map(c -> c.copy("EventName", g(find("events", "UsereventID", c.get("EventID")), "UsereventName"))), false);
		case "MyGuess.GetAllShop": {
			int ev = i("Eventid");
			String c = s("conditionid");
			return list("Shop", t("shops").stream().filter(r -> (ev == 0 || has(r.get("_events"), "" + ev))
					&& (blank(c) || "0".equals(c) || Arrays.stream(c.split(",")).allMatch(x -> has(r.get("_conditions"), x))))
					.map(r -> r.copy("FloorName", g(floor(r), "Floorname"))), false);
		}

		case "JoyToucher.GetToucher_Info": {
			String day = now.substring(0, 10);
			int score = i("score");
			if (u == null || score < 1 || score > 5)
				return "3";
			if (blank(u.get("Tel")))
				return "2";
			if (t("checkins").stream().anyMatch(c -> c.is("UserID", uid) && c.get("Time").startsWith(day)))
				return "1";
			add("checkins", null, "UserID", uid, "Score", "" + score, "Content", s("content"), "Type", s("type"), "Time", now);
			return "0";
		}
		case "JoyToucher.GetFloor_Info":
			return list("Jc_Toucher", t("shops").stream().filter(r -> r.is("FloorID", i("FloorId"))).map(r -> new Row().with(
					"Floornum", g(floor(r), "Floornum"), "Floorname", g(floor(r), "Floorname"), "Shopname", r.get("ShopName"),
					"Shoppic", r.get("ShopPic"), "Floorid", r.get("FloorID"), "Shopid", r.get("ShopID"))), true);
		case "JoyToucher.Get_PhoneMegage": {
			Row card = blank(s("Card")) ? null : find("cards", "Card", s("Card"));
			if (card == null)
				return "2";
			List<Row> shops = Arrays.stream(String.valueOf(s("ShopId")).split(","))
					.map(id -> find("shops", "ShopID", id.trim())).filter(Objects::nonNull).collect(Collectors.toList());
			if (shops.isEmpty())
				return "0";
			shops.removeIf(r -> blank(r.get("_sms")));
			if (shops.isEmpty())
				return "3";
			for (Row r : shops)
				SMS.add(new String[] {card.get("Card"), card.get("Phone"), r.get("ShopID"), r.get("_sms"), now});
			return "1";
		}

		case "JoySigninia.GetUser_signinia": {
			long days = t("checkins").stream().filter(c -> c.is("UserID", uid)).map(c -> c.get("Time").substring(0, 10)).distinct().count();
			return list("Jc_Insigninia", t("badges").stream().filter(b -> b.n("_threshold") <= days).sorted(ascN("_threshold"))
					.map(b -> b.copy("Shopname", g(find("shops", "ShopID", b.get("Shopid")), "ShopName"))), true);
		}

		case "SalesGoods.GetFloorInfo":
			return list("Jc_SalesGoods", promos().sorted(ascN("Floorid").thenComparing(ascN("Goodsid"))), false);
		case "SalesGoods.GetFloorInfoByID":
			return list("Jc_SalesGoods", promos().filter(r -> r.is("Floorid", i("FloorID"))).sorted(ascN("Goodsid")), false);
		case "SalesGoods.GetAllComments":
			return comments("goods", "EventId");
		case "SalesGoods.AddGroupbuy": {
			Row p = find("promotions", "Goodsid", i("EventId"));
			if (u == null || p == null || saved(p.get("Goodsid")))
				return "false";
			add("promofavs", null, "UserID", uid, "Goodsid", p.get("Goodsid"), "Time", now);
			return "true";
		}

		case "JoyBrand.GetAllSalesGoods":
			return list("Jc_Brand", promos().sorted(desc("Starttime").thenComparing(ascN("Goodsid"))), false);
		case "JoyBrand.GetListSales":
			return list("Jc_Brand", promos().sorted(asc("Shopname").thenComparing(ascN("Goodsid"))), false);
		case "JoyBrand.GetListByBrandID":
			return list("Jc_Brand", promos().filter(r -> r.is("_brandid", i("BrandID"))), false);
		case "JoyBrand.GetListByAll": {
			String n = s("Name"), sn = s("ShopName");
			return list("Jc_Brand", promos().filter(r -> hit(r.get("Name"), n) || hit(r.get("Goodsname"), n) || hit(r.get("Shopname"), sn)), false);
		}
		case "JoyBrand.GetListByUserID":
			return list("Jc_Brand", rev("promofavs").filter(f -> f.is("UserID", uid))
					.map(f -> promo(find("promotions", "Goodsid", f.get("Goodsid")))), false);
		case "JoyBrand.DelFavorite":
			return String.valueOf(t("promofavs").removeIf(f -> f.is("UserID", uid) && f.is("Goodsid", i("EventId"))));

		case "JoySelectAPI.GetList":
			return list("Jc_Select", t("selects").stream().sorted(desc("SelectTime").thenComparing(ascN("SelectID").reversed()))
					.map(r -> r.copy("UserName", g(user(r.get("UserID")), "DisplayName"))), false);
		case "JoySelectAPI.SelectVote": {
			Row r = find("selects", "SelectID", i("selectID"));
			int type = i("type");
			if (r == null || type < 0 || type > 1)
				return "false";
			String k = type == 0 ? "Support" : "Oppose";
			r.put(k, String.valueOf(r.n(k) + 1));
			return "true";
		}
		case "JoySelectAPI.GetAllComments":
			return comments("select", "SelectID");
		case "JoySelectAPI.InsertImage": {
			String small = u == null || blank(s("SelectTitle")) ? null : store(s("smallImage")), big = small == null ? null : store(s("BigImage"));
			if (big == null)
				return "false";
			add("selects", "SelectID", "UserID", uid, "SelectTitle", s("SelectTitle"), "Description", s("Description"),
					"SmallImage", small, "BigImage", big, "SelectTime", now, "Support", "0", "Oppose", "0");
			return "true";
		}
		default:
			throw new UnsupportedOperationException(action);
		}
	}
}
