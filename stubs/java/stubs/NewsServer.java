/*
 * Answers each POSTed request by parsing its body into the small X element tree and calling answer
 * under the server's lock, which picks a reply by the cmd attribute; the reply is then serialized
 * and deflated unless it is a plain column reply. Every list comes from the records loaded once at
 * construction, each with a stamp made of its date's digits plus a four-digit load index, and
 * paging compares these stamps as strings. Sessions, cached id lists, the counter and posted
 * comments are shared by all requests, so they are only touched inside that lock. Files serves
 * resources under /stubs by request path.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the app's news server: answers each POSTed {@code <req cmd="..."/>} from the records of
 * stubs/news.xml (documented at its top) and the request, keeping sessions, subscribed columns, sent news
 * flashes, pre-fetch lists and posted comments in memory. Lists page by stamps: new items after msgstamp,
 * older ones before hisstamp, ismore="1" while older ones remain; each page goes oldest first, as the app's list
 * readers take it. Answers are zlib-deflated with the header "encoding: zlib", except the column requests of
 * MyActivity on service.example, which read plain XML.
 */
public class NewsServer implements HttpHandler {
	static final String IMG = "http://img.newsapp.example/img/", APK = "http://img.newsapp.example/apk/",
			ARTICLE = "http://news.newsapp.example/", SPAN = "300";
	static final int PAGE = 10, LOCAL_PAGE = 5;
	static final double[] HOME = { 116.40, 39.91 };

	private final X data;
	private final List<X> msgs = new ArrayList<X>(), comments = new ArrayList<X>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> imeis = new HashMap<String, String>();
	private final Map<String, String> caches = new HashMap<String, String>();
	/** Requests the server only records (savelocationsharemsg, suggest). */
	private final List<X> received = new ArrayList<X>();
	private int counter;
	/** The channel list's and the headlines' versions: their data does not change. */
	private final String tabid, imsgstamp;

	static class Session {
		String id, city, kb = "";
		Set<String> columns = new LinkedHashSet<String>();
	}

	public NewsServer() {
		data = X.parse(NewsServer.class.getResourceAsStream("/stubs/news.xml"));
		for (X x : data.kids) {
			x.stamp = stamp(x.get("date"), counter++);
			if ("msg".equals(x.name))
				msgs.add(x);
			else if ("comment".equals(x.name))
				comments.add(x);
		}
		tabid = hash(data.all("channel"));
		imsgstamp = hash(data.all("imsg"));
	}

