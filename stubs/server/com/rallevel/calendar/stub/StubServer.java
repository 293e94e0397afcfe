package com.rallevel.calendar.stub;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's remote services, on this machine only: an HTTPS server on 127.0.0.1:443 (the JVM
 * hosts file stubs/hosts maps the app's host names here; the certificate is made by src/build/test-stubs.sh).
 * It holds the private half (stubs/server/stub-rsa.properties) of the public key the app is given by
 * -Dcalendar.rsa.modulus, opens the app's encrypted requests and answers each from what it asked: start config,
 * update check, holidays, feedback and the cancel-account page here, the member API in MemberService, weather in
 * WeatherService, the horoscope in HoroscopeService.
 * Used as a JUnit @ClassRule by the tests that need it and by the start command (launch.Launch).
 */
public class StubServer extends ExternalResource {
    private static final Base64.Decoder B64D = Base64.getUrlDecoder();
    private static final Base64.Encoder B64E = Base64.getUrlEncoder().withoutPadding();
    private static final byte[] IV = "16-Bytes--String".getBytes(StandardCharsets.US_ASCII);

    /** "HOST METHOD PATH" of each request, and the plain parameters it carried. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> params = new CopyOnWriteArrayList<>();
    /** The SMS code sent to each mobile (a test may set one before the app asks for it). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Cloud backups, "memberId/type" -> items as uploaded, each stamped with its serverUpdateTime. */
    public final Map<String, List<JSONObject>> backups = new ConcurrentHashMap<>();
    /** The app version the update check offers; a request with a lower version code gets it. */
    public volatile int latestVersion;
    /** The operation type of the splash the start config offers, -1 none (a test sets it, or -Dstub.splash=<type>). */
    public volatile int splash = Integer.getInteger("stub.splash", -1);
    /** Feedback and weather barrage messages received, each as its form. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> barrages = new CopyOnWriteArrayList<>();
    private final MemberService members = new MemberService(this);
    /**
     * The cancel-account page (opened with key and paramd naming the member): its one button asks memberLogout/cancel
     * with the same query to cancel the member, then calls the app's JavaScript interface with "1", or "2" on failure.
     */
    private static final String LOGOUT_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>账号注销</title></head><body>"
            + "<p>注销后帐号及其资料将被删除，无法恢复。</p><button onclick=\"cancelAccount()\">确认注销</button><script>"
            + "function cancelAccount() { var request = new XMLHttpRequest(); request.open('POST', 'cancel' + location.search);"
            + " request.onloadend = function () { AndroidWebView.callAndroidAction(request.status == 200 ? '1' : '2'); };"
            + " request.send(); }</script></body></html>";
    private HttpsServer server;
    private PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();

