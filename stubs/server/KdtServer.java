// Local replacement of the app's web service: a small working server (JDK HttpServer on 127.0.0.1)
// that keeps accounts, couriers, orders, parcels and the rest in memory, seeded from /server/seed.txt.
// It answers the app's XML requests (every REQUESTTYPE of the protocol) at /userxml.action and the
// tracking query /query?type=&postid= with JSON built from the same parcels, and courier pictures at /img/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class KdtServer {
    private static final String[] COURIER = {"COMPANYNAME", "DISTANCE", "ATT", "COURIERCODE", "IMG", "COURIERNAME",
            "TELEPHONE", "SENDAREA", "SITECODE", "SITENAME", "TYPE", "ORDERFLAG"};
    private static final String[] NEARBY = {"COMPANYNAME", "DISTANCE", "ATT", "COURIERCODE", "IMG", "COURIERNAME",
            "TELEPHONE", "SENDAREA", "SITECODE", "SITENAME", "TYPE", "ORDERFLAG", "COMPANYCODE", "AVESTART", "AVELEAVE", "KEYWORD"};
    private static final String[] ADDRESS = {"CODE", "NAME", "TEL", "ADDRESS", "PROVINCECODE", "CITYCODE", "AREACODE", "TYPE"};
    private static final String[] DETAIL = {"COURIERCODE", "BARCODE", "COURIERNAME", "COMPANY", "COURIERTEL", "REMARK", "TYPE",
            "CODE", "DATE", "STATUS", "CANCEL", "AADDRESS", "RPROVINCECODE", "RCITYCODE", "RAREACODE", "ANAME", "ATEL",
            "PROVINCECODE", "CITYCODE", "AREACODE", "SADDRESS", "SNAME", "STEL", "SEARCHCODE", "COMPANYCODE", "EDITSTATUS",
            "REVIEWTIME", "START", "LEAVE", "CONTENT"};
    private static final String[] MAP_ORDER = {"ORDERCODE", "ORDERTIME", "SENDADDRESS", "RESPONSETIME", "ORDERSTATUS", "CANCEL",
            "APPRAISESTAR", "APPRAISECONTENT", "COURIERNAME", "COURIERTEL", "COMPANYNAME", "EXPRESSCODE", "NEARBYCOURIERS",
            "URGENFLAG", "SENDTEL", "EXCCOMPANYCODE", "EXCCOMPANYNAME", "SEARCHCODE"};

    /** Field names of each record kind, from the "@" lines of the seed. */
    private final Map<String, String[]> fields = new HashMap<>();
    /** All records by kind: the seeded ones plus H history, N map orders, Y one-key orders and logs G, Q, X, Z. */
    private final Map<String, List<Rec>> db = new HashMap<>();
    private final Map<String, Rec> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), sms = new HashMap<>();
    private final Random random = new Random();
    private long seq = 150600000;
    private HttpServer http;

    public static KdtServer start(int port) {
        KdtServer s = new KdtServer();
        try {
            s.load();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/userxml.action", s::serve);
        s.http.createContext("/query", s::query);
        s.http.createContext("/img/", s::picture);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String serverUrl() {
        return kuaidiUrl() + "/userxml.action";
    }

    public String kuaidiUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code "sent" by SMS to that phone, or null. */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    /** The courier side, which has no client here: the nearest courier takes the map order. */
    public synchronized void respond(String code) {
        Rec n = mapOrder(code);
        Rec k = t("K").stream().filter(c -> c.g("TYPE").equals("A"))
                .min(Comparator.comparingDouble(c -> distance(c, n.d("LNG"), n.d("LAT")))).get();
        n.set("ORDERSTATUS", "已响应", "CANCEL", "0", "RESPONSETIME", now(), "COURIERNAME", k.g("NAME"),
                "COURIERTEL", k.g("TELEPHONE"), "COMPANYNAME", name(company(k.g("COMPANYCODE"))));
    }

    /** A copy of the records of a kind (e.g. G logs, L favourites, O orders, Z pickup requests). */
    public synchronized List<Map<String, String>> records(String kind) {
        return new ArrayList<>(t(kind));
    }

    public static void main(String[] args) {
        KdtServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("kdt.server=" + s.serverUrl());
        System.out.println("kdt.kuaidi=" + s.kuaidiUrl());
    }

    private void load() throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                KdtServer.class.getResourceAsStream("/server/seed.txt"), UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] v = line.split("\\|", -1);
                if (v[0].startsWith("@")) {
                    fields.put(v[0].substring(1), Arrays.copyOfRange(v, 1, v.length));
                } else {
                    Rec m = add(v[0]);
                    for (int i = 1; i < v.length; i++) m.put(fields.get(v[0])[i - 1], v[i]);
                }
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String reply;
        try {
            // Every leaf element (REQUESTTYPE, TOKEN and the BUSSINESS fields) becomes one request field.
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagName("*");
            Rec q = new Rec();
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                if (e.getElementsByTagName("*").getLength() == 0) q.put(e.getTagName(), e.getTextContent());
            }
            reply = reply(q);
        } catch (Exception e) {
            reply = new Xml().done(49, "请求格式错误");
        }
        send(ex, "text/xml; charset=UTF-8", reply);
    }

    private synchronized String reply(Rec q) {
        Xml x = new Xml();
        try {
            switch (q.n("REQUESTTYPE")) {
                case 1 -> login(q, x);
                case 2 -> x.fields(t("V").get(0), "VERSION", "DESC", "DATE", "URL");
                case 3 -> t("C").forEach(c -> x.item(c, "CODE", "NAME", "IMG", "TEL", "COMPANYCODE", "ORDERINDEX"));
                case 4 -> { }
                case 5, 12, 28 -> log("G", q);
                case 6 -> sendCode(q);
                case 7 -> {
                    checkCode(q.g("PHONE"), "F", q.g("CODE"));
                    one("U", "PHONE", q.g("PHONE")).put("PASSWORD", q.g("NEWPASSWORD"));
                }
                case 8 -> changePassword(q);
                case 9 -> auth(q).copy(q, "NICKNAME", "SEX", "NAME", "PROVINCECODE", "CITYCODE", "AREACODE", "ADDRESS");
                case 10 -> {
                    if (q.g("CONTENT").isBlank()) throw fail("请填写反馈内容");
                    log("Q", q);
                }
                case 11 -> {
                    checkCode(q.g("PHONE"), "M", q.g("CODE"));
                    log("X", q);
                }
                case 13 -> messages(q, x);
                case 14 -> all("A", "USERID", uid(q)).forEach(a -> x.item(a, ADDRESS));
                case 15 -> x.e("CODE", add("A", "USERID", uid(q)).copy(q, ADDRESS).set("CODE", id()).g("CODE"));
                case 16 -> address(q).copy(q, ADDRESS);
                case 17 -> t("A").remove(address(q));
                case 18, 19, 20 -> nearby(q, x);
                case 21 -> keyword(q, x);
                case 22 -> site(q, x);
                case 23 -> all("K", "ID", q.g("COURIERCODE")).forEach(k -> x.item(view(k, user(q), Double.NaN), COURIER));
                case 24 -> {
                    Rec u = auth(q);
                    all("L", "USERID", u.g("USERID")).forEach(l -> x.item(view(courier(l.g("ID")), u, Double.NaN), COURIER));
                }
                case 25 -> follow(q);
                case 26 -> t("L").removeAll(all("L", "USERID", uid(q), "ID", q.g("COURIERCODE")));
                case 27 -> addCourier(q, x);
                case 29 -> comments(q, x);
                case 30 -> x.e("SENDAREA", courier(q.g(q.g("COURIERCODE").isEmpty() ? "SITECODE" : "COURIERCODE")).g("SENDAREA"));
                case 31 -> siteCompanies(q, x);
                case 32 -> price(q, x);
                case 33 -> takeOrder(q, x);
                case 34 -> {
                    Rec o = new Rec(q).set("ORDERCODE", id(), "DATE", now(), "STATUS", "1");
                    t("Y").add(o);
                    x.e("ORDERCODE", o.g("ORDERCODE"));
                }
                case 35 -> orders(q, x);
                case 36 -> x.fields(orderView(order(q)), DETAIL);
                case 37 -> cancel(q);
                case 38 -> waybill(q);
                case 39, 40 -> comment(q);
                case 41 -> submitMapOrder(q, x);
                case 42 -> mapOrders(q, x);
                case 43 -> notifyCourier(q);
                case 44 -> mapOrder(q.g("ORDERCODE")).set("APPRAISESTAR", q.g("STAR"), "APPRAISECONTENT", q.g("CONTENT"));
                case 45 -> x.e("STATUS", one("R", "PROMO", q.g("PROMO")) != null ? "Y" : "N");
                case 46 -> t("F").forEach(f -> x.item(f, "NAME", "CONTENT", "SAME", "INTER"));
                case 47 -> page(newest(all("H", "USERID", uid(q)), "TIME"), q.n("PAGE"), 10)
                        .forEach(h -> x.item(h, "COMPANYNAME", "EXPRESSCODE", "TIME", "SEARCHCODE", "COMPANYCODE"));
                case 48 -> track(q, x);
                case 49 -> {
                    checkCode(q.g("PHONE"), "R", q.g("CODE"));
                    if (one("U", "PHONE", q.g("PHONE")) != null) throw fail("该手机号已注册");
                    add("U", "USERID", id(), "PHONE", q.g("PHONE"), "PASSWORD", q.g("PASSWORD"));
                }
                case 50 -> {
                    Rec u = auth(q);
                    checkCode(q.g("PHONE"), "R", q.g("CODE"));
                    u.put("PHONE", q.g("PHONE"));
                }
                case 85 -> {
                    Rec u = user(q);
                    if (u != null) remember(u, q.g("SEARCHCODE"), q.g("COMPANYCODE"), q.g("BARCODE"));
                }
                default -> throw fail("未知的请求类型");
            }
            return x.done(99, "成功");
        } catch (Fail f) {
            return new Xml().done(f.state, f.getMessage());
        } catch (RuntimeException e) {
            System.err.println("KdtServer: " + e);
            return new Xml().done(49, "请求参数有误");
        }
    }

    private void login(Rec q, Xml x) {
        Rec u;
        if (q.g("FROM").equals("Q")) {
            if (q.g("QQTOKEN").isEmpty()) throw fail("QQ授权失败");
            u = one("U", "QQTOKEN", q.g("QQTOKEN"));
            if (u == null) u = add("U", "USERID", id(), "NICKNAME", "QQ用户", "QQTOKEN", q.g("QQTOKEN"));
        } else {
            u = q.g("PHONE").isEmpty() ? null : one("U", "PHONE", q.g("PHONE"));
            if (u == null) throw fail("该账号不存在");
            if (!u.g("PASSWORD").equals(q.g("PASSWORD"))) throw fail("账号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        x.e("TOKEN", token).fields(u, "USERID", "PHONE", "NICKNAME", "NAME", "SEX", "PROVINCECODE", "CITYCODE", "AREACODE", "ADDRESS");
    }

    /** Makes a 6-digit code for phone and type (F, M, B or R), keeps it and "sends" it. */
    private void sendCode(Rec q) {
        String phone = q.g("PHONE"), type = q.g("TYPE");
        boolean known = !phone.isEmpty() && one("U", "PHONE", phone) != null;
        if (type.equals("F") && !known) throw fail("该账号不存在");
        if (type.equals("R") && known) throw fail("该手机号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, code);
        sms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private void checkCode(String phone, String type, String code) {
        if (code.isEmpty()) throw fail("请输入短信验证码");
        if (!code.equals(codes.get(phone + "/" + type))) throw fail("验证码错误");
    }

    private void changePassword(Rec q) {
        Rec u = auth(q);
        if (!u.g("PASSWORD").equals(q.g("PASSWORD"))) throw fail("原密码错误");
        u.put("PASSWORD", q.g("NEWPASSWORD"));
    }

    private void messages(Rec q, Xml x) {
        for (Rec m : page(newest(all("M", "USERID", uid(q)), "TIME"), q.n("PAGE"), q.n("COUNT")))
            x.item(m, "ID", "TIME", "CONTENT");
    }

    private Rec address(Rec q) {
        Rec a = one("A", "USERID", uid(q), "CODE", q.g("CODE"));
        if (a == null) throw fail("地址不存在");
        return a;
    }

    /** Couriers and sites within 5 km, nearest first. */
    private void nearby(Rec q, Xml x) {
        double lon = q.d("LON"), lat = q.d("LAT");
        List<Rec> l = new ArrayList<>();
        for (Rec k : t("K")) {
            double d = distance(k, lon, lat);
            if (d <= 5000) l.add(view(k, user(q), d));
        }
        l.sort(Comparator.comparingLong(v -> Long.parseLong(v.g("DISTANCE"))));
        l.forEach(v -> x.item(v, NEARBY));
    }

    private void keyword(Rec q, Xml x) {
        String city = q.g("CITYCODE"), prefix = city.substring(0, Math.min(4, city.length()));
        for (Rec k : t("K")) {
            Rec v = view(k, user(q), Double.NaN);
            String text = v.g("COURIERNAME") + "\n" + v.g("COMPANYNAME") + "\n" + v.g("SITENAME") + "\n" + v.g("SENDAREA");
            if (!k.g("AREACODE").isEmpty() && k.g("AREACODE").startsWith(prefix) && text.contains(q.g("KEYWORD")))
                x.item(v, COURIER);
        }
    }

    private void site(Rec q, Xml x) {
        Rec c = company(q.g("COMPANYCODE"));
        for (Rec k : all("K", "AREACODE", q.g("AREACODE")))
            if (q.g("COMPANYCODE").isEmpty() || c != null && c == company(k.g("COMPANYCODE")))
                x.item(view(k, user(q), Double.NaN), COURIER);
    }

    /** A courier or site as the app lists it, seen by user u (null: nobody) at distance d (NaN: unknown). */
    private Rec view(Rec k, Rec u, double d) {
        boolean site = k.g("TYPE").equals("S");
        Rec fav = u == null ? null : one("L", "USERID", u.g("USERID"), "ID", k.g("ID"));
        long[] ave = averages(k.g("ID"));
        return new Rec(k).set("COMPANYNAME", name(company(k.g("COMPANYCODE"))),
                "DISTANCE", Double.isNaN(d) ? "" : Long.toString(Math.round(d)), "ATT", fav == null ? "0" : fav.g("ATT"),
                "IMG", k.g("IMG").isEmpty() ? "" : kuaidiUrl() + k.g("IMG"),
                "COURIERCODE", site ? "" : k.g("ID"), "COURIERNAME", site ? "" : k.g("NAME"),
                "SITENAME", name(one("K", "ID", k.g("SITECODE"))), "AVESTART", "" + ave[0], "AVELEAVE", "" + ave[1],
                "KEYWORD", name(one("D", "AREACODE", k.g("AREACODE"))));
    }

    /** Rounded average efficiency and attitude stars of a courier's comments, 5 without any. */
    private long[] averages(String courier) {
        List<Rec> l = all("W", "COURIERCODE", courier);
        double s = 0, v = 0;
        for (Rec w : l) {
            s += w.d("START");
            v += w.d("LEAVE");
        }
        return l.isEmpty() ? new long[] {5, 5}
                : new long[] {Math.max(1, Math.round(s / l.size())), Math.max(1, Math.round(v / l.size()))};
    }

    private void follow(Rec q) {
        String user = uid(q), id = courier(q.g("COURIERCODE")).g("ID");
        t("L").removeAll(all("L", "USERID", user, "ID", id));
        add("L", "USERID", user, "ID", id, "ATT", q.g("ATTTYPE").equals("2") ? "2" : "1");
    }

    private void addCourier(Rec q, Xml x) {
        String user = uid(q), id = id();
        Rec c = company(q.g("COMPANYCODE"));
        add("K", "TYPE", "A", "ID", id, "NAME", q.g("COURIERNAME"), "TELEPHONE", q.g("TELEPHONE"), "ORDERFLAG", "N",
                "COMPANYCODE", c == null ? q.g("COMPANYCODE") : c.g("COMPANYCODE"));
        add("L", "USERID", user, "ID", id, "ATT", "1");
        x.e("COURIERCODE", id);
    }

    private void comments(Rec q, Xml x) {
        String id = q.g("COURIERCODE");
        List<Rec> l = newest(all("W", "COURIERCODE", id), "DATE");
        long[] ave = averages(id);
        x.e("AVESTART", ave[0]).e("AVELEAVE", ave[1]).e("COUNT", l.size());
        for (Rec w : page(l, q.n("PAGE"), q.n("LIMIT"))) {
            Rec u = one("U", "USERID", w.g("USERCODE"));
            x.item(new Rec(w).set("NICKNAME", u == null ? "" : u.g("NICKNAME")),
                    "USERCODE", "ORDERCODE", "TYPE", "NICKNAME", "DATE", "START", "LEAVE", "CONTENT");
        }
    }

    private void siteCompanies(Rec q, Xml x) {
        String area = q.g("AREACODE");
        for (Rec c : t("C"))
            if (area.isEmpty() || all("K", "AREACODE", area).stream().anyMatch(k -> company(k.g("COMPANYCODE")) == c))
                x.item(c, "CODE", "NAME", "IMG", "TEL", "ORDERINDEX");
    }

    /** Price quote: 10 yuan, plus 2 per started km over 3 km and 2 per started kg over 1 kg. */
    private void price(Rec q, Xml x) {
        Rec a = district(q.g("AADDRESS")), s = district(q.g("SADDRESS"));
        if (a == null || s == null) throw fail("无法识别地址");
        double m = distance(a, s.d("LON"), s.d("LAT"));
        long price = 10 + 2 * (long) Math.ceil(Math.max(0, m / 1000 - 3)) + 2 * (long) Math.ceil(Math.max(0, q.d("WEIGHT") - 1));
        x.e("DISTANCE", Math.round(m)).e("PRICE", price);
    }

    private Rec district(String address) {
        for (Rec d : t("D")) if (address.startsWith(d.g("NAME"))) return d;
        return null;
    }

    private void takeOrder(Rec q, Xml x) {
        Rec u = user(q);
        if (u == null || !q.g("STEL").equals(u.g("PHONE"))) checkCode(q.g("STEL"), "B", q.g("CODE"));
        Rec o = add("O", "CODE", id(), "USERID", u == null ? "" : u.g("USERID"), "DATE", now(), "STATUS", "1", "CANCEL", "1")
                .copy(q, "ANAME", "ATEL", "RPROVINCECODE", "RCITYCODE", "RAREACODE", "AADDRESS", "TYPE", "REMARK", "SNAME",
                        "STEL", "PROVINCECODE", "CITYCODE", "AREACODE", "SADDRESS", "COURIERCODE", "WEIGHT", "URGENT", "MONEY");
        x.e("ORDERCODE", o.g("CODE"));
    }

    private void orders(Rec q, Xml x) {
        List<Rec> l = newest(all("O", "USERID", uid(q)), "DATE");
        x.e("COUNT", l.size()).e("SEARCHTIME", now());
        for (Rec o : page(l, q.n("PAGE"), q.n("NUM")))
            x.item(orderView(o), "CODE", "DATE", "SADDRESS", "ANAME", "STATUS", "CANCEL", "COURIERNAME", "COMPANYNAME", "BARCODE");
    }

    private Rec order(Rec q) {
        Rec o = one("O", "USERID", uid(q), "CODE", q.g("ORDERCODE"));
        if (o == null) throw fail("订单不存在");
        return o;
    }

    /** An order with its courier, company and comment filled in. */
    private Rec orderView(Rec o) {
        Rec k = one("K", "ID", o.g("COURIERCODE")), c = company(o.g("COMPANYCODE")), w = one("W", "ORDERCODE", o.g("CODE"));
        if (c == null && k != null) c = company(k.g("COMPANYCODE"));
        Rec v = new Rec(o).set("COURIERNAME", k == null ? "" : k.g("NAME"), "COURIERTEL", k == null ? "" : k.g("TELEPHONE"),
                "COMPANY", name(c), "COMPANYNAME", name(c), "EDITSTATUS", o.g("CANCEL").equals("5") ? "" : w == null ? "S" : "Y");
        if (c != null) v.set("SEARCHCODE", c.g("CODE"), "COMPANYCODE", c.g("COMPANYCODE"));
        if (w != null) v.set("REVIEWTIME", w.g("DATE")).copy(w, "START", "LEAVE", "CONTENT");
        return v;
    }

    private void cancel(Rec q) {
        Rec o = one("O", "USERID", uid(q), "CODE", q.g("ORDERCODE"));
        if (o != null) o.put("CANCEL", "5");
        else mapOrder(q.g("ORDERCODE")).set("ORDERSTATUS", "已取消", "CANCEL", "0");
    }

    private void waybill(Rec q) {
        Rec c = company(q.g("COMPANYCODE")), o = one("O", "CODE", q.g("ORDERCODE"));
        if (o != null) {
            o.put("BARCODE", q.g("BARCODE"));
            if (c != null) o.put("COMPANYCODE", c.g("COMPANYCODE"));
        } else {
            Rec n = mapOrder(q.g("ORDERCODE")).set("EXPRESSCODE", q.g("BARCODE"));
            if (c != null) n.set("EXCCOMPANYCODE", c.g("COMPANYCODE"), "EXCCOMPANYNAME", c.g("NAME"), "SEARCHCODE", c.g("CODE"));
        }
    }

    /** Adds or replaces the comment of an order, which is also a comment of its courier. */
    private void comment(Rec q) {
        Rec o = order(q), w = one("W", "ORDERCODE", o.g("CODE"));
        if (w == null) w = add("W", "ORDERCODE", o.g("CODE"));
        w.set("COURIERCODE", o.g("COURIERCODE"), "USERCODE", o.g("USERID"), "TYPE", o.g("TYPE"), "DATE", now())
                .copy(q, "START", "LEAVE", "CONTENT");
    }

    private void submitMapOrder(Rec q, Xml x) {
        checkCode(q.g("TEL"), "B", q.g("CODE"));
        double lon = q.d("LNG"), lat = q.d("LAT");
        long nums = t("K").stream().filter(k -> k.g("TYPE").equals("A") && distance(k, lon, lat) <= 3000).count();
        int before = all("N", "ORDERSTATUS", "已提交").size();
        Rec p = one("R", "PROMO", q.g("PROMO"));
        Rec n = add("N", "ORDERCODE", id(), "ORDERTIME", now(), "SENDADDRESS", q.g("TITLE"), "ORDERSTATUS", "已提交",
                "CANCEL", "1", "NEARBYCOURIERS", "" + nums, "URGENFLAG", q.g("EXCTYPE"), "SENDTEL", q.g("TEL"))
                .copy(q, "LNG", "LAT", "COST", "PROMO");
        x.e("ORDERCODE", n.g("ORDERCODE")).e("NUMS", nums).e("PROMOTIONS", p == null ? "" : p.g("TEXT")).e("BEFORENUMS", before);
    }

    private void mapOrders(Rec q, Xml x) {
        List<String> codes = Arrays.stream(q.g("ORDERS").split(",")).map(String::trim).filter(c -> !c.isEmpty()).toList();
        List<Rec> l = new ArrayList<>();
        for (String c : codes) l.addAll(all("N", "ORDERCODE", c));
        // COUNT is the total the phone placed (orders from the same phones), which the app pages by.
        x.e("COUNT", t("N").stream().filter(n -> l.stream().anyMatch(o -> o.g("SENDTEL").equals(n.g("SENDTEL")))).count())
                .e("SEARCHTIME", now());
        l.forEach(n -> x.item(n, MAP_ORDER));
    }

    private Rec mapOrder(String code) {
        Rec n = one("N", "ORDERCODE", code);
        if (n == null) throw fail("订单不存在");
        return n;
    }

    /** Passes a pickup request to a courier; SAVEFLAG "Y" keeps the sender as the user's default. */
    private void notifyCourier(Rec q) {
        Rec u = auth(q);
        courier(q.g("COURIERCODE"));
        log("Z", q);
        if (q.g("SAVEFLAG").equals("Y")) u.copy(q, "NAME", "PROVINCECODE", "CITYCODE", "AREACODE", "ADDRESS");
    }

    private void track(Rec q, Xml x) {
        List<Rec> l = events(q.g("SEARCHCODE"), q.g("EXPRESSCODE"));
        if (l.isEmpty()) throw fail("暂无结果");
        Rec u = user(q);
        if (u != null) remember(u, q.g("SEARCHCODE"), q.g("COMPANYCODE"), q.g("EXPRESSCODE"));
        for (Rec e : l) x.item(new Rec(e).set("TIME", e.g("TIME").substring(0, 16)), "TIME", "CONTEXT");
    }

    private List<Rec> events(String code, String number) {
        return newest(all("P", "SEARCHCODE", code, "EXPRESSCODE", number), "TIME");
    }

    /** Puts a waybill query at the top of the user's query history. */
    private void remember(Rec u, String code, String companyCode, String number) {
        t("H").removeAll(all("H", "USERID", u.g("USERID"), "SEARCHCODE", code, "EXPRESSCODE", number));
        Rec c = company(code);
        add("H", "USERID", u.g("USERID"), "SEARCHCODE", code, "EXPRESSCODE", number, "TIME", now(), "COMPANYNAME", name(c),
                "COMPANYCODE", companyCode.isEmpty() && c != null ? c.g("COMPANYCODE") : companyCode);
    }

    /** The tracking query: JSON of the parcel's events, newest first. */
    private void query(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String s = Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        String type = p.getOrDefault("type", "");
        StringBuilder b = new StringBuilder();
        synchronized (this) {
            Rec c = one("C", "QUERYTYPE", type);
            for (Rec e : events(c == null ? type : c.g("CODE"), p.getOrDefault("postid", "")))
                b.append(b.length() == 0 ? "" : ",").append("{\"time\":").append(json(e.g("TIME")))
                        .append(",\"context\":").append(json(e.g("CONTEXT"))).append('}');
        }
        send(ex, "application/json; charset=UTF-8", b.length() == 0
                ? "{\"message\":\"单号不存在或者已经过期\",\"status\":\"201\",\"data\":null}"
                : "{\"message\":\"ok\",\"status\":\"200\",\"data\":[" + b + "]}");
    }

    /** A courier's picture: the file of that name under /server/img/, or 404. */
    private void picture(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(5).replace("/", "");
        byte[] b;
        try (java.io.InputStream in = KdtServer.class.getResourceAsStream("/server/img/" + name)) {
            b = in == null ? null : in.readAllBytes();
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            if (b != null) o.write(b);
        }
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    // ---- data helpers

    private List<Rec> t(String kind) {
        return db.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The records of a kind whose fields equal the given name/value pairs. */
    private List<Rec> all(String kind, String... kv) {
        List<Rec> l = new ArrayList<>(t(kind));
        for (int i = 0; i < kv.length; i += 2) {
            String k = kv[i], v = kv[i + 1];
            l.removeIf(r -> !v.equals(r.g(k)));
        }
        return l;
    }

    private Rec one(String kind, String... kv) {
        List<Rec> l = all(kind, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds a record holding every field of its kind, empty unless given. */
    private Rec add(String kind, String... kv) {
        Rec r = new Rec();
        for (String f : fields.getOrDefault(kind, new String[0])) r.put(f, "");
        t(kind).add(r.set(kv));
        return r;
    }

    /** Keeps a request as a record of the given log kind, with its time and user. */
    private void log(String kind, Rec q) {
        Rec u = user(q);
        t(kind).add(new Rec(q).set("TIME", now(), "USERID", u == null ? "" : u.g("USERID")));
    }

    private Rec courier(String id) {
        Rec k = one("K", "ID", id);
        if (k == null) throw fail("查无此人");
        return k;
    }

    private Rec company(String code) {
        for (Rec c : t("C")) if (c.g("CODE").equalsIgnoreCase(code) || c.g("COMPANYCODE").equalsIgnoreCase(code)) return c;
        return null;
    }

    private Rec user(Rec q) {
        return sessions.get(q.g("TOKEN"));
    }

    private Rec auth(Rec q) {
        Rec u = user(q);
        if (u == null) throw new Fail(10, "用户验证失败，请重新登录");
        return u;
    }

    private String uid(Rec q) {
        return auth(q).g("USERID");
    }

    private String id() {
        return Long.toString(++seq);
    }

    private static String name(Rec r) {
        return r == null ? "" : r.g("NAME");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double distance(Rec k, double lon, double lat) {
        if (k.g("LON").isEmpty()) return Double.NaN;
        double a = Math.toRadians(k.d("LAT")), b = Math.toRadians(lat), dl = Math.toRadians(lon - k.d("LON"));
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Sorts newest first; of equal times the one added last comes first. */
    private static List<Rec> newest(List<Rec> l, String key) {
        Collections.reverse(l);
        l.sort(Comparator.comparing((Rec r) -> r.g(key)).reversed());
        return l;
    }

    private static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.min(l.size(), Math.max(0, (page - 1) * size));
        return l.subList(from, Math.min(l.size(), from + Math.max(0, size)));
    }

    private static Fail fail(String phrase) {
        return new Fail(49, phrase);
    }

    /** A reply other than success: its state and phrase. */
    private static final class Fail extends RuntimeException {
        final int state;

        Fail(int state, String phrase) {
            super(phrase, null, false, false);
            this.state = state;
        }
    }

    /** One record or request: field name to value; a missing field reads as "". */
    private static final class Rec extends HashMap<String, String> {
        Rec() {
        }

        Rec(Map<String, String> m) {
            super(m);
        }

        String g(String k) {
            return Objects.toString(get(k), "");
        }

        int n(String k) {
            return Integer.parseInt(g(k).trim());
        }

        double d(String k) {
            return Double.parseDouble(g(k).trim());
        }

        Rec set(String... kv) {
            for (int i = 0; i < kv.length; i += 2) put(kv[i], kv[i + 1]);
            return this;
        }

        Rec copy(Map<String, String> from, String... keys) {
            for (String k : keys) put(k, Objects.toString(from.get(k), ""));
            return this;
        }
    }

    /** Builds a reply: elements with escaped text and no whitespace between them. */
    private static final class Xml {
        private final StringBuilder b = new StringBuilder();

        Xml e(String name, Object value) {
            String v = value == null ? "" : value.toString();
            b.append('<').append(name).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(name).append('>');
            return this;
        }

        Xml fields(Map<String, String> r, String... names) {
            for (String n : names) e(n, r.get(n));
            return this;
        }

        Xml item(Map<String, String> r, String... names) {
            b.append("<ITEM>");
            fields(r, names);
            b.append("</ITEM>");
            return this;
        }

        String done(int state, String phrase) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><KDT>" + new Xml().e("STATE", state).e("PHRASE", phrase).b + b + "</KDT>";
        }
    }
}