	public void handle(HttpExchange ex) throws IOException {
		X req;
		try {
			req = X.parse(ex.getRequestBody());
		} catch (RuntimeException e) {
			req = new X("req");
		}
		X resp;
		synchronized (this) {
			resp = answer(req);
		}
		byte[] out = resp.toString().getBytes(StandardCharsets.UTF_8);
		String cmd = req.get("cmd", ""), host = ex.getRequestHeaders().getFirst("Host");
		boolean columns = cmd.endsWith("gzhcategory") || "getmsg".equals(cmd) && req.get("isc") != null;
		if (!(columns && host != null && host.startsWith("service.example"))) {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(out);
			d.close();
			out = z.toByteArray();
			ex.getResponseHeaders().set("encoding", "zlib");
		}
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	X answer(X req) {
		String cmd = req.get("cmd", "");
		Session s = session(req.get("sessionid"));
		X r = new X("resp").a("ret", "0");
		switch (cmd) {
		case "reg":
			return login(req, session(null), r);
		case "login":
			String sid = imeis.get(req.get("imei", ""));
			return login(req, session(sid), r);
		case "heartbeat":
			return heartbeat(req, s, r);
		case "getmsg":
			return getmsg(req, s, r);
		case "describegzhcategory":
			return describe(req, s, r);
		case "getgzhcategory":
			r.a("st", hash(data.all("column")));
			X category = r.add(new X("category"));
			for (X c : data.all("column"))
				category.add(new X("item").a("id", c.get("id")).a("name", c.get("name")).a("desc", c.get("desc"))
						.a("io", s.columns.contains(c.get("id")) ? "1" : "0").a("icon", IMG + c.get("icon")));
			return r;
		case "picnews":
			return picnews(req, r);
		case "preget":
			String mids = req.get("mids", "");
			for (String mid : (mids.isEmpty() ? caches.getOrDefault(req.get("cacheid", ""), "") : mids).split(",")) {
				X body = byId(mid);
				if (body != null)
					r.add(cnt(body));
			}
			return r;
		case "getonemsg":
			X m = byId(req.get("mid"));
			if (m == null && req.get("url", "").startsWith(ARTICLE))
				m = byId(req.get("url").substring(ARTICLE.length()).replace(".html", ""));
			if (m != null)
				r.add(cnt(m));
			return m == null ? r.a("ret", "-1") : r;
		case "kb":
			return kb(s, r);
		case "updateweather":
			X city = null;
			for (X c : data.all("city"))
				if (c.get("id").equals(req.get("city")) || c.get("name").equals(req.get("city")))
					city = c;
			if (city == null)
				return r.a("ret", "-1");
			s.city = city.get("id");
			r.add(weather(city));
			return r;
		case "isnewest":
			return update(req, r);
		case "getcomments":
			return comments(req, r);
		case "upcomments":
			String text = req.get("text", "").trim();
			if (text.isEmpty() || byId(req.get("msgid")) == null)
				return r.a("ret", "-1");
			X c = new X("comment").a("msgid", req.get("msgid")).a("date", now("yyyy-MM-dd HH:mm")).a("from", "手机网友")
					.a("text", text).a("icon", "u1.png");
			c.stamp = stamp(c.get("date"), counter++);
			for (X o : comments) // after every earlier comment, whatever the clock says of the data's dates
				c.stamp = max(c.stamp, o.stamp + "0");
			comments.add(c);
			return r;
		case "getca":
			r.a("st", hash(data.all("brandca")));
			for (X ca : data.all("brandca")) {
				X x = r.add(new X("ca").a("id", ca.get("id")).a("txt", ca.get("txt")));
				for (X b : ca.kids)
					x.add(new X("item").a("id", b.get("id")).a("type", b.get("type")).a("txt", b.get("txt"))
							.a("icon", IMG + b.get("icon")));
			}
			return r;
		case "getst":
			Page p = page(list("st"), req.get("msgstamp", ""), "", true, PAGE);
			X topics = r.a("msgstamp", p.msgstamp).add(new X("msgs"));
			for (X t : p.items)
				topics.add(new X("msg").a("id", t.get("id")).a("li", IMG + t.get("li")).a("si", IMG + t.get("si"))
						.a("lt", t.get("lt")).a("st", t.get("st")).a("brief", t.get("brief")).a("url", url(t)));
			return r;
		case "getkeywords":
			X words = r.a("stamp", now("yyyy-MM-dd HH:mm:ss")).add(new X("keywords"));
			for (X k : data.all("keyword"))
				words.add(new X("keyword").a("value", k.get("value")).a("newscount", search(k.get("value")).size())
						.a("color", k.get("color")));
			return r;
		case "getkeywordmsg":
			String kw = req.get("keyword", "");
			boolean more = "1".equals(req.get("getmore"));
			Page hits = page(search(kw), "", more ? req.get("hisstamp", "") : "", !more, PAGE);
			X found = r.a("msgstamp", more ? req.get("msgstamp") : hits.msgstamp).a("hisstamp", hits.hisstamp)
					.a("hasmore", hits.more ? "1" : "0").add(new X("msgs"));
			for (X h : hits.items)
				found.add(new X("msg").a("url", url(h)).a("title", h.get("title")).a("date", h.get("date"))
						.a("idate", h.get("date")).a("lo", h.get("lo", "0")).a("id", h.get("id")).a("kw", kw));
			return r;
		case "getlocationmsg":
			return local(req, r);
		case "savelocationsharemsg":
		case "suggest":
			received.add(req);
			return r;
		default:
			return r.a("ret", "-1");
		}
	}

	/** reg and login: session, channels, the default channel's news, columns, weather, headlines, splash. */
	private X login(X req, Session s, X r) {
		imeis.put(req.get("imei", ""), s.id);
		Page p = page(list(defaultTid()), req.get("msgstamp", ""), "", true, PAGE);
		r.a("sessionid", s.id).a("tabid", tabid).a("heartbeatspan", SPAN)
				.a("msgstamp", p.msgstamp).a("hisstamp", p.hisstamp).a("imsgstamp", imsgstamp);
		update(req, r).a("hc", s.columns.isEmpty() ? "0" : "1");
		X at = r.add(new X("at"));
		for (X c : data.all("column"))
			at.add(new X("item").a("id", c.get("id")).a("txt", c.get("name")).a("ds", c.get("desc"))
					.a("io", s.columns.contains(c.get("id")) ? "1" : null).a("ic", IMG + c.get("icon"))
					.a("co", c.get("co")));
		tabs(req, r);
		r.add(msgs(p.items, true));
		r.add(weather(city(s, req.get("cellid", ""))));
		imsgs(req, r);
		X sms = data.first("smsreg");
		if (sms != null && !sms.get("stamp").equals(req.get("smsregsinamblogstamp")))
			r.a("smsregsinamblogstamp", sms.get("stamp")).a("smsnumber", sms.get("number")).a("smscontent", sms.get("content"));
		X img = data.first("loginimg");
		if (img != null && !img.get("stmp").equals(req.get("loginimgstmp")))
			r.add(new X("loginimg").a("url", IMG + img.get("url")).a("stmp", img.get("stmp"))
					.a("from", img.get("from")).a("to", img.get("to")).a("color", img.get("color")));
		return r;
	}

	private X heartbeat(X req, Session s, X r) {
		String tid = req.get("refreshtab", "").isEmpty() ? defaultTid() : req.get("refreshtab");
		Page p = page(list(tid), req.get("msgstamp", ""), "", true, PAGE);
		String ats = req.get("ats", "");
		boolean nc = false;
		for (X m : columnMsgs(s))
			nc |= !ats.isEmpty() && m.stamp.compareTo(ats) > 0;
		r.a("tabid", tabid).a("nextspan", SPAN).a("msgstamp", p.msgstamp)
				.a("imsgstamp", imsgstamp).a("nc", nc ? "1" : "0");
		tabs(req, r);
		r.add(msgs(p.items, true));
		imsgs(req, r);
		return r;
	}

	/** Channel, brand and column lists (tabid 130: all columns the session follows). */
	private X getmsg(X req, Session s, X r) {
		String tabid = req.get("tabid", "");
		boolean getNew = !"0".equals(req.get("isgetnew"));
		Page p = page("130".equals(tabid) ? columnMsgs(s) : list(tabid), req.get("msgstamp", ""),
				req.get("hisstamp", ""), getNew, PAGE);
		r.a("tabid", tabid).a("msgstamp", p.msgstamp).a("hisstamp", p.hisstamp).a("ismore", p.more ? "1" : "0");
		r.add(msgs(p.items, false));
		if (getNew && req.get("isc") == null)
			for (X i : data.all("imsg"))
				if (tabid.equals(i.get("tid")))
					r.add(imsg(i));
		return r;
	}

	/** Sets the columns a session follows: type 2 (first use) sends their news, 1 (settings) the added ones'. */
	private X describe(X req, Session s, X r) {
		Set<String> ids = new LinkedHashSet<String>(Arrays.asList(req.get("ids", "").split(",")));
		ids.remove("");
		Set<String> added = new LinkedHashSet<String>(ids);
		if ("1".equals(req.get("type")))
			added.removeAll(s.columns);
		s.columns = ids;
		Session only = new Session();
		only.columns = added;
		Page p = page(columnMsgs(only), "", "", true, PAGE);
		String his = req.get("hisstamp", "");
		if (his.isEmpty() || !p.hisstamp.isEmpty() && p.hisstamp.compareTo(his) < 0)
			his = p.hisstamp;
		boolean more = false;
		for (X m : columnMsgs(s))
			more |= !his.isEmpty() && m.stamp.compareTo(his) < 0;
		r.a("msgstamp", max(req.get("msgstamp", ""), p.msgstamp)).a("hisstamp", his).a("ismore", more ? "1" : "0");
		r.add(msgs(p.items, false));
		return r;
	}

	private X picnews(X req, X r) {
		List<X> groups = data.all("picnews");
		Collections.sort(groups, NEWEST);
		Page p = page(groups, req.get("msgstamp", ""), req.get("hisstamp", ""), !"0".equals(req.get("isgetnew")), PAGE);
		r.attrs.remove("ret");
		r.a("msgstamp", p.msgstamp).a("hisstamp", p.hisstamp).a("ver", hash(groups));
		for (X g : reversed(p.items)) {
			X item = r.add(new X("item").a("pimg", IMG + g.get("pimg")).a("id", g.get("id")).a("txt", g.get("txt")));
			for (int i = 0; i < g.kids.size(); i++)
				item.add(new X("i").a("url", IMG + g.kids.get(i).get("url")).a("id", g.get("id") + "_" + i)
						.a("txt", g.kids.get(i).get("txt")));
		}
		// PicNewsParser: more remain only with ismore="1"
		return p.more ? r.a("ismore", "1") : r.a("ret", "0");
	}

	/** The newest news flash the session has not had yet. */
	private X kb(Session s, X r) {
		X flash = null;
		for (X m : msgs)
			if ("1".equals(m.get("kb")) && (flash == null || m.stamp.compareTo(flash.stamp) > 0))
				flash = m;
		if (flash == null || flash.get("id").equals(s.kb))
			return r;
		s.kb = flash.get("id");
		X cnt = r.add(cnt(flash).a("tid", flash.get("tid")).a("url", url(flash))), brief = null;
		for (X c : cnt.kids)
			if (brief == null && "2".equals(c.get("type")))
				brief = c;
		if (brief == null)
			cnt.kids.add(1, brief = new X("c").a("type", "2").text(flash.get("brief")));
		brief.a("txt", flash.get("brief"));
		return r;
	}

	private X update(X req, X r) {
		X v = data.first("version");
		String[] mine = v.get("vid").split("\\."), theirs = req.get("vid", "0").split("\\.");
		int diff = 0;
		for (int i = 0; diff == 0 && i < mine.length; i++)
			diff = Integer.parseInt(mine[i]) - (i < theirs.length && theirs[i].matches("\\d+") ? Integer.parseInt(theirs[i]) : 0);
		if (diff > 0)
			r.a("download", APK + v.get("apk")).a("upgradeprompt", v.get("prompt")).a("mu", v.get("mu"));
		return r;
	}

	/** A msg's comments oldest first, the page after msgstamp (CommentActivity appends each page, and after a post
	 * reloads from its last stamp, so the posted comment comes next); msgstamp answers the page's newest. */
	private X comments(X req, X r) {
		List<X> all = new ArrayList<X>(), sel = new ArrayList<X>();
		String after = req.get("msgstamp", "");
		for (X c : comments)
			if (c.get("msgid").equals(req.get("msgid")))
				all.add(c);
		Collections.sort(all, Collections.reverseOrder(NEWEST));
		for (X c : all)
			if (c.stamp.compareTo(after) > 0 && sel.size() <= PAGE)
				sel.add(c);
		boolean more = sel.size() > PAGE;
		if (more)
			sel.remove(PAGE);
		X list = r.a("msgstamp", sel.isEmpty() ? after : sel.get(sel.size() - 1).stamp).a("total", all.size())
				.a("ismore", more ? "1" : "0").add(new X("comments"));
		for (X c : sel)
			list.add(new X("comm").a("from", c.get("from")).a("date", c.get("date")).a("text", c.get("text"))
					.a("icon", IMG + c.get("icon")));
		return r;
	}

	/** Local news nearest first from "lon,lat,mcc,mnc" (or the cell of "cid,lac,mcc,mnc"), paged by rank. */
	private X local(X req, X r) {
		final double[] at = coordinates(req.get("cellid", ""));
		List<X> all = list("90000");
		Collections.sort(all, new Comparator<X>() {
			public int compare(X a, X b) {
				return Double.compare(distance(at, a), distance(at, b));
			}
		});
		String msgstamp = req.get("msgstamp", ""), his = req.get("hisstamp", "");
		List<X> page = new ArrayList<X>();
		int from = 0;
		if ("0".equals(req.get("isgetnew")))
			from = his.matches("\\d+") ? Integer.parseInt(his) : 0;
		if ("90002".equals(req.get("cid")))
			page.addAll(all);
		else if ("1".equals(req.get("isgetnew")) && !msgstamp.isEmpty()) {
			for (X m : all)
				if (m.stamp.compareTo(msgstamp) > 0)
					page.add(m);
		} else {
			page.addAll(all.subList(Math.min(from, all.size()), Math.min(from + LOCAL_PAGE, all.size())));
			his = String.valueOf(from + page.size());
		}
		for (X m : page)
			msgstamp = max(msgstamp, m.stamp);
		X near = all.isEmpty() ? new X("msg") : all.get(0);
		r.a("msgstamp", msgstamp).a("hisstamp", his)
				.a("ismore", his.matches("\\d+") && Integer.parseInt(his) < all.size() ? "1" : "0")
				.a("ci", near.get("city")).a("ad", near.get("ad"));
		X list = r.add(new X("msgs"));
		// the list screens put each page in reverse order, so the farthest of a page goes first
		for (X m : reversed(page))
			list.add(new X("msg").a("id", m.get("id")).a("cid", req.get("cid")).a("url", url(m))
					.a("title", m.get("title")).a("date", m.get("date")).a("idate", m.get("date"))
					.a("coordinate", m.get("coordinate")).a("ce", m.get("ce", "0"))
					.a("cimg", m.get("img") == null ? null : IMG + m.get("img")));
		return r;
	}

	private void tabs(X req, X r) {
		if (tabid.equals(req.get("tabid")))
			return;
		X tab = r.add(new X("tab"));
		for (X c : data.all("channel")) {
			String icon = c.get("icon");
			tab.add(new X("item").a("id", c.get("id")).a("type", c.get("type")).a("txt", c.get("txt"))
					.a("isshow", c.get("isshow")).a("canorder", c.get("canorder"))
					.a("icon", icon.startsWith("hoticon_") ? icon : IMG + icon).a("def", c.get("def")));
		}
	}

	private void imsgs(X req, X r) {
		if (imsgstamp.equals(req.get("imsgstamp")))
			return;
		X imsgs = r.add(new X("imsgs"));
		Map<String, X> tabs = new LinkedHashMap<String, X>();
		for (X i : data.all("imsg")) {
			if (!tabs.containsKey(i.get("tid")))
				tabs.put(i.get("tid"), imsgs.add(new X("tab").a("tid", i.get("tid"))));
			tabs.get(i.get("tid")).add(imsg(i));
		}
	}

	private X imsg(X i) {
		String type = i.get("type");
		String url = "2".equals(type) ? IMG + i.get("img") : i.get("url") != null ? i.get("url") : ARTICLE + i.get("id") + ".html";
		return new X("imsg").a("id", i.get("id")).a("title", i.get("title")).a("url", url)
				.a("img", IMG + i.get("img")).a("type", type).a("lo", "0").a("ce", "1");
	}

	/** A msgs block of meixunlist rows, oldest first; with cache set, the ids are kept for a later preget. */
	private X msgs(List<X> items, boolean cache) {
		X msgs = new X("msgs");
		if (cache && !items.isEmpty()) {
			StringBuilder ids = new StringBuilder();
			for (X m : items)
				ids.append(ids.length() == 0 ? "" : ",").append(m.get("id"));
			String id = "c" + counter++;
			caches.put(id, ids.toString());
			msgs.a("cacheid", id);
		}
		for (X m : reversed(items))
			msgs.add(new X("msg").a("id", m.get("id")).a("tid", m.get("tid")).a("title", m.get("title"))
					.a("brief", m.get("brief")).a("url", url(m)).a("img", m.get("img") == null ? null : IMG + m.get("img"))
					.a("from", m.get("from")).a("date", m.get("date")).a("idate", m.get("date"))
					.a("lo", m.get("lo", "0")).a("ce", m.get("ce", "0")).a("top", m.get("top")));
		return msgs;
	}

	/** An article: title, source, time, then its own body nodes (or picture and brief), then related links. */
	private X cnt(X m) {
		X cnt = new X("cnt").a("id", m.get("id")).a("lo", m.get("lo", "0")).a("ce", m.get("ce", "0"));
		cnt.add(new X("c").a("type", "1").text(m.get("title")));
		if (m.get("from") != null)
			cnt.add(new X("c").a("type", "4").text(m.get("from")));
		cnt.add(new X("c").a("type", "5").text(m.get("date")));
		if (m.kids.isEmpty()) {
			if (m.get("img") != null)
				cnt.add(new X("c").a("type", "3").a("lp", IMG + m.get("img")).a("sp", IMG + m.get("img")));
			cnt.add(new X("c").a("type", "2").text(m.get("brief")));
		}
		boolean related = false;
		for (X k : m.kids) {
			related |= "g".equals(k.name);
			cnt.add(node(k));
		}
		if (!related) {
			List<X> same = list(m.get("tid"));
			X g = new X("g").a("txt", "相关新闻");
			for (X o : same)
				if (o != m && g.kids.size() < 3)
					g.add(new X("c").a("type", "6").a("ltp", "3").a("lid", o.get("id")).a("lurl", url(o)).text(o.get("title")));
			if (!g.kids.isEmpty())
				cnt.add(g);
		}
		return cnt;
	}

	/** A body node of the data, type first (the parsers make a related link when they read type="6"). */
	private X node(X k) {
		X n = new X(k.name).a("type", k.get("type")).text(k.text);
		for (Map.Entry<String, String> e : k.attrs.entrySet())
			if (!"type".equals(e.getKey()))
				n.a(e.getKey(), e.getKey().matches("lp|sp") ? IMG + e.getValue() : e.getValue());
		X linked = "6".equals(k.get("type")) ? byId(k.get("lid")) : null;
		if (linked != null)
			n.a("lurl", url(linked));
		for (X c : k.kids)
			n.add(node(c));
		return n;
	}

	private X weather(X city) {
		X w = new X("weather");
		Calendar day = Calendar.getInstance();
		String hour = now("HH") + ":00";
		for (X d : city.kids) {
			String week = new SimpleDateFormat("EEE", java.util.Locale.CHINA).format(day.getTime());
			w.add(new X("w").a("time", week + " " + hour).a("date", new SimpleDateFormat("M月d日").format(day.getTime()))
					.a("city", city.get("name")).a("icon", d.get("icon")).a("desc", d.get("desc"))
					.a("degree", d.get("degree")).a("wind", d.get("wind")).a("radiation", city.get("radiation"))
					.a("cleancard", city.get("cleancard")).a("clothe", city.get("clothe")).a("gm", city.get("gm"))
					.a("citycode", city.get("id")).a("day", week));
			day.add(Calendar.DATE, 1);
		}
		return w;
	}

	/** The session's city, else the one nearest to the sent coordinates, else the first. */
	private X city(Session s, String cellid) {
		double[] at = coordinates(cellid);
		X best = null;
		for (X c : data.all("city")) {
			if (c.get("id").equals(s.city))
				return c;
			if (at != HOME && (best == null || distance(at, c) < distance(at, best)))
				best = c;
		}
		best = best == null ? data.first("city") : best;
		s.city = best.get("id");
		return best;
	}

	static class Page {
		List<X> items;
		String msgstamp, hisstamp;
		boolean more;
	}

	/**
	 * A page of a list (newest first): with getNew the items after msgstamp (the newest page when it is empty),
	 * else the items before hisstamp.
	 */
	static Page page(List<X> all, String msgstamp, String hisstamp, boolean getNew, int size) {
		List<X> sel = new ArrayList<X>();
		for (X m : all)
			if (getNew ? msgstamp.isEmpty() || m.stamp.compareTo(msgstamp) > 0
					: hisstamp.isEmpty() || m.stamp.compareTo(hisstamp) < 0)
				sel.add(m);
		if (sel.size() > size)
			sel = getNew && !msgstamp.isEmpty() ? sel.subList(sel.size() - size, sel.size()) : sel.subList(0, size);
		Page p = new Page();
		p.items = sel;
		p.msgstamp = sel.isEmpty() ? msgstamp : max(msgstamp, sel.get(0).stamp);
		p.hisstamp = sel.isEmpty() || getNew && !msgstamp.isEmpty() && !hisstamp.isEmpty() ? hisstamp
				: sel.get(sel.size() - 1).stamp;
		for (X m : all)
			p.more |= !p.hisstamp.isEmpty() && m.stamp.compareTo(p.hisstamp) < 0;
		return p;
	}

	static final Comparator<X> NEWEST = new Comparator<X>() {
		public int compare(X a, X b) {
			return b.stamp.compareTo(a.stamp);
		}
	};

	/** The msgs of a list id, newest first. */
	List<X> list(String tid) {
		List<X> l = new ArrayList<X>();
		for (X m : msgs)
			if (m.get("tid").equals(tid))
				l.add(m);
		Collections.sort(l, NEWEST);
		return l;
	}

	private List<X> columnMsgs(Session s) {
		List<X> l = new ArrayList<X>();
		for (String c : s.columns)
			l.addAll(list(c));
		Collections.sort(l, NEWEST);
		return l;
	}

	private List<X> search(String word) {
		List<X> l = new ArrayList<X>();
		for (X m : msgs)
			if (!word.isEmpty() && m.get("title").contains(word))
				l.add(m);
		Collections.sort(l, NEWEST);
		return l;
	}

	private X byId(String id) {
		for (X m : msgs)
			if (m.get("id").equals(id))
				return m;
		return null;
	}

	private String defaultTid() {
		for (X c : data.all("channel"))
			if ("1".equals(c.get("def")))
				return c.get("id");
		return data.first("channel").get("id");
	}

	private Session session(String id) {
		Session s = id == null ? null : sessions.get(id);
		if (s == null) {
			s = new Session();
			s.id = id != null && !id.isEmpty() ? id : Long.toHexString(System.nanoTime()) + counter++;
			sessions.put(s.id, s);
		}
		return s;
	}

	static List<X> reversed(List<X> items) {
		List<X> l = new ArrayList<X>(items);
		Collections.reverse(l);
		return l;
	}

	static String url(X m) {
		return ARTICLE + m.get("id") + ".html";
	}

	/** "lon,lat,mcc,mnc" gives its coordinates, "cid,lac,mcc,mnc" those of a cell that NetworkLocation knows;
	 * an unknown cell, 0,0 or anything else gives HOME. */
	static double[] coordinates(String cellid) {
		String[] p = cellid.split(",");
		Object[] cell = p.length == 4 ? NetworkLocation.cell(p[2], p[3], p[1], p[0]) : null;
		if (cell != null)
			return new double[] { (Double) cell[2], (Double) cell[1] };
		try {
			double lon = Double.parseDouble(p[0]), lat = Double.parseDouble(p[1]);
			return p[0].contains(".") && (lon != 0 || lat != 0) ? new double[] { lon, lat } : HOME;
		} catch (RuntimeException e) {
			return HOME;
		}
	}

	static double distance(double[] at, X x) {
		String[] c = x.get("coordinate", x.get("lon") + "," + x.get("lat")).split(",");
		double dx = (Double.parseDouble(c[0]) - at[0]) * Math.cos(Math.toRadians(at[1])), dy = Double.parseDouble(c[1]) - at[1];
		return dx * dx + dy * dy;
	}

	static String stamp(String date, int index) {
		return (date == null ? "" : date.replaceAll("\\D", "")) + String.format("%04d", index);
	}

	static String max(String a, String b) {
		return a.compareTo(b) >= 0 ? a : b;
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static String hash(List<X> records) {
		return Integer.toHexString(records.toString().hashCode());
	}

	/** A small XML element: data records, requests and answers. */
	static class X {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<X> kids = new ArrayList<X>();
		String text = "", stamp = "";

		X(String name) {
			this.name = name;
		}

		/** Sets an attribute; a null value leaves it out. */
		X a(String key, Object value) {
			if (value == null)
				attrs.remove(key);
			else
				attrs.put(key, String.valueOf(value));
			return this;
		}

		X text(String t) {
			text = t == null ? "" : t;
			return this;
		}

		/** Adds a child and returns it. */
		X add(X kid) {
			kids.add(kid);
			return kid;
		}

		String get(String key) {
			return attrs.get(key);
		}

		String get(String key, String def) {
			return attrs.containsKey(key) ? attrs.get(key) : def;
		}

		List<X> all(String name) {
			List<X> l = new ArrayList<X>();
			for (X k : kids)
				if (k.name.equals(name))
					l.add(k);
			return l;
		}

		X first(String name) {
			List<X> l = all(name);
			return l.isEmpty() ? null : l.get(0);
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> e : attrs.entrySet())
				sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			if (kids.isEmpty() && text.isEmpty())
				return sb.append("/>").toString();
			sb.append('>').append(escape(text));
			for (X k : kids)
				sb.append(k);
			return sb.append("</").append(name).append('>').toString();
		}

		static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		static X parse(InputStream in) {
			final List<X> stack = new ArrayList<X>();
			final X root = new X("");
			stack.add(root);
			try {
				SAXParserFactory.newDefaultInstance().newSAXParser().parse(new InputSource(in), new DefaultHandler() {
					public void startElement(String uri, String local, String qName, Attributes atts) {
						X x = new X(qName);
						for (int i = 0; i < atts.getLength(); i++)
							x.a(atts.getQName(i), atts.getValue(i));
						stack.get(stack.size() - 1).kids.add(x);
						stack.add(x);
					}

					public void endElement(String uri, String local, String qName) {
						X x = stack.remove(stack.size() - 1);
						x.text = x.text.trim();
					}

					public void characters(char[] ch, int start, int length) {
						X x = stack.get(stack.size() - 1);
						x.text += new String(ch, start, length);
					}
				});
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			return root.kids.get(0);
		}
	}

	/** Images and the update package: the files under stubs/img/ and stubs/apk/. */
	public static class Files implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			InputStream in = path.contains("..") ? null : Files.class.getResourceAsStream("/stubs" + path);
			if (in == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] bytes = in.readAllBytes();
				ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
			}
			ex.close();
		}
	}
}