    @Override
    protected void before() throws Exception {
        Properties key = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/stub-rsa.properties")) {
            key.load(in);
        }
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(
                new BigInteger(key.getProperty("modulus")), new BigInteger(key.getProperty("privateExponent"))));
        server = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("localhost"), Integer.getInteger("stub.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestMethod() + " " + path);
        String reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(body);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = parseForm(query == null ? "" : query);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.endsWith("/ddn_app/doWhat")) {
                reply = doWhat(form.containsKey("data") ? parseForm(rsaOpen(form.get("data"))) : form);
            } else if (path.startsWith("/splash/")) {
                sendSplash(ex, name);
                return;
            } else if (path.endsWith("/auth/api/queryHolidays")) {
                reply = sealed(form, p -> envelope(holidays(Integer.parseInt(p.get("year")))));
            } else if (path.endsWith("/auth/api/queryHolidayDesc")) {
                reply = sealed(form, p -> envelope(holidayDescriptions(Integer.parseInt(p.get("year")))));
            } else if (path.equals("/auth/memberLogout/logoutPage")) {
                send(ex, 200, "text/html; charset=utf-8", LOGOUT_PAGE);
                return;
            } else if (path.equals("/auth/memberLogout/cancel")) {
                send(ex, members.cancel(opened(q).get("access_token")) ? 200 : 401, "{}");
                return;
            } else if (path.startsWith("/auth/") && MemberService.APIS.contains(name)) {
                reply = sealed(form, p -> members.answer(name, p));
            } else if (name.equals("getMoJiWeather")) {
                reply = WeatherService.weather(new org.json.JSONArray(body), System.currentTimeMillis());
            } else if (name.equals("getMoJiCityId")) {
                reply = WeatherService.cityId(q.get("district"), q.get("city"));
            } else if (name.equals("MoJiHotCitys")) {
                reply = WeatherService.hotCities().toString();
            } else if (name.equals("saveAndPush")) {
                barrages.add(form);
                reply = new JSONObject().put("msg", "OK").put("count", barrages.size()).toString();
            } else if (name.equals("getXzData")) {
                reply = HoroscopeService.zodiac(q.get("xz"), Integer.parseInt(q.get("page")), q.get("date"));
            } else if (name.equals("AppUpdate")) {
                params.add(form);
                reply = new JSONObject().put("isUpdate", updateOffered(form) ? 1 : 0).toString();
            } else if (name.equals("feedbackConfig")) {
                params.add(form);
                reply = new JSONObject().put("tip", "您正在使用版本 " + form.get("currentversion")
                        + "，请写下问题和联系方式，已收到 " + feedback.size() + " 条反馈").toString();
            } else if (name.equals("feedback")) {
                if (!form.getOrDefault("content", "").trim().isEmpty()) feedback.add(form);
                reply = new JSONObject().put("status", form.getOrDefault("content", "").trim().isEmpty() ? 0 : 1).toString();
            } else if (path.startsWith("/apk/") && name.endsWith(".apk")) {
                // A downloaded app: a zip whose one entry holds the name asked for.
                java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
                    zip.putNextEntry(new java.util.zip.ZipEntry("assets/name.txt"));
                    zip.write(name.getBytes(StandardCharsets.UTF_8));
                }
                ex.sendResponseHeaders(200, apk.size());
                try (OutputStream os = ex.getResponseBody()) {
                    apk.writeTo(os);
                }
                return;
            } else {
                send(ex, 404, "{}");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{}");
            return;
        }
        send(ex, 200, reply);
    }

    interface Service {
        String answer(Map<String, String> params) throws Exception;
    }

    /** Opens a key=RSA(aesKey)&paramd=AES(params) request; answers {ret, data: AES(reply), key: RSA({value})}. */
    private String sealed(Map<String, String> form, Service service) throws Exception {
        Map<String, String> plain = opened(form);
        String replyKey = randomKey();
        JSONObject reply = new JSONObject();
        reply.put("ret", 0);
        reply.put("data", aes(Cipher.ENCRYPT_MODE, service.answer(plain), replyKey));
        reply.put("key", rsaSeal(new JSONObject().put("value", replyKey).toString()));
        return reply.toString();
    }

    /** The parameters of a key=RSA(aesKey)&paramd=AES(params) request. */
    private Map<String, String> opened(Map<String, String> form) throws Exception {
        String aesKey = rsaOpen(form.get("key"));
        // The app joins its parameters as raw text (only "data" and "extra" are URL-encoded).
        Map<String, String> plain = new HashMap<>();
        for (String pair : aes(Cipher.DECRYPT_MODE, form.get("paramd"), aesKey).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) plain.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        params.add(plain);
        return plain;
    }

    /** A fresh 16-character AES key. */
    private String randomKey() {
        return (Long.toString(random.nextLong() & Long.MAX_VALUE, 36) + "0000000000000000").substring(0, 16);
    }

    private static String envelope(Object data) throws Exception {
        return MemberService.ok(data.toString()).toString();
    }

    /**
     * The start config: a splash only when {@link #splash} is set and the request names the app; no preps (0), a
     * fresh AES key under the private key, and for this year and the
     * next the date the holiday table was last changed ("calendar<year>"), by which the app refetches holidays.
     * The update check's form (with currentversion) also gets is_update, channelversion and upgradeVo.
     */
    private String doWhat(Map<String, String> p) throws Exception {
        params.add(p);
        String aesKey = randomKey();
        String changed = new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                new java.util.Date(new java.io.File("stubs/server/holidays.txt").lastModified()));
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        JSONObject extra = new JSONObject().put("splashClickArea", false)
                .put("calendar" + year, changed).put("calendar" + (year + 1), changed);
        JSONObject reply = new JSONObject().put("preps", 0).put("aesKey", rsaSeal(aesKey)).put("extra", extra)
                .put("is_splash", 0);
        if (splash >= 0 && p.containsKey("apkname")) {
            // One recommended entry of that type (1: its button downloads an APK), its picture named after the channel.
            reply.put("is_splash", 1).put("is_recomapp", 1).put("recomApps", new JSONArray().put(new JSONObject()
                    .put("operationType", splash).put("title", p.get("source")).put("events", "")
                    .putOpt("apkUrl", splash == 1 ? "https://files.example/apk/" + p.get("source") + ".apk" : null)
                    .put("imgUrl", "https://www.service.example/splash/" + p.get("source") + ".png")));
        }
        if (p.containsKey("currentversion")) {
            reply.put("is_update", updateOffered(p) ? 1 : 0).put("channelversion", latestVersion)
                    .put("upgradeVo", new JSONObject()
                            .put("downurl", "https://files.example/apk/" + p.get("apkname") + "-" + latestVersion + ".apk")
                            .put("updaterate", 100).put("updatetimes", 3)
                            .put("updatedesc", "版本 " + latestVersion + "（当前 " + p.get("currentversion") + "）"));
        }
        return reply.toString();
    }

    /** The update check: offered when the request's currentversion is below latestVersion. */
    private boolean updateOffered(Map<String, String> p) {
        return Integer.parseInt(p.getOrDefault("currentversion", "0")) < latestVersion;
    }

    /**
     * The statutory holidays of a year from stubs/server/holidays.txt: [{id: yyyy-MM-dd, status: 1 off | 2 make-up
     * workday, remark}].
     */
    static JSONArray holidays(int year) throws Exception {
        JSONArray days = new JSONArray();
        for (Object[] h : holidayTable(year)) {
            Solar start = (Solar) h[1];
            for (int i = 0; i < (Integer) h[2]; i++) {
                days.put(new JSONObject().put("id", start.next(i).toYmd()).put("status", 1).put("remark", h[0]));
            }
            for (Solar day : makeUpDays(h)) {
                days.put(new JSONObject().put("id", day.toYmd()).put("status", 2).put("remark", h[0]));
            }
        }
        return days;
    }

    /**
     * The weekend days worked in return for a holiday: one for each weekday off beyond its statutory days, taken
     * from the weekend days nearest the holiday, before and after it in turn.
     */
    static List<Solar> makeUpDays(Object[] h) {
        Solar start = (Solar) h[1];
        int days = (Integer) h[2];
        int owed = -(Integer) h[3];
        for (int i = 0; i < days; i++) {
            if (start.next(i).getWeek() % 6 != 0) owed++;
        }
        List<Solar> list = new java.util.ArrayList<>();
        Solar before = start, after = start.next(days - 1);
        while (list.size() < owed) {
            do before = before.next(-1); while (before.getWeek() % 6 != 0);
            list.add(0, before);
            if (list.size() == owed) break;
            do after = after.next(1); while (after.getWeek() % 6 != 0);
            list.add(after);
        }
        return list;
    }

    private static String monthDay(Solar day) {
        return day.getMonth() + "月" + day.getDay() + "日";
    }

    /** Each holiday of a year: [{id, name, range: "M月d日-M月d日", exchange: the make-up workdays "M月d日、…", days}]. */
    static JSONArray holidayDescriptions(int year) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] h : holidayTable(year)) {
            Solar start = (Solar) h[1];
            Solar end = start.next((Integer) h[2] - 1);
            StringBuilder exchange = new StringBuilder();
            for (Solar day : makeUpDays(h)) {
                exchange.append(exchange.length() > 0 ? "、" : "").append(monthDay(day));
            }
            list.put(new JSONObject().put("id", start.toYmd()).put("name", h[0])
                    .put("range", monthDay(start) + "-" + monthDay(end))
                    .put("exchange", exchange.toString()).put("days", h[2]));
        }
        return list;
    }

    private static List<Object[]> holidayTable(int year) throws IOException {
        List<Object[]> table = new java.util.ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/holidays.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split(",");
            Solar start;
            if (f[1].equals("solar")) {
                start = Solar.fromYmd(year, Integer.parseInt(f[2]), Integer.parseInt(f[3]));
            } else if (f[1].equals("term")) {
                start = Solar.fromYmd(year, 6, 1).getLunar().getJieQiTable().get(f[2]);
            } else if (Integer.parseInt(f[3]) == 0) {
                start = Lunar.fromYmd(year, 1, 1).getSolar().next(-1);
            } else {
                start = Lunar.fromYmd(year, Integer.parseInt(f[2]), Integer.parseInt(f[3])).getSolar();
            }
            table.add(new Object[]{f[0], start, Integer.parseInt(f[4]), Integer.parseInt(f[5])});
        }
        return table;
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /**
     * Undoes the app's RsaUtils.encryptLong and AppUtils.encryptWithRsa: '#'-joined blocks, each under the public
     * key, in URL-safe or standard Base64 (whose '+' arrives as ' ' after form decoding).
     */
    private String rsaOpen(String blocks) throws Exception {
        StringBuilder out = new StringBuilder();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        for (String block : blocks.split("#")) {
            String urlSafe = block.replace(' ', '+').replace('+', '-').replace('/', '_').replace("=", "");
            out.append(new String(cipher.doFinal(B64D.decode(urlSafe)), StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    /** What the app's public-key decryption opens: one block under the private key. */
    private String rsaSeal(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return B64E.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The app's AesUtils cipher: AES/CBC, the key's UTF-8 bytes padded to 16, a fixed IV, URL-safe Base64. */
    private static String aes(int mode, String text, String key) throws Exception {
        byte[] k = new byte[16];
        byte[] kb = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(kb, 0, k, 0, Math.min(kb.length, 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(IV));
        if (mode == Cipher.ENCRYPT_MODE) {
            return B64E.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(B64D.decode(text)), StandardCharsets.UTF_8);
    }

    /** The splash picture: a PNG in one colour taken from its name. */
    private static void sendSplash(HttpExchange ex, String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(72, 128, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 72; x++) {
            for (int y = 0; y < 128; y++) image.setRGB(x, y, name.hashCode() & 0xffffff);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
