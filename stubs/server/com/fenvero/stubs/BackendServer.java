/*
 * Stand-in server (test code) for the app's backend (ServiceUrl.HOST, property jsgnsmrz.host, under base())
 * and for the SDK's server (property gnsmrzsdk.host, under sdkBase()), on 127.0.0.1. This one object holds
 * every state in memory: accounts, SMS codes, captchas, tokens, one-time identity codes, PC sessions,
 * feedback and the rest. An SMS is "sent" by printing "SMS <phone> <code>"; tests read it with sms(phone).
 */
package com.fenvero.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
    public static final String PHONE = "1\\d{10}";
    public static final String IDENTITY = "\\d{17}[\\dXx]";
    /** the password rule of ResetPasswordActivity and RegisterActivity */
    public static final String PASSWORD = "(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{6,18}";
    /** authCode -> {Chinese name, English name} */
    private static final Map<String, String[]> LICENCE_KINDS = new LinkedHashMap<>();
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        LICENCE_KINDS.put("1", new String[]{"居民身份证", "Resident ID card"});
        LICENCE_KINDS.put("2", new String[]{"居住证", "Residence permit"});
        LICENCE_KINDS.put("3", new String[]{"机动车驾驶证", "Driving licence"});
    }

    public static class Account {
        public String identity, name, phone, password, photo;
        public boolean authorised;
        public final List<String> licences = new ArrayList<>(Arrays.asList("1", "3"));
    }

    /** a refused request: its code and Chinese message go back to the app */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Req {
        String token, text = "";
        JSONObject p = new JSONObject();
        final Map<String, String> form = new HashMap<>();
        byte[] file;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sms = new HashMap<>();        // phone -> last code sent
    private final Map<String, String> codes = new HashMap<>();      // purpose:phone -> live code
    private final Map<String, String> captchas = new HashMap<>();   // uuid -> text
    private final Map<String, String> tokens = new HashMap<>();     // token -> identity
    private final Map<String, JSONObject> pending = new HashMap<>(); // register key -> step1 data
    private final Map<String, String> idCodes = new HashMap<>();    // identity code -> identity
    private final Map<String, Long> idCodeUntil = new HashMap<>();
    private final Set<String> faceChecked = new HashSet<>();        // identities that opened their identity code
    private final Map<String, String> pcSessions = new HashMap<>(); // PC session id -> identity, "" until logged in
    private final Set<String> verifiedPhones = new HashSet<>();     // phones checked by external/validCode
    private final Set<String> sdkTokens = new HashSet<>();           // tokens the SDK's verify gave
    private final List<JSONObject> feedback = new ArrayList<>(), scans = new ArrayList<>(), invitations = new ArrayList<>();
    private final List<Integer> videos = new ArrayList<>();
    private int updateVersion = 8, updateMust = 0, sdkVerifyCode = 0;
    private HttpServer http;
    private ExecutorService pool;

    // ---------------------------------------------------------------- start, stop, settings, accessors

    public synchronized BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", this);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** the value for System property jsgnsmrz.host (ServiceUrl.HOST) */
    public String base() {
        return "http://127.0.0.1:" + port() + "/jsga_szt_app";
    }

    /** the value for System property gnsmrzsdk.host */
    public String sdkBase() {
        return "http://127.0.0.1:" + port() + "/gnsmrz";
    }

    /** what app/version/update answers */
    public synchronized void setUpdate(int version, boolean must) {
        updateVersion = version;
        updateMust = must ? 1 : 0;
    }

    /** the code the SDK's verify answers to a well-formed request (0 by default; 1, 2 or 98 for the other branches) */
    public synchronized void setSdkVerifyCode(int code) {
        sdkVerifyCode = code;
    }

    /** the last SMS code sent to this phone, or null */
    public synchronized String sms(String phone) {
        return sms.get(phone);
    }

    /** the text of the captcha with this uuid (what the picture shows), or null */
    public synchronized String captcha(String uuid) {
        return captchas.get(uuid);
    }

    public synchronized Account account(String identity) {
        return accounts.get(identity);
    }

    /** registers an account as register/step2 and the registration socket do (throws Fail when refused) */
    public synchronized Account addAccount(String identity, String name, String phone, String password, String photo) {
        need(identity != null && identity.matches(IDENTITY), "身份证号格式不正确");
        need(!isEmpty(name), "姓名不能为空");
        need(phone != null && phone.matches(PHONE), "手机号格式不正确");
        need(!isEmpty(password), "密码不能为空");
        need(!accounts.containsKey(identity), "该身份证号已注册");
        need(byPhone(phone) == null, "该手机号已被其他账号使用");
        Account a = new Account();
        a.identity = identity;
        a.name = name;
        a.phone = phone;
        a.password = password;
        a.photo = photo;
        accounts.put(identity, a);
        return a;
    }

    /** a fresh login token for this account, as the login answers */
    public synchronized String issueToken(String identity) {
        need(accounts.containsKey(identity), "该用户未注册");
        String t = uuid();
        tokens.put(t, identity);
        return t;
    }

    /** makes a token invalid (an expired login) */
    public synchronized void expire(String token) {
        tokens.remove(token);
    }

    /** the text of a new PC login QR ({"szt", "sid"}); scan/pc logs that session in */
    public synchronized String newPcQr() {
        String sid = uuid();
        pcSessions.put(sid, "");
        return new JSONObject(true).fluentPut("szt", "1").fluentPut("sid", sid).toJSONString();
    }

    /** the identity logged in to that PC session, "" while waiting, null when unknown */
    public synchronized String pcSession(String sid) {
        return pcSessions.get(sid);
    }

    /** the registration socket's registration: the phone must have passed external/validCode (used once) */
    synchronized Account addVerifiedAccount(String identity, String name, String phone, String password, String photo) {
        need(!accounts.containsKey(identity), "该身份证号已注册");
        need(verifiedPhones.contains(phone), "手机号未通过短信验证");
        Account a = addAccount(identity, name, phone, password, photo);
        verifiedPhones.remove(phone);
        return a;
    }

    /** question/insert and question/error as received: {identity, des[, type]} */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Scan_msg_url posts: {channel, codeChannel, sceneId, data, param} */
    public synchronized List<JSONObject> scans() {
        return new ArrayList<>(scans);
    }

    /** external/invitation/save: {identity, phone} */
    public synchronized List<JSONObject> invitations() {
        return new ArrayList<>(invitations);
    }

    /** sizes of the videos the SDK uploaded */
    public synchronized List<Integer> videos() {
        return new ArrayList<>(videos);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Req r = read(x);
            Object answer;
            synchronized (this) {
                if (path.startsWith("/jsga_szt_app/")) {
                    answer = host(path.substring("/jsga_szt_app".length()), r);
                } else if (path.startsWith("/gnsmrz/")) {
                    answer = sdk(path.substring("/gnsmrz".length()), r);
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                send(x, 404, "application/json; charset=utf-8", fail("404", "接口不存在").toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(x, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof JSONObject) {
                send(x, 200, "application/json; charset=utf-8", ((JSONObject) answer).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                String s = answer.toString();
                send(x, 200, s.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** JSON {"para": SM2} (postString), raw JSON (license/pdf2), form channel + param (SM2), or multipart (SDK) */
    private static Req read(HttpExchange x) throws IOException {
        Req r = new Req();
        r.token = x.getRequestHeaders().getFirst("token");
        byte[] body = readAll(x.getRequestBody());
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String s = new String(body, StandardCharsets.UTF_8);
        if (x.getRequestURI().getRawQuery() != null) {
            form(x.getRequestURI().getRawQuery(), r.form);
        }
        if (ct.contains("json")) {
            JSONObject j = s.trim().isEmpty() ? new JSONObject() : JSON.parseObject(s);
            if (j.containsKey("para")) {
                decrypt(r, j.getString("para"));
            } else {
                r.p = j;
            }
        } else if (ct.contains("multipart") || s.startsWith("--")) {
            multipart(body, r);
        } else {
            form(s, r.form);
        }
        if (r.form.containsKey("param")) {
            decrypt(r, r.form.get("param"));
        }
        return r;
    }

    private static void decrypt(Req r, String cipher) {
        try {
            r.text = SM2Utils.decrypt(cipher);
        } catch (RuntimeException e) {
            return; // not SM2 (the SDK's RSA param): kept opaque in r.form
        }
        try {
            Object o = JSON.parse(r.text);
            if (o instanceof JSONObject) {
                r.p = (JSONObject) o;
            }
        } catch (RuntimeException e) {
            // plain text, kept in r.text
        }
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** the boundary is taken from the body's first line, whatever the Content-Type header says */
    private static void multipart(byte[] body, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int eol = s.indexOf("\r\n");
        if (eol <= 0) {
            return;
        }
        for (String part : s.split(Pattern.quote(s.substring(0, eol)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) {
                continue;
            }
            String value = part.substring(h + 4);
            byte[] bytes = value.substring(0, value.endsWith("\r\n") ? value.length() - 2 : value.length()).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) {
                r.file = bytes;
            } else {
                r.form.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- the app's backend (under base())

    private Object host(String path, Req r) {
        if (path.equals("/app/version/update")) {
            return ok("data", new JSONObject(true).fluentPut("version", updateVersion).fluentPut("url", base() + "/api/link/download")
                    .fluentPut("description", "版本" + updateVersion + "：修复已知问题，提升稳定性").fluentPut("must", updateMust));
        }
        if (path.startsWith("/license/img/")) {
            String[] kind = LICENCE_KINDS.get(path.substring("/license/img/".length()).replace(".png", ""));
            return kind == null ? null : Pics.card(320, 200, new Color(0xBBDEFB), kind[1], 22, false);
        }
        if (path.startsWith("/img/")) {
            return Pics.card(96, 96, new Color(0xC8E6C9), path.substring(5, 6).toUpperCase(), 40, false);
        }
        if (path.equals("/page/hall")) {
            return page("服务大厅", "<p><button onclick=\"itcast.goAppScan2()\">扫一扫</button>"
                    + " <button onclick=\"itcast.checkUpVersion()\">检查更新</button>"
                    + " <button onclick=\"itcast.shareToApp()\">分享</button>"
                    + " <button onclick=\"itcast.go_wz_register()\">网证注册</button>"
                    + " <button onclick=\"itcast.goAppResetPwd('0','')\">修改密码</button>"
                    + " <button onclick=\"itcast.quitApp()\">退出登录</button></p><p id=\"out\"></p>"
                    + "<script>function CallWebLogin(d){document.getElementById('out').innerText=d}"
                    + "function cyReturn(d){document.getElementById('out').innerText=d}</script>");
        }
        if (!path.startsWith("/api/")) {
            return null;
        }
        String api = path.substring(5);
        try {
            return api(api, r);
        } catch (Fail f) {
            JSONObject answer = fail(f.code, f.getMessage());
            return api.equals("user/info") ? SM2Utils.encrypt(answer.toJSONString()) : answer;
        }
    }

    private Object api(String api, Req r) {
        JSONObject p = r.p;
        Account a;
        switch (api) {
            case "login/captcha.jpg": {
                String uuid = uuid(), text = random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
                captchas.put(uuid, text);
                return ok("uuid", uuid, "img", b64(Pics.card(120, 44, new Color(0xFFF3E0), text, 28, true)));
            }
            case "register/sendMsg": { // RegisterActivity (JSON para) and PhoneSMSActivity (form param)
                String phone = phone(p);
                need(byPhone(phone) == null, "该手机号已注册");
                return sendSms("reg", phone);
            }
            case "register/step1": {
                String name = must(p, "name", "姓名"), id = must(p, "identity", "身份证号"), phone = must(p, "phone", "手机号");
                String dxyzm = must(p, "dxyzm", "短信验证码"), pwd = must(p, "password", "密码"), captcha = must(p, "captcha", "图形验证码");
                String want = captchas.remove(str(p, "uuid")); // one use, right or wrong
                need(want != null && want.equalsIgnoreCase(captcha), "图形验证码错误，请重新输入");
                need(id.matches(IDENTITY), "身份证号格式不正确");
                need(!accounts.containsKey(id), "该身份证号已注册");
                need(phone.matches(PHONE), "手机号格式不正确");
                need(byPhone(phone) == null, "该手机号已注册");
                need(pwd.matches(PASSWORD), "密码须为6-18位数字加字母组合");
                useCode("reg", phone, dxyzm);
                String key = uuid();
                pending.put(key, p);
                return ok("key", key);
            }
            case "register/step2": {
                JSONObject d = pending.get(str(p, "key"));
                need(d != null, "注册信息已失效，请重新注册");
                String face = face(p, "imgData");
                pending.remove(str(p, "key"));
                addAccount(d.getString("identity"), d.getString("name"), d.getString("phone"), d.getString("password"), face);
                return ok("msg", "注册成功");
            }
            case "login/sendMsg": {
                String phone = phone(p);
                need(byPhone(phone) != null, "该手机号未注册");
                return sendSms("login", phone);
            }
            case "login": {
                String type = str(p, "loginType");
                if (type.equals("0")) {
                    a = accounts.get(must(p, "cardIdentity", "证件号"));
                    String pwd = must(p, "password", "密码");
                    need(a != null && a.password.equals(pwd), "证件号或密码错误");
                } else if (type.equals("1")) {
                    String phone = must(p, "phone", "手机号");
                    a = byPhone(phone);
                    need(a != null, "该手机号未注册");
                    useCode("login", phone, must(p, "dxyzm", "验证码"));
                } else if (type.equals("2")) {
                    a = accounts.get(must(p, "cardIdentity", "证件号"));
                    need(a != null, "该证件号未注册");
                    face(p, "imgData");
                } else {
                    throw new Fail("500", "不支持的登录方式");
                }
                return ok("msg", "登录成功", "token", issueToken(a.identity));
            }
            case "user/info": {
                a = me(r);
                JSONObject user = new JSONObject(true).fluentPut("nickName", a.name).fluentPut("phone", a.phone);
                return SM2Utils.encrypt(ok("identity", a.identity, "user", user).toJSONString());
            }
            case "question/insert": {
                a = me(r);
                feedback.add(new JSONObject(true).fluentPut("identity", a.identity).fluentPut("des", must(p, "des", "问题和建议")));
                return ok("msg", "提交成功");
            }
            case "question/error": {
                a = me(r);
                String type = str(p, "type");
                need(!type.isEmpty() && !type.equals("0"), "请选择报错类型");
                feedback.add(new JSONObject(true).fluentPut("identity", a.identity).fluentPut("type", type).fluentPut("des", str(p, "des")));
                return ok("msg", "提交成功");
            }
            case "license/list": {
                a = me(r);
                JSONArray list = new JSONArray();
                for (String code : a.licences) {
                    list.add(new JSONObject(true).fluentPut("authCode", code).fluentPut("name", LICENCE_KINDS.get(code)[0])
                            .fluentPut("url", "/license/img/" + code + ".png"));
                }
                return ok("data", list);
            }
            case "license/pdf2": { // raw JSON {authCode[, imageData]}
                a = me(r);
                String code = must(p, "authCode", "证照类型");
                need(a.licences.contains(code), "未找到该证照");
                if (isEmpty(str(p, "imageData"))) {
                    throw new Fail("301", "查看证照需要人脸认证");
                }
                face(p, "imageData");
                String[] kind = LICENCE_KINDS.get(code);
                byte[] pdf = Pics.pdf("Electronic licence (stand-in)", "Kind: " + code + " " + kind[1], "Holder ID: " + a.identity, "Phone: " + a.phone);
                String head = String.format("%-100s", "LICENCE:" + code + ":" + a.identity).replace(' ', '0');
                return ok("file_data", head + b64(pdf));
            }
            case "sfm/erwm": {
                a = me(r);
                face(p, "imageData");
                faceChecked.add(a.identity);
                return newIdentityCode(a);
            }
            case "sfm/refresh": {
                a = me(r);
                need(faceChecked.contains(a.identity), "请先进行人脸认证");
                return newIdentityCode(a);
            }
            case "scan/szt": { // {value: the scanned identity code}
                me(r);
                String value = p.isEmpty() ? r.text : str(p, "value");
                String owner = idCodes.remove(value);
                Long until = idCodeUntil.remove(value);
                need(owner != null && until > System.currentTimeMillis() && accounts.containsKey(owner), "身份码无效或已过期");
                Account o = accounts.get(owner);
                String prefix = "base64:";
                String photo = o.photo != null ? o.photo : b64(Pics.card(102, 126, new Color(0xE0E0E0), "ID", 30, false));
                return ok("data", new JSONObject(true).fluentPut("card_name", o.name).fluentPut("card_id", o.identity)
                        .fluentPut("card_phone", o.phone).fluentPut("photo", prefix + photo).fluentPut("photo_begin", prefix.length()));
            }
            case "scan/pc": { // the PC QR's fields but szt, plus imgData
                a = me(r);
                String sid = str(p, "sid");
                need("".equals(pcSessions.get(sid)), "二维码无效或已使用");
                face(p, "imgData");
                pcSessions.put(sid, a.identity);
                return ok("msg", "PC端登录成功");
            }
            case "menu/list": {
                me(r);
                JSONArray list = new JSONArray();
                list.add(module("服务大厅", base() + "/img/hall.png", base() + "/page/hall"));
                list.add(module("网证帮助", base() + "/img/help.png", base() + "/api/link/card/help"));
                list.add(module("网证注册点", base() + "/img/network.png", base() + "/api/link/network/address"));
                return ok("data", list);
            }
            case "user/password": {
                a = me(r);
                String pwd = must(p, "password", "密码");
                need(pwd.equals(str(p, "password2")), "两次密码不一致");
                need(pwd.matches(PASSWORD), "密码须为6-18位数字加字母组合");
                face(p, "imgData");
                a.password = pwd;
                dropTokens(a.identity);
                return ok("msg", "密码修改成功");
            }
            case "user/sendResetPhoneMsg": {
                a = me(r);
                String phone = phone(p);
                need(!phone.equals(a.phone), "新手机号不能与原手机号相同");
                need(byPhone(phone) == null, "该手机号已被其他账号使用");
                return sendSms("phone", phone);
            }
            case "user/phone": {
                a = me(r);
                String phone = phone(p);
                face(p, "imgData");
                useCode("phone", phone, must(p, "dxyzm", "验证码"));
                need(byPhone(phone) == null, "该手机号已被其他账号使用");
                a.phone = phone;
                dropTokens(a.identity);
                return ok("msg", "手机号修改成功");
            }
            case "user/sendDelMsg": {
                a = me(r);
                need(phone(p).equals(a.phone), "手机号与当前账号不符");
                return sendSms("del", a.phone);
            }
            case "user/del": {
                a = me(r);
                face(p, "imgData");
                useCode("del", a.phone, must(p, "dxyzm", "验证码"));
                accounts.remove(a.identity);
                dropTokens(a.identity);
                faceChecked.remove(a.identity);
                return ok("msg", "账号已注销");
            }
            case "user/sendForgetMsg":
                return sendSms("forget", me(r).phone);
            case "user/forget":
                a = me(r);
                useCode("forget", a.phone, must(p, "dxyzm", "验证码"));
                return ok("msg", "核验成功");
            case "external/validCode": {
                String phone = phone(p);
                useCode("reg", phone, must(p, "code", "验证码"));
                verifiedPhones.add(phone);
                return ok("msg", "验证成功");
            }
            case "external/verificationState":
                a = accounts.get(must(p, "identity", "身份证号"));
                need(a != null, "该身份证号未注册");
                return ok("data", a.name);
            case "external/auth/get":
            case "external/auth/set": { // {identity, number}: 7 asks, 1 grants, 0 withdraws
                a = accounts.get(must(p, "identity", "身份证号"));
                need(a != null, "用户不存在");
                if (api.endsWith("set")) {
                    String n = str(p, "number");
                    need(n.equals("0") || n.equals("1"), "授权参数错误");
                    a.authorised = n.equals("1");
                }
                return ok("data", new JSONObject().fluentPut("authSuccess", a.authorised ? "1" : "0"));
            }
            case "external/invitation/save": {
                String id = must(p, "identity", "身份证号"), phone = phone(p);
                need(accounts.containsKey(id), "该身份证号未注册");
                invitations.add(new JSONObject(true).fluentPut("identity", id).fluentPut("phone", phone));
                return ok("msg", "保存成功");
            }
            case "code/login": { // Scan_msg_url: form channel, codeChannel, sceneId, data, param
                Map<String, String> f = r.form;
                need(!isEmpty(f.get("codeChannel")) && !isEmpty(f.get("sceneId")) && !isEmpty(f.get("data")), "扫码参数不完整");
                JSONObject scan = new JSONObject(true);
                for (String k : new String[]{"channel", "codeChannel", "sceneId", "data", "param"}) {
                    scan.put(k, f.get(k));
                }
                scans.add(scan);
                return ok("msg", "认证成功");
            }
            case "link/card/help":
                return page("登录帮助", "<p>忘记密码：在登录页选择“刷脸登录”，或通过手机验证码登录后在个人中心重设密码。</p>"
                        + "<p>收不到验证码：请确认手机号与注册时一致。</p>");
            case "link/network/address":
                return page("网证注册点", "<p>请携带居民身份证到就近的网证注册点，使用网证机完成无纸化注册。</p>");
            case "link/download":
                return page("下载新版本", "<p>最新版本：" + updateVersion + "</p>");
            default:
                return null;
        }
    }

    private JSONObject newIdentityCode(Account a) {
        for (Iterator<Map.Entry<String, String>> it = idCodes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(a.identity)) { // a refresh ends the previous code
                idCodeUntil.remove(e.getKey());
                it.remove();
            }
        }
        String value = random("0123456789", 18);
        idCodes.put(value, a.identity);
        idCodeUntil.put(value, System.currentTimeMillis() + 60000);
        return ok("value", value, "qrcode", b64(Pics.qr(value)), "barcode", b64(Pics.barcode(value)));
    }

    private static JSONObject module(String title, String img, String link) {
        return new JSONObject(true).fluentPut("title", title).fluentPut("imgurl", img).fluentPut("openType", "1").fluentPut("linkurl", link);
    }

    // ---------------------------------------------------------------- the SDK's server (under sdkBase())

    private Object sdk(String path, Req r) {
        switch (path) {
            case "/api/verify": { // form channel 11 + param (RSA blocks under ParamCipher's key; no private half here)
                if (!"11".equals(r.form.get("channel")) || !rsaBlocks(r.form.get("param"))) {
                    return new JSONObject(true).fluentPut("code", 2).fluentPut("msg", "身份信息参数错误");
                }
                String token = uuid();
                sdkTokens.add(token);
                return new JSONObject(true).fluentPut("code", sdkVerifyCode)
                        .fluentPut("msg", sdkVerifyCode == 2 ? "身份信息核验未通过" : "核验完成").fluentPut("data", token);
            }
            case "/api/readCode": {
                return new JSONObject(true).fluentPut("code", "0").fluentPut("msg", "成功").fluentPut("labelsId", uuid())
                        .fluentPut("labels", random("0123456789", 4));
            }
            case "/api/videoVerify":
            case "/api/ewmVideoVerify": { // multipart: file + channel + param
                if (r.file == null || r.file.length == 0) {
                    return new JSONObject(true).fluentPut("code", 1).fluentPut("msg", "未收到视频文件");
                }
                if (!"11".equals(r.form.get("channel")) || !rsaBlocks(r.form.get("param"))) {
                    return new JSONObject(true).fluentPut("code", 2).fluentPut("msg", "认证参数错误");
                }
                videos.add(r.file.length);
                return new JSONObject(true).fluentPut("code", 0).fluentPut("msg", "认证通过").fluentPut("data", uuid());
            }
            default:
                if (path.equals("/page/result")) {
                    return page("认证结果", "<p>唇语视频认证通过。</p>");
                }
                if (path.startsWith("/page/")) { // webPageUrl + token + "&type=ht"
                    return page("网证认证", sdkTokens.contains(r.form.get("token"))
                            ? "<p>请按页面提示完成认证（" + esc(String.valueOf(r.form.get("type"))) + "）。</p>" : "<p>链接已失效，请重新发起认证。</p>");
                }
                return null;
        }
    }

    /** the honest check the stand-in can make without the private key: Base64 of whole 256-byte RSA blocks */
    private static boolean rsaBlocks(String param) {
        try {
            int n = Base64.getMimeDecoder().decode(param).length;
            return n > 0 && n % 256 == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- helpers

    private Account me(Req r) {
        String id = r.token == null ? null : tokens.get(r.token);
        if (id == null || !accounts.containsKey(id)) {
            throw new Fail("401", "登录已失效");
        }
        return accounts.get(id);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private void dropTokens(String identity) {
        tokens.values().removeAll(java.util.Collections.singleton(identity));
    }

    private JSONObject sendSms(String purpose, String phone) {
        String code = random("0123456789", 6);
        codes.put(purpose + ":" + phone, code);
        sms.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return ok("msg", "验证码已发送");
    }

    private void useCode(String purpose, String phone, String code) {
        String want = codes.get(purpose + ":" + phone);
        need(want != null && want.equals(code), "短信验证码错误或已失效");
        codes.remove(purpose + ":" + phone);
    }

    /** a face image: non-empty Base64 (the stand-in cannot compare faces) */
    private static String face(JSONObject p, String key) {
        String img = str(p, key);
        boolean ok;
        try {
            ok = Base64.getMimeDecoder().decode(img).length > 0;
        } catch (RuntimeException e) {
            ok = false;
        }
        need(ok, "未获取到有效的人脸图像");
        return img;
    }

    private static String phone(JSONObject p) {
        String phone = must(p, "phone", "手机号");
        need(phone.matches(PHONE), "手机号格式不正确");
        return phone;
    }

    private static String must(JSONObject p, String key, String what) {
        String v = str(p, key);
        need(!v.isEmpty(), what + "不能为空");
        return v;
    }

    private static String str(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null ? "" : v.trim();
    }

    private static void need(boolean ok, String msg) {
        if (!ok) {
            throw new Fail("500", msg);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject ok(Object... kv) {
        JSONObject o = new JSONObject(true).fluentPut("code", "0").fluentPut("msg", "成功");
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject fail(String code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String random(String alphabet, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return s.toString();
    }
}
