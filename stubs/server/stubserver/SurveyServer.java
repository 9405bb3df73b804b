/*
 * SurveyServer - stands in for the survey server that the app talks to (the base URL in
 * SharedPreferences sp_service_1, every action built in com.alvenix.utils.Urls plus the ones the
 * screens build themselves). Plain JDK Java (com.sun.net.httpserver), loopback only.
 *
 *   java -cp <classes> stubserver.SurveyServer <port, 0 = free one> <data folder>
 *
 * First line printed: "SurveyServer listening on http://127.0.0.1:<port>/". When the data folder
 * holds no data yet (no accounts.json) the seed folder is copied into it: -Dstubserver.seed=<dir>,
 * else stubs/server/seed found from the working directory upwards. From then on only the data
 * folder is read and written:
 *   accounts.json                      accounts by USER (seed: 13800000000 / 123456)
 *   settings.json                      {"newVersion": ...}: clients with an older VERSION get 1008
 *   APK/iScore_v<newVersion>.apk       the update file that the app downloads after 1008
 *   web/*.htm                          serviceagreement.htm, privacy.htm, memberbind.htm
 *   projects/<PROJECTID>/project.json  the ProjectData fields (MEMBERID is added per user)
 *     questions/<QUESTIONID>.txt       questionnaire JSON, returned as is by GETQUESTION
 *     samples/<SAMPLEID>.json, tasks/<WORKID>.json, notices/<NOTICEID>.json, resources/<name>
 *     shopinfo.json                    look-up table of the questionnaire cell URL (dataType=shopinfo)
 *     users/<USER>.json                what the user reported (notices, downloads, sample states, member id)
 *     users/<USER>/samples/<SAMPLEID>/ result.json and files/ (blocks wait in parts/)
 *     users/<USER>/replies/<NOTICEID>/ reply.json and files/;  users/<USER>/logs/<FILENAME>
 *
 * Every reply is HTTP 200 with a RETCODE header. Codes: 1001 wrong password/AUTH, 1002 unknown
 * user, 1006 wrong captcha, 1008 version too old, 1000 unknown project or action, 2002 login
 * accepted, 2004 WeChat code check failed, 3000/3001 text found/not found, 3002/3003 file
 * found/not found, 4000/4001 text stored/refused, 4002/4003 file stored/refused, 4006 resources
 * missing, 5000/5001 report accepted/refused, 7000 SMS code made, 7003 SMS code checked,
 * 9000 done, 9001 refused.
 * AUTH = md5(CHECK + USER + TOKEN + md5(password)) (MD5Utils.getAUTH), recomputed from the sent
 * CHECK, USER and TOKEN. SMS codes cannot be sent here: they are printed to standard output.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurveyServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final long SMS_VALID_MS = 5 * 60 * 1000L;
    // a block of a chunked upload: <name>_<total>_<index><.ext>
    static final Pattern BLOCK = Pattern.compile("(.+)_(\\d{1,6})_(\\d{1,6})(\\.[^._/]+)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final File data;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Object> accounts;
    private final Map<String, String> captchas = new HashMap<String, String>();          // JSESSIONID -> code
    private final Map<String, Map<String, Object>> pending = new HashMap<String, Map<String, Object>>(); // USER -> temporary PASSWORD
    private final Map<String, Map<String, Object>> smsCodes = new HashMap<String, Map<String, Object>>(); // PHONENO -> code
    private final Map<String, String> tickets = new HashMap<String, String>();           // member-bind ticket -> USER
    private final Map<String, Map<String, Object>> states = new HashMap<String, Map<String, Object>>();

    public static void main(String[] args) throws Exception {
        SurveyServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("SurveyServer listening on " + server.getBaseUrl());
        System.out.flush();
    }

    public static SurveyServer start(int port, File dataDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        dataDir.mkdirs();
        if (!new File(dataDir, "accounts.json").exists()) {
            copyTree(findSeed(), dataDir);
        }
        return new SurveyServer(port, dataDir);
    }

    private SurveyServer(int port, File dataDir) throws IOException {
        data = dataDir;
        accounts = asMap(readJson(new File(data, "accounts.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                SurveyServer.this.handle(ex);
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ------------------------------------------------------------------ dispatch

    static class Reply {
        int status = 200;
        String code;
        byte[] body = new byte[0];
        String type = "application/json;charset=UTF-8";
        String cookie;

        Reply(String code) {
            this.code = code;
        }
    }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                try {
                    r = dispatch(ex, path, q, body);
                } catch (Fail f) {
                    r = new Reply(f.code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply("1000");
        }
        ex.getResponseHeaders().set("RETCODE", r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", r.cookie);
        }
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.body);
        out.close();
    }

    private Reply dispatch(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws Exception {
        if (path.isEmpty()) {
            if ("shopinfo".equals(q.get("dataType"))) {
                return cellLookup(q, body);
            }
            return notFound();
        }
        if (path.startsWith("APK/")) {
            return file("9000", safeFile(new File(data, "APK"), path.substring(4)), "application/vnd.android.package-archive", true);
        }
        if (path.startsWith("memberbind/")) {
            return memberBind(ex, path.substring("memberbind/".length()), body);
        }
        if (path.endsWith(".htm")) {
            return file("9000", safeFile(new File(data, "web"), path), "text/html;charset=UTF-8", true);
        }
        String u;
        File p;
        if (path.equals("GETCHECK")) {
            // the captcha row shows after a failed login (1002 unknown user among them): no AUTH check here
            String code = random("0123456789", 4);
            String sid = session(ex);
            if (sid == null) {
                sid = random("0123456789ABCDEF", 32);
            }
            captchas.put(sid, code);
            Reply r = new Reply("3002");
            r.body = captcha(code);
            r.type = "image/jpeg";
            r.cookie = "JSESSIONID=" + sid + "; Path=/";
            return r;
        } else if (path.equals("GETTOKEN")) {
            // only hands out a token; the login screen handles a failed login on MANUALLOGIN's code
            String token = String.valueOf(1000 + rnd.nextInt(900000));
            if (acct(q.get("USER")) != null) {
                acct(q.get("USER")).put("TOKEN", token);
                saveAccounts();
            }
            return json("9000", map("TOKEN", token));
        } else if (path.equals("MANUALLOGIN")) {
            String sid = session(ex);
            String code = sid == null ? null : captchas.get(sid);
            if (code != null && !code.equalsIgnoreCase(nz(q.get("CHECK")))) {
                throw new Fail("1006");
            }
            u = user(q, false);
            captchas.remove(sid);
            String newVersion = nz(str(asMap(readJson(new File(data, "settings.json"))).get("newVersion")));
            if (!newVersion.isEmpty() && compareVersion(nz(q.get("VERSION")), newVersion) < 0) {
                return json("1008", map("newVersion", newVersion));
            }
            Map<String, Object> a = acct(u);
            a.put("LASTLOGIN", loginInfo(q));
            saveAccounts();
            List<Object> projects = new ArrayList<Object>();
            for (String id : names(new File(data, "projects"), "")) {
                projects.add(projectData(new File(new File(data, "projects"), id), u));
            }
            return json("2002", map("RegisterStatus", registerStatus(a), "PROJECT", Json.write(projects)));
        } else if (path.equals("EXEAPP_CHECKCLEAR")) {
            u = user(q, true);
            String sid = session(ex);
            if (sid != null) {
                captchas.remove(sid);
            }
            pending.remove(u);
            return json("9000", map());
        } else if (path.equals("SETPROJECT") || path.equals("AUTOLOGIN")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            Map<String, Object> a = acct(u);
            a.put("PROJECTID", p.getName());
            if (path.equals("AUTOLOGIN")) {
                a.put("LASTLOGIN", loginInfo(q));
            }
            saveAccounts();
            return json("9000", projectData(p, u));
        } else if (path.equals("LOGOUT")) {
            user(q, false);
            return json("9000", map());
        } else if (path.equals("GETAPPCHECKPARAMETER")) {
            String token = String.valueOf(1000 + rnd.nextInt(900000));
            if ("2".equals(q.get("NORMAL"))) {
                // registration / find password: AUTH with an empty password, a temporary one is issued
                u = nz(q.get("USER"));
                if (u.isEmpty()) {
                    throw new Fail("1002");
                }
                if (!authOk(q, "")) {
                    throw new Fail("1001");
                }
                Map<String, Object> t = map("PASSWORD", random("abcdefghijkmnpqrstuvwxyz23456789", 8), "CHECK", random("0123456789", 4));
                pending.put(u, t);
                return json("9000", map("TOKEN", token, "CHECK", t.get("CHECK"), "PASSWORD", t.get("PASSWORD")));
            }
            user(q, false);
            return json("9000", map("CHECK", random("0123456789", 4), "TOKEN", token));
        } else if (path.equals("EXEAPP_GETMESSAGECODE")) {
            u = user(q, true);
            String phone = nz(q.get("PHONENO"));
            if (!phone.matches("\\d{11}")) {
                throw new Fail("9001");
            }
            String code = random("0123456789", 6);
            smsCodes.put(phone, map("CODE", code, "TIME", System.currentTimeMillis(), "USER", u, "VERIFIED", Boolean.FALSE));
            System.out.println("SMS code for " + phone + ": " + code);
            System.out.flush();
            return json("7000", map());
        } else if (path.equals("EXEAPP_CHECKMESSAGECODE")) {
            u = user(q, true);
            String phone = nz(q.get("PHONENO"));
            String type = nz(q.get("TYPE"));
            Map<String, Object> s = smsCodes.get(phone);
            String ok = "0";
            String timeout = "0";
            if (s != null && u.equals(s.get("USER"))) {
                if (System.currentTimeMillis() - ((Number) s.get("TIME")).longValue() > SMS_VALID_MS) {
                    timeout = "1";
                } else if (s.get("CODE").equals(q.get("MESSAGECODE"))) {
                    ok = "1";
                    s.put("VERIFIED", Boolean.TRUE);
                    if (type.equals("2") && acct(u) != null) {
                        acct(u).put("PHONENO", phone); // WeChat user binds the phone
                        saveAccounts();
                    }
                }
            }
            Map<String, Object> a = type.equals("0") ? acct(phone) : acct(u);
            String status = a == null ? "0" : Boolean.TRUE.equals(a.get("ACTIVE")) ? "2" : "1";
            return json("7003", map("IsSuccess", ok, "STATUS", status, "ISTIMEOUT", timeout));
        } else if (path.equals("EXEAPP_REGISTER")) {
            u = user(q, true);
            String phone = nz(q.get("TELPHONE"));
            Map<String, Object> s = smsCodes.get(phone);
            if (s == null || !Boolean.TRUE.equals(s.get("VERIFIED")) || !u.equals(s.get("USER"))
                    || System.currentTimeMillis() - ((Number) s.get("TIME")).longValue() > SMS_VALID_MS) {
                throw new Fail("9001");
            }
            String pwd = decodePassword(nz(q.get("PASSWORD")), nz(q.get("CHECK")));
            Map<String, Object> a = acct(u);
            if (a == null) {
                if (!u.matches("[A-Za-z0-9_@-][A-Za-z0-9_.@-]*")) {
                    throw new Fail("9001");
                }
                a = map("USER", u, "PASSWORD", pwd, "PHONENO", phone, "ACTIVE", Boolean.FALSE, "WECHATCODE", "");
                accounts.put(u, a);
            } else {
                if (!nz(str(a.get("PHONENO"))).isEmpty() && !phone.equals(a.get("PHONENO"))) {
                    throw new Fail("9001");
                }
                a.put("PASSWORD", pwd);
            }
            smsCodes.remove(phone);
            saveAccounts();
            return json("9000", map());
        } else if (path.equals("EXEAPP_ACTIVATION")) {
            u = user(q, true);
            Map<String, Object> a = acct(u);
            Map<String, Object> profile = asMap(Json.parse(new String(body, UTF8)));
            if (a == null) {
                throw new Fail("1002");
            }
            if (nz(str(profile.get("NAME"))).isEmpty()) {
                throw new Fail("9001");
            }
            a.put("PROFILE", profile);
            a.put("ACTIVE", Boolean.TRUE);
            saveAccounts();
            return json("9000", map());
        } else if (path.equals("EXEAPP_ISBINDINGTELEPHONE")) {
            u = user(q, true);
            Map<String, Object> a = acct(u);
            String phone = a == null ? "" : nz(str(a.get("PHONENO")));
            String status = a == null ? "0" : Boolean.TRUE.equals(a.get("ACTIVE")) ? "2" : "1";
            return json("9000", map("ISBINDING", phone.isEmpty() ? "0" : "1", "PHONENO", phone, "STATUS", status));
        } else if (path.equals("EXEAPP_WECHATLOGINRIGHT")) {
            // AUTH = getAUTH(CHECK, USER, TOKEN, CODE): the WeChat code stands in for the password
            String code = nz(q.get("CODE"));
            if (code.isEmpty() || !authOk(q, code)) {
                throw new Fail("2004");
            }
            Map<String, Object> a = null;
            for (Object o : accounts.values()) {
                if (code.equals(asMap(o).get("WECHATCODE"))) {
                    a = asMap(o);
                }
            }
            if (a == null) {
                String id;
                do {
                    id = "wx" + random("0123456789", 8);
                } while (accounts.containsKey(id));
                a = map("USER", id, "PASSWORD", random("abcdefghijkmnpqrstuvwxyz23456789", 8), "PHONENO", "",
                        "ACTIVE", Boolean.FALSE, "WECHATCODE", code);
                accounts.put(id, a);
                saveAccounts();
            }
            return json("9000", map("validity", "1", "uniqueUserid", a.get("USER"), "password", a.get("PASSWORD"),
                    "token", String.valueOf(1000 + rnd.nextInt(900000)), "check", random("0123456789", 4)));
        } else if (path.equals("EXEMEMEBER_MEMBERBIND_GETURL")) {
            u = user(q, false);
            String ticket = random("0123456789abcdef", 24);
            tickets.put(ticket, u);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? getBaseUrl() : "http://" + host + "/";
            return json("9000", map("PAGEMARK", "2".equals(q.get("TYPE")) ? "2" : "1", "HYPERLINK", base + "memberbind/" + ticket));
        } else if (path.equals("GETNOTICELIST")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            List<Object> ids = new ArrayList<Object>();
            for (String id : names(new File(p, "notices"), ".json")) {
                if (!noticeDone(p, u, asMap(readJson(new File(p, "notices/" + id + ".json"))))) {
                    ids.add(id);
                }
            }
            return json("3000", map("NOTICE", ids));
        } else if (path.equals("GETNOTICETEXT")) {
            return text(q, "notices", q.get("NOTICEID"), ".json");
        } else if (path.equals("GETQUESTION")) {
            return text(q, "questions", q.get("QUESTIONID"), ".txt");
        } else if (path.equals("GETSAMPLE")) {
            return text(q, "samples", q.get("SAMPLEID"), ".json");
        } else if (path.equals("GETTASKTEXT")) {
            return text(q, "tasks", q.get("WORKID"), ".json");
        } else if (path.equals("GETQUESTIONRESOURCE")) {
            return resource(q, "questions", q.get("QUESTIONID"), ".txt");
        } else if (path.equals("GETSAMPLERESOURCE")) {
            return resource(q, "samples", q.get("SAMPLEID"), ".json");
        } else if (path.equals("GETTASKSOURCE")) {
            return resource(q, "tasks", q.get("WORKID"), ".json");
        } else if (path.equals("GETNOTICERESOURC")) {
            return resource(q, "notices", q.get("NOTICEID"), ".json");
        } else if (path.equals("NOTICEREPORT")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            String id = q.get("NOTICEID");
            String status = nz(q.get("DEPOSITSTATUS"));
            if (owned(p, "notices", id, ".json") == null || !status.matches("[123]")) {
                throw new Fail("5001");
            }
            List<Object> got = asList(sub(state(p, u), "NOTICE").get(id));
            if (!got.contains(status)) {
                got.add(status);
            }
            sub(state(p, u), "NOTICE").put(id, got);
            saveState(p, u);
            return json("5000", map());
        } else if (path.equals("QUESTIONREPORT")) {
            return downloadReport(q, "questions", q.get("QUESTIONID"), ".txt", "QUESTION");
        } else if (path.equals("SAMPLEDOWNLOADREPORT")) {
            return downloadReport(q, "samples", q.get("SAMPLEID"), ".json", "SAMPLE");
        } else if (path.equals("TASKDOWNLOADREPORT")) {
            // the app sends the task's SAMPLEID: every task of that sample counts as downloaded
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            boolean any = false;
            for (String id : names(new File(p, "tasks"), ".json")) {
                if (nz(q.get("SAMPLEID")).equals(asMap(readJson(new File(p, "tasks/" + id + ".json"))).get("SAMPLEID"))) {
                    sub(state(p, u), "TASK").put(id, now());
                    any = true;
                }
            }
            if (!any) {
                throw new Fail("5001");
            }
            saveState(p, u);
            return json("5000", map());
        } else if (path.equals("SETSAMPLE")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            String id = q.get("SAMPLEID");
            Object result;
            try {
                result = Json.parse(new String(body, UTF8));
            } catch (RuntimeException e) {
                result = null;
            }
            if (owned(p, "samples", id, ".json") == null || !(result instanceof Map)) {
                throw new Fail("4001");
            }
            write(new File(userDir(p, u), "samples/" + id + "/result.json"), body);
            return json("4000", map());
        } else if (path.equals("SETSAMPLERESOURCE")) {
            return sampleResource(ex, q, body);
        } else if (path.equals("SAMPLEUPLOADREPORT")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            String id = q.get("SAMPLEID");
            File dir = owned(p, "samples", id, ".json") == null ? null : new File(userDir(p, u), "samples/" + id);
            if (dir == null || !new File(dir, "result.json").exists()) {
                throw new Fail("5001");
            }
            List<Object> missing = missingResources(dir, resultNames(readJson(new File(dir, "result.json"))));
            if (!missing.isEmpty()) {
                return json("4006", map("RESOURCE", missing));
            }
            sub(state(p, u), "UPLOADED").put(id, now());
            saveState(p, u);
            return json("5000", map());
        } else if (path.equals("SETNOTICEREPLY")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            String id = q.get("NOTICEID");
            Object reply;
            try {
                reply = Json.parse(new String(body, UTF8));
            } catch (RuntimeException e) {
                reply = null;
            }
            if (owned(p, "notices", id, ".json") == null || !(reply instanceof Map)) {
                throw new Fail("4001");
            }
            write(new File(userDir(p, u), "replies/" + id + "/reply.json"), body);
            return json("4000", map());
        } else if (path.equals("NOTICEUPLOADRESOURCE")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            String id = q.get("NOTICEID");
            String name = baseName(q.get("RESOURCEID"));
            byte[] bytes = filePart(ex, body);
            if (owned(p, "notices", id, ".json") == null || name == null || bytes == null) {
                throw new Fail("4003");
            }
            write(new File(userDir(p, u), "replies/" + id + "/files/" + name), bytes);
            return json("4002", map());
        } else if (path.equals("NOTICEUPLOADREPORT")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            String id = q.get("NOTICEID");
            File dir = owned(p, "notices", id, ".json") == null ? null : new File(userDir(p, u), "replies/" + id);
            if (dir == null || !new File(dir, "reply.json").exists()) {
                throw new Fail("5001");
            }
            List<Object> missing = new ArrayList<Object>();
            for (Object o : asList(asMap(readJson(new File(dir, "reply.json"))).get("RESOURCE"))) {
                String name = baseName(str(o));
                if (name != null && !new File(dir, "files/" + name).exists()) {
                    missing.add(name);
                }
            }
            if (!missing.isEmpty()) {
                return json("4006", map("RESOURCE", missing));
            }
            List<Object> got = asList(sub(state(p, u), "NOTICE").get(id));
            if (!got.contains("3")) {
                got.add("3");
            }
            sub(state(p, u), "NOTICE").put(id, got);
            saveState(p, u);
            return json("5000", map());
        } else if (path.equals("SAMPLEUPLOADLOG")) {
            u = user(q, false);
            p = project(q.get("PROJECTID"));
            String name = baseName(q.get("FILENAME"));
            byte[] bytes = filePart(ex, body);
            if (name == null || bytes == null) {
                throw new Fail("4003");
            }
            write(new File(userDir(p, u), "logs/" + name), bytes);
            return json("4000", map());
        } else if (path.equals("EXEAPP_UPLOADFWYSAMPLESTATUS")) {
            u = user(q, false);
            Map<String, Object> sent;
            try {
                sent = asMap(Json.parse(new String(body, UTF8)));
            } catch (RuntimeException e) {
                throw new Fail("9001");
            }
            p = project(str(sent.get("PROJECTID")));
            for (Object o : asList(sent.get("SAMPLES"))) {
                Map<String, Object> s = asMap(o);
                if (!nz(str(s.get("SAMPLEID"))).isEmpty()) {
                    sub(state(p, u), "SAMPLESTATUS").put(str(s.get("SAMPLEID")), map("STATUS", s.get("STATUS"), "DATETIME", s.get("DATETIME")));
                }
            }
            saveState(p, u);
            return json("9000", map());
        }
        throw new Fail("1000");
    }

    // ------------------------------------------------------------------ accounts and AUTH

    private Map<String, Object> acct(String user) {
        return user == null || !accounts.containsKey(user) ? null : asMap(accounts.get(user));
    }

    /** Checks AUTH against the account's password (and, when temp, the password GETAPPCHECKPARAMETER issued). */
    private String user(Map<String, String> q, boolean temp) {
        String user = q.get("USER");
        Map<String, Object> a = acct(user);
        Map<String, Object> t = temp && user != null ? pending.get(user) : null;
        if (a == null && t == null) {
            throw new Fail("1002");
        }
        if ((a != null && authOk(q, str(a.get("PASSWORD")))) || (t != null && authOk(q, str(t.get("PASSWORD"))))) {
            return user;
        }
        throw new Fail("1001");
    }

    private static boolean authOk(Map<String, String> q, String pwd) {
        try {
            int token = Integer.parseInt(q.get("TOKEN"));
            String auth = md5(nz(q.get("CHECK")) + nz(q.get("USER")) + token + md5(nz(pwd)));
            return auth.equalsIgnoreCase(nz(q.get("AUTH")));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 3 WeChat user without phone, 1 / 4 not activated (normal / WeChat), 2 usable. */
    private static String registerStatus(Map<String, Object> a) {
        boolean wechat = !nz(str(a.get("WECHATCODE"))).isEmpty();
        if (wechat && nz(str(a.get("PHONENO"))).isEmpty()) {
            return "3";
        }
        if (!Boolean.TRUE.equals(a.get("ACTIVE"))) {
            return wechat ? "4" : "1";
        }
        return "2";
    }

    /** PASSWORD = B64(salt1 + B64(salt1 + pwd + salt2) + salt2), salt1 = CHECK[0:2], salt2 = CHECK[2:]. */
    private static String decodePassword(String sent, String check) {
        String salt1 = check.length() > 2 ? check.substring(0, 2) : "";
        String salt2 = check.length() > 2 ? check.substring(2) : "";
        try {
            String s = sent;
            for (int i = 0; i < 2; i++) {
                s = new String(Base64.getDecoder().decode(s), UTF8);
                if (s.length() < salt1.length() + salt2.length() || !s.startsWith(salt1) || !s.endsWith(salt2)) {
                    throw new Fail("9001");
                }
                s = s.substring(salt1.length(), s.length() - salt2.length());
            }
            if (s.isEmpty()) {
                throw new Fail("9001");
            }
            return s;
        } catch (IllegalArgumentException e) {
            throw new Fail("9001");
        }
    }

    private static Map<String, Object> loginInfo(Map<String, String> q) {
        Map<String, Object> m = map("TIME", now());
        for (String k : new String[]{"CLIENTTIME", "IMEI", "OS", "BRAND", "TYPE", "DEVICETOKEN", "VERSION", "LOGINTYPE"}) {
            if (q.containsKey(k)) {
                m.put(k, q.get(k));
            }
        }
        return m;
    }

    private void saveAccounts() throws IOException {
        writeJson(new File(data, "accounts.json"), accounts);
    }

    // ------------------------------------------------------------------ projects and per-user state

    private File project(String id) {
        File p = id == null || !id.matches("[A-Za-z0-9_.-]+") ? null : new File(data, "projects/" + id);
        if (p == null || !new File(p, "project.json").exists()) {
            throw new Fail("1000");
        }
        return p;
    }

    private Map<String, Object> projectData(File p, String user) throws IOException {
        Map<String, Object> pd = asMap(readJson(new File(p, "project.json")));
        pd.put("MEMBERID", nz(str(state(p, user).get("MEMBERID"))));
        return pd;
    }

    /** The file of a project item (questions/x.txt, samples/x.json, ...), or null when there is none. */
    private static File owned(File p, String dir, String id, String ext) {
        if (id == null || !id.matches("[^/\\\\]+") || id.startsWith(".")) {
            return null;
        }
        File f = new File(p, dir + "/" + id + ext);
        return f.isFile() ? f : null;
    }

    private File userDir(File p, String user) {
        return new File(p, "users/" + user);
    }

    private Map<String, Object> state(File p, String user) throws IOException {
        String key = p.getName() + "/" + user;
        if (!states.containsKey(key)) {
            File f = new File(p, "users/" + user + ".json");
            states.put(key, f.exists() ? asMap(readJson(f)) : new LinkedHashMap<String, Object>());
        }
        return states.get(key);
    }

    private void saveState(File p, String user) throws IOException {
        writeJson(new File(p, "users/" + user + ".json"), state(p, user));
    }

    /** Done: DEPOSITSTATUS 1 (download/upload notices) or 3 reported, or every item of a download notice reported. */
    private boolean noticeDone(File p, String user, Map<String, Object> notice) throws IOException {
        String type = nz(str(notice.get("TYPE")));
        List<Object> got = asList(sub(state(p, user), "NOTICE").get(str(notice.get("NOTICEID"))));
        if (got.contains("3") || (type.matches("[0-3]") && got.contains("1"))) {
            return true;
        }
        String key = type.equals("0") ? "QUESTION" : type.equals("1") ? "SAMPLE" : type.equals("2") ? "TASK" : null;
        List<Object> ids = asList(notice.get("ID"));
        if (key == null || ids.isEmpty()) {
            return false;
        }
        for (Object id : ids) {
            if (!sub(state(p, user), key).containsKey(str(id).split("\\|")[0])) {
                return false;
            }
        }
        return true;
    }

    private Reply text(Map<String, String> q, String dir, String id, String ext) throws IOException {
        user(q, false);
        File f = owned(project(q.get("PROJECTID")), dir, id, ext);
        if (f == null) {
            throw new Fail("3001");
        }
        Reply r = new Reply("3000");
        r.body = stripBom(Files.readAllBytes(f.toPath()));
        return r;
    }

    /** A resource file, served only when the item (question, sample, task, notice) lists it. */
    private Reply resource(Map<String, String> q, String dir, String id, String ext) throws IOException {
        user(q, false);
        File p = project(q.get("PROJECTID"));
        File owner = owned(p, dir, id, ext);
        String name = q.get("RESOURCEID");
        if (owner == null || name == null) {
            throw new Fail("3003");
        }
        String text = new String(stripBom(Files.readAllBytes(owner.toPath())), UTF8);
        boolean listed = dir.equals("questions") ? text.contains("\"" + name + "\"") : listedResources(Json.parse(text)).contains(name);
        File f = listed ? safeFile(new File(p, "resources"), name) : null;
        return file("3002", f, "application/octet-stream", false);
    }

    private Reply downloadReport(Map<String, String> q, String dir, String id, String ext, String key) throws IOException {
        String u = user(q, false);
        File p = project(q.get("PROJECTID"));
        if (owned(p, dir, id, ext) == null) {
            throw new Fail("5001");
        }
        sub(state(p, u), key).put(id, now());
        saveState(p, u);
        return json("5000", map());
    }

    // ------------------------------------------------------------------ sample uploads

    private Reply sampleResource(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
        String u = user(q, false);
        File p = project(q.get("PROJECTID"));
        String id = q.get("SAMPLEID");
        String name = baseName(q.get("RESOURCEID"));
        byte[] bytes = filePart(ex, body);
        if (owned(p, "samples", id, ".json") == null || name == null || bytes == null) {
            throw new Fail("4003");
        }
        File dir = new File(userDir(p, u), "samples/" + id);
        File result = new File(dir, "result.json");
        Set<String> named = result.exists() ? resultNames(readJson(result)) : new LinkedHashSet<String>();
        Matcher m = BLOCK.matcher(name);
        if (!named.contains(name) && m.matches()) {
            int total = Integer.parseInt(m.group(2));
            int index = Integer.parseInt(m.group(3));
            if (total >= 1 && index >= 1 && index <= total) {
                write(new File(dir, "parts/" + name), bytes);
                String stem = m.group(1);
                String ext = m.group(4);
                for (int i = 1; i <= total; i++) {
                    if (!new File(dir, "parts/" + stem + "_" + total + "_" + i + ext).exists()) {
                        return json("4002", map());
                    }
                }
                // all blocks are in: reassemble <name><.ext>
                File whole = new File(dir, "files/" + stem + ext);
                whole.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(whole);
                try {
                    for (int i = 1; i <= total; i++) {
                        File part = new File(dir, "parts/" + stem + "_" + total + "_" + i + ext);
                        out.write(Files.readAllBytes(part.toPath()));
                    }
                } finally {
                    out.close();
                }
                for (int i = 1; i <= total; i++) {
                    new File(dir, "parts/" + stem + "_" + total + "_" + i + ext).delete();
                }
                return json("4002", map());
            }
        }
        write(new File(dir, "files/" + name), bytes);
        return json("4002", map());
    }

    /** Base names of the files a result JSON (ResultQcData) names: record[].path, cq[].pic/video/record. */
    private static Set<String> resultNames(Object result) {
        Set<String> names = new LinkedHashSet<String>();
        Map<String, Object> r = asMap(result);
        for (Object rec : asList(r.get("record"))) {
            addName(names, str(asMap(rec).get("path")));
        }
        List<Object> track = r.get("track") instanceof List ? asList(r.get("track")) : null;
        for (Object o : asList(r.get("cq"))) {
            Map<String, Object> cq = asMap(o);
            if (track != null && !track.contains(cq.get("id"))) {
                continue;
            }
            for (String k : new String[]{"pic", "video", "record"}) {
                for (String s : nz(str(cq.get(k))).split(",")) {
                    addName(names, s);
                }
            }
        }
        return names;
    }

    private static void addName(Set<String> names, String path) {
        String name = baseName(path);
        if (name != null) {
            names.add(name);
        }
    }

    /** Missing names; a file that arrived partly in blocks is reported by its missing block names. */
    private static List<Object> missingResources(File dir, Set<String> names) {
        List<Object> missing = new ArrayList<Object>();
        String[] parts = new File(dir, "parts").list();
        for (String name : names) {
            if (new File(dir, "files/" + name).exists()) {
                continue;
            }
            int dot = name.lastIndexOf('.');
            String stem = dot < 0 ? name : name.substring(0, dot);
            String ext = dot < 0 ? "" : name.substring(dot);
            int total = 0;
            Set<Integer> have = new LinkedHashSet<Integer>();
            for (String part : parts == null ? new String[0] : parts) {
                Matcher m = BLOCK.matcher(part);
                if (m.matches() && m.group(1).equals(stem) && m.group(4).equals(ext)) {
                    total = Integer.parseInt(m.group(2));
                    have.add(Integer.parseInt(m.group(3)));
                }
            }
            if (total == 0) {
                missing.add(name);
            }
            for (int i = 1; i <= total; i++) {
                if (!have.contains(i)) {
                    missing.add(stem + "_" + total + "_" + i + ext);
                }
            }
        }
        return missing;
    }

    // ------------------------------------------------------------------ member bind page, cell look-up

    private Reply memberBind(HttpExchange ex, String ticket, byte[] body) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            return file("9000", new File(data, "web/memberbind.htm"), "text/html;charset=UTF-8", true);
        }
        String u = tickets.get(ticket);
        Map<String, Object> sent;
        try {
            sent = asMap(Json.parse(new String(body, UTF8)));
        } catch (RuntimeException e) {
            sent = map();
        }
        String error = u == null ? "链接已失效,请返回重试" : nz(str(sent.get("NAME"))).isEmpty() ? "请填写姓名"
                : !nz(str(sent.get("PHONE"))).matches("\\d{11}") ? "手机号码不正确" : null;
        File p = null;
        if (error == null) {
            try {
                p = project(str(sent.get("projectId")));
            } catch (Fail f) {
                error = "项目不存在";
            }
        }
        if (error != null) {
            return json("9001", map("result", "0", "message", error));
        }
        String memberId = "M" + random("0123456789", 8);
        state(p, u).put("MEMBERID", memberId);
        state(p, u).put("MEMBER", map("NAME", sent.get("NAME"), "PHONE", sent.get("PHONE"), "TIME", now()));
        saveState(p, u);
        tickets.remove(ticket);
        return json("9000", map("result", "1", "MEMBERID", memberId));
    }

    /** POST <base>?USER..&dataType=shopinfo&PROJECTID&SAMPLEID with {"data":[values]}. */
    private Reply cellLookup(Map<String, String> q, byte[] body) throws IOException {
        user(q, false);
        File p = project(q.get("PROJECTID"));
        List<Object> values;
        try {
            values = asList(asMap(Json.parse(new String(body, UTF8))).get("data"));
        } catch (RuntimeException e) {
            throw new Fail("9001");
        }
        File table = new File(p, "shopinfo.json");
        Map<String, Object> shops = table.exists() ? asMap(readJson(table)) : map();
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            String s = nz(str(v));
            if (sb.length() > 0) {
                sb.append("；");
            }
            sb.append(shops.containsKey(s) ? s + "：" + str(shops.get(s)) : s);
        }
        return json("9000", map("result", values.isEmpty() ? "0" : "1", "data", sb.toString()));
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static Reply json(String code, Object o) {
        Reply r = new Reply(code);
        r.body = Json.write(o).getBytes(UTF8);
        return r;
    }

    private static Reply file(String code, File f, String type, boolean http404) throws IOException {
        if (f == null || !f.isFile()) {
            if (http404) {
                return notFound();
            }
            throw new Fail("3003");
        }
        Reply r = new Reply(code);
        r.body = Files.readAllBytes(f.toPath());
        r.type = type;
        return r;
    }

    private static Reply notFound() {
        Reply r = new Reply("1000");
        r.status = 404;
        return r;
    }

    private static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String c : line.split(";")) {
                    c = c.trim();
                    if (c.startsWith("JSESSIONID=")) {
                        return c.substring("JSESSIONID=".length());
                    }
                }
            }
        }
        return null;
    }

    /** Raw query: split on & and the first =, decode only %XX (UTF-8); '+' stays '+'. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (!k.isEmpty() && !q.containsKey(k)) {
                q.put(unescape(k), eq < 0 ? "" : unescape(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String unescape(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(UTF8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** The uploaded file of a multipart body: the part named BODY, else the first part with a filename. */
    private static byte[] filePart(HttpExchange ex, byte[] body) {
        String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.toLowerCase().indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("\r\n--" + boundary).getBytes(UTF8);
        byte[] first = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, first, 0);
        byte[] withName = null;
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (head.matches("(?is).*\\bname=\"BODY\".*")) {
                return content;
            }
            if (withName == null && head.toLowerCase().contains("filename=")) {
                withName = content;
            }
            pos = next + 2;
        }
        return withName;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private byte[] captcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(90, 34, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(236, 240, 244));
        g.fillRect(0, 0, 90, 34);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
            g.drawLine(rnd.nextInt(90), rnd.nextInt(34), rnd.nextInt(90), rnd.nextInt(34));
        }
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            int x = 8 + i * 20;
            int y = 4 + rnd.nextInt(4);
            try {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
                g.drawString(code.substring(i, i + 1), x, y + 22);
            } catch (Throwable noFonts) {
                drawDigit(g, code.charAt(i) - '0', x, y);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** A 3x5 block digit, for a JDK without fonts. */
    private static void drawDigit(Graphics2D g, int d, int x, int y) {
        String[] rows = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        for (int i = 0; i < 15; i++) {
            if (rows[d].charAt(i) == '1') {
                g.fillRect(x + (i % 3) * 4, y + (i / 3) * 4 + 2, 4, 4);
            }
        }
    }

    // ------------------------------------------------------------------ small utilities

    private String random(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) {
                return p < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String str(Object o) {
        return o == null ? null : o instanceof Double && ((Double) o) == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static Map<String, Object> sub(Map<String, Object> m, String key) {
        if (!(m.get(key) instanceof Map)) {
            m.put(key, new LinkedHashMap<String, Object>());
        }
        return asMap(m.get(key));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Every name listed under a "RESOURCE" key (notice, sample, task JSON). */
    private static Set<String> listedResources(Object o) {
        Set<String> names = new LinkedHashSet<String>();
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : asMap(o).entrySet()) {
                if (e.getKey().equals("RESOURCE")) {
                    for (Object n : asList(e.getValue())) {
                        names.add(str(n));
                    }
                } else {
                    names.addAll(listedResources(e.getValue()));
                }
            }
        } else if (o instanceof List) {
            for (Object x : asList(o)) {
                names.addAll(listedResources(x));
            }
        }
        return names;
    }

    private static String baseName(String path) {
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1).trim();
        return name.isEmpty() || name.startsWith(".") || name.contains("\\") ? null : name;
    }

    /** A file below root for a relative name, or null for names that leave root. */
    private static File safeFile(File root, String name) {
        if (name == null || name.isEmpty() || name.contains("\\")) {
            return null;
        }
        for (String seg : name.split("/")) {
            if (seg.isEmpty() || seg.equals("..") || seg.equals(".")) {
                return null;
            }
        }
        return new File(root, name);
    }

    private static List<String> names(File dir, String ext) {
        List<String> names = new ArrayList<String>();
        String[] list = dir.list();
        if (list != null) {
            Arrays.sort(list);
            for (String n : list) {
                if (ext.isEmpty() ? new File(dir, n).isDirectory() : n.endsWith(ext)) {
                    names.add(n.substring(0, n.length() - ext.length()));
                }
            }
        }
        return names;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] stripBom(byte[] b) {
        return b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF ? Arrays.copyOfRange(b, 3, b.length) : b;
    }

    static Object readJson(File f) throws IOException {
        return f.exists() ? Json.parse(new String(stripBom(Files.readAllBytes(f.toPath())), UTF8)) : null;
    }

    static void writeJson(File f, Object o) throws IOException {
        write(f, Json.write(o).getBytes(UTF8));
    }

    static void write(File f, byte[] bytes) throws IOException {
        f.getParentFile().mkdirs();
        File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
        Files.write(tmp.toPath(), bytes);
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static File findSeed() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) {
            return new File(prop);
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            for (File s : new File[]{new File(d, "stubs/server/seed"), new File(d, "seed")}) {
                if (new File(s, "accounts.json").exists()) {
                    return s;
                }
            }
        }
        throw new IllegalStateException("seed folder not found: set -Dstubserver.seed=<stubs/server/seed>");
    }

    private static void copyTree(File from, File to) throws IOException {
        String[] list = from.list();
        to.mkdirs();
        for (String n : list == null ? new String[0] : list) {
            File s = new File(from, n);
            File d = new File(to, n);
            if (s.isDirectory()) {
                copyTree(s, d);
            } else if (!d.exists()) {
                Files.copy(s.toPath(), d.toPath());
            }
        }
    }

    // ------------------------------------------------------------------ tiny JSON reader / writer

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw new IllegalArgumentException("JSON: unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            }
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw new IllegalArgumentException("JSON: expected '" + c + "' at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : asMap(o).entrySet()) {
                    sb.append(first ? "" : ",");
                    first = false;
                    quote(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                for (int k = 0; k < asList(o).size(); k++) {
                    sb.append(k == 0 ? "" : ",");
                    write(sb, asList(o).get(k));
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(str(o));
            } else {
                quote(sb, String.valueOf(o));
            }
        }

        private static void quote(StringBuilder sb, String v) {
            sb.append('"');
            for (int k = 0; k < v.length(); k++) {
                char c = v.charAt(k);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c == '\r') {
                    sb.append("\\r");
                } else if (c == '\t') {
                    sb.append("\\t");
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
