// Stand-in for the app's REST server, which can't be had here. It answers every request that
// APIStrings names, at the same paths and port, from state kept in memory and started from
// seed.txt beside this file; it "mails" passwords by printing them. Start it as README says.
package server;

import com.jalrolix.app.magicenglishsllttw.Utilities.APIStrings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class ApiServer {
    private static final Path DIR = Paths.get("stubs", "server");
    private static HttpServer server;
    private static ApiServer current;

    /** One parent account; the user name is the e-mail ID. */
    private static final class Account {
        String id, email, password, name, mobile, gender, googleId;
    }

    /** One learner; parentId stays null until its activation code is used. */
    private static final class Learner {
        String id, name, gender, school, code, parentId;
        List<String> kits;
    }

    /** One kit; each video is {group ("1" stories, "2" rhymes), videoID, topic name}. */
    private static final class Kit {
        String id, name;
        List<String[]> videos = new ArrayList<>();
    }

    /** A failure answered with its HTTP code and {"error":"message"}. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Endpoint {
        Object answer(Map<String, String> params) throws Failure;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Learner> learners = new LinkedHashMap<>();
    private final Map<String, Kit> kits = new LinkedHashMap<>();
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, String> lastSeen = new HashMap<>();
    private final Map<String, String> statuses = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer(List<String> seed) {
        for (String line : seed) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("parent")) {
                Account a = new Account();
                a.id = f[1]; a.email = f[2]; a.password = f[3]; a.name = f[4]; a.mobile = f[5]; a.gender = f[6]; a.googleId = f[7];
                accounts.put(a.id, a);
            } else if (f[0].equals("learner")) {
                Learner k = new Learner();
                k.id = f[1]; k.name = f[2]; k.gender = f[3]; k.school = f[4]; k.code = f[5];
                k.kits = Arrays.asList(f[6].split(","));
                k.parentId = f[7].isEmpty() ? null : f[7];
                learners.put(k.id, k);
            } else if (f[0].equals("kit")) {
                Kit kit = new Kit();
                kit.id = f[1]; kit.name = f[2];
                kits.put(kit.id, kit);
            } else if (f[0].equals("video")) {
                kits.get(f[1]).videos.add(new String[]{f[2], f[3], f[4]});
            }
        }
        endpoints.put(path(APIStrings.LOGIN_URL), this::login);
        endpoints.put(path(APIStrings.LOGIN_GOOGLE_URL), this::loginGoogle);
        endpoints.put(path(APIStrings.SIGNUP_URL), p -> signUp(p, null));
        endpoints.put(path(APIStrings.GOOGLE_SIGNUP), p -> signUp(p, required(p, "GoogleID", "Sign in with Google first.")));
        endpoints.put(path(APIStrings.FORGOT_PASSWORD), this::forgotPassword);
        endpoints.put(path(APIStrings.CHANGE_PASSWORD), this::changePassword);
        endpoints.put(path(APIStrings.MYPROFILE_URL), this::profile);
        endpoints.put(path(APIStrings.GET_KIDS), this::kids);
        endpoints.put(path(APIStrings.ADD_KID), this::addKid);
        endpoints.put(path(APIStrings.EDIT_KID), this::editKid);
        endpoints.put(path(APIStrings.GET_LEARNING_KIT_INFO), this::kitInfo);
        endpoints.put(path(APIStrings.LEARNING_KIT_STATS), this::stats);
        endpoints.put(path(APIStrings.UPDATE_STATUS), this::status);
    }

    /** Starts the server at APIStrings' address, or sets a running one back to the seed. */
    public static synchronized ApiServer start() throws IOException {
        current = new ApiServer(Files.readAllLines(DIR.resolve("seed.txt"), StandardCharsets.UTF_8));
        if (server == null) {
            URL base = new URL(APIStrings.BASE_URL);
            server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    current.serve(exchange);
                }
            });
            server.start();
        }
        return current;
    }

    /** Takes the server off the network, as a lost connection would, until the next start. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server listening at " + APIStrings.BASE_URL);
    }

    /** The password last "mailed" to an address, or null. */
    public synchronized String mailedPassword(String email) {
        return mailbox.get(email);
    }

    /** The status that the player last sent for a learner's video of a kit, or null. */
    public synchronized String status(String kidId, String kitId, String videoId) {
        return statuses.get(kidId + "/" + kitId + "/" + videoId);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        int code = 200;
        byte[] body;
        try {
            if (path.startsWith(path(APIStrings.GET_LEARNING_KITS))) {
                body = utf8(learningKits(path.substring(path(APIStrings.GET_LEARNING_KITS).length()).split("/")));
            } else if (path.equals(path(APIStrings.HELP_URL))) {
                type = "text/html";
                body = utf8("<html><body><h1>Magic English help</h1>"
                        + "<p>Sign up with your e-mail ID: your password comes by mail.</p>"
                        + "<p>Add a learner with the activation code from the school, typed in or scanned as a QR code.</p>"
                        + "<p>Tap a learner to see the learning kits, and a kit to play its stories and rhymes.</p>"
                        + "</body></html>");
            } else if (path.startsWith("/images/")) {
                type = "image/png";
                body = Files.readAllBytes(DIR.resolve("placeholder.png"));
            } else {
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null) {
                    throw new Failure(404, "No such service.");
                }
                body = utf8(endpoint.answer(form(exchange)));
            }
        } catch (Failure failure) {
            code = failure.code;
            body = utf8(object("error", failure.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object login(Map<String, String> p) throws Failure {
        Account a = byEmail(required(p, "UserName", "Enter the user name."));
        if (a == null || !a.password.equals(value(p, "Password"))) {
            throw new Failure(403, "Invalid user name or password.");
        }
        return loggedIn(a);
    }

    private Object loginGoogle(Map<String, String> p) throws Failure {
        String googleId = required(p, "GoogleID", "Sign in with Google first.");
        for (Account a : accounts.values()) {
            if (googleId.equals(a.googleId)) {
                return loggedIn(a);
            }
        }
        throw new Failure(404, "No account is linked to this Google account. Please sign up.");
    }

    private static Object loggedIn(Account a) {
        // The app takes the user ID from the first field.
        return object("UserID", a.id, "UserName", a.email);
    }

    private Object signUp(Map<String, String> p, String googleId) throws Failure {
        String email = required(p, "EmailId", "Enter the E-Mail ID.");
        if (byEmail(email) != null) {
            throw new Failure(409, "This E-Mail ID is already registered.");
        }
        for (Account other : accounts.values()) {
            if (googleId != null && googleId.equals(other.googleId)) {
                throw new Failure(409, "This Google account is already registered.");
            }
        }
        Account a = new Account();
        int id = 0;
        for (String other : accounts.keySet()) {
            id = Math.max(id, Integer.parseInt(other));
        }
        a.id = "" + (id + 1);
        a.email = email;
        a.name = value(p, "ParentName");
        a.mobile = value(p, "MobileNumber");
        a.gender = value(p, "Gender").isEmpty() ? "-" : value(p, "Gender");
        a.googleId = googleId;
        accounts.put(a.id, a);
        mailNewPassword(a);
        return object("message", "Registered. The password has been mailed to " + email + ".");
    }

    private Object forgotPassword(Map<String, String> p) throws Failure {
        Account a = byEmail(required(p, "EmailId", "Enter the E-Mail ID."));
        if (a == null) {
            throw new Failure(404, "This E-Mail ID is not registered.");
        }
        mailNewPassword(a);
        return object("message", "A new password has been mailed to " + a.email + ".");
    }

    private Object changePassword(Map<String, String> p) throws Failure {
        Account a = parent(p, "ProfileID");
        if (!a.password.equals(value(p, "OldPassword"))) {
            throw new Failure(403, "The old password is wrong.");
        }
        String newPassword = required(p, "NewPassword", "Enter the new password.");
        if (!newPassword.equals(value(p, "ConfirmPassword"))) {
            throw new Failure(400, "The new passwords do not match.");
        }
        a.password = newPassword;
        return object("message", "Password changed.");
    }

    private Object profile(Map<String, String> p) throws Failure {
        Account a = parent(p, "UserId");
        return object("data", object("ContactName", a.name, "Gender", a.gender, "MobileNo", a.mobile));
    }

    private Object kids(Map<String, String> p) throws Failure {
        Account a = parent(p, "ParentID");
        List<Object> list = new ArrayList<>();
        for (Learner k : learners.values()) {
            if (a.id.equals(k.parentId)) {
                list.add(object("KidID", k.id, "KidName", k.name, "Gender", k.gender, "SchoolName", k.school,
                        "KidIMG", image("kid", k.id)));
            }
        }
        return object("data", numbered(list));
    }

    private Object addKid(Map<String, String> p) throws Failure {
        Account a = parent(p, "ParentID");
        String code = required(p, "ActivationCode", "Enter the activation code.");
        for (Learner k : learners.values()) {
            if (k.code.equals(code)) {
                if (k.parentId != null) {
                    throw new Failure(409, "This activation code has already been used.");
                }
                k.parentId = a.id;
                return object("message", k.name + " has been added.");
            }
        }
        throw new Failure(404, "Invalid activation code.");
    }

    private Object editKid(Map<String, String> p) throws Failure {
        Account a = parent(p, "ParentID");
        Learner k = learner(a.id, value(p, "KidID"));
        k.name = required(p, "KidName", "Enter the learner's name.");
        k.gender = value(p, "Gender");
        a.mobile = value(p, "MobileNo");
        return object("message", "Learner details saved.");
    }

    /** The path after GET_LEARNING_KITS: parentID/cid/childID/at/productID. */
    private Object learningKits(String[] segments) throws Failure {
        if (segments.length != 5 || !segments[1].equals("cid") || !segments[3].equals("at")) {
            throw new Failure(404, "No such service.");
        }
        List<Object> list = new ArrayList<>();
        for (String kitId : learner(segments[0], segments[2]).kits) {
            Kit kit = kits.get(kitId);
            list.add(object("KitID", kit.id, "KitName", kit.name, "KitIMG", image("kit", kit.id)));
        }
        return object("data", object("1", object("KitList", numbered(list))));
    }

    private Object kitInfo(Map<String, String> p) throws Failure {
        Learner k = learner(value(p, "ParentID"), value(p, "ChildID"));
        Kit kit = kit(k, value(p, "KitID"));
        Map<String, Object> groups = new LinkedHashMap<>();
        for (String group : new String[]{"1", "2"}) {
            List<Object> list = new ArrayList<>();
            for (String[] video : kit.videos) {
                if (video[0].equals(group)) {
                    String key = k.id + "/" + video[1];
                    list.add(object("ProductImg", image("video", video[1]), "VideoID", video[1], "TopicName", video[2],
                            "NoOfView", "" + (views.containsKey(key) ? views.get(key) : 0),
                            "LastSeen", lastSeen.containsKey(key) ? lastSeen.get(key) : ""));
                }
            }
            groups.put(group, object("KitDetails", numbered(list)));
        }
        return object("data", groups);
    }

    private Object stats(Map<String, String> p) throws Failure {
        Learner k = learner(value(p, "ParentID"), value(p, "ChildID"));
        String key = k.id + "/" + video(kit(k, value(p, "KitID")), value(p, "VideoID"));
        views.put(key, (views.containsKey(key) ? views.get(key) : 0) + 1);
        lastSeen.put(key, new SimpleDateFormat("dd MMM yyyy, HH:mm").format(new Date()));
        return object("message", "Stats saved.");
    }

    private Object status(Map<String, String> p) throws Failure {
        Learner k = learner(value(p, "ParentID"), value(p, "KidID"));
        Kit kit = kit(k, value(p, "KitID"));
        String videoId = video(kit, value(p, "VideoID"));
        statuses.put(k.id + "/" + kit.id + "/" + videoId, required(p, "Status", "The status is missing."));
        return object("message", "Status saved.");
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account parent(Map<String, String> p, String name) throws Failure {
        Account a = accounts.get(value(p, name));
        if (a == null) {
            throw new Failure(404, "Unknown user. Please log in again.");
        }
        return a;
    }

    private Learner learner(String parentId, String kidId) throws Failure {
        Learner k = learners.get(kidId);
        if (k == null || k.parentId == null || !k.parentId.equals(parentId)) {
            throw new Failure(403, "This learner is not linked to your account.");
        }
        return k;
    }

    private Kit kit(Learner k, String kitId) throws Failure {
        if (!k.kits.contains(kitId)) {
            throw new Failure(404, "This kit is not assigned to the learner.");
        }
        return kits.get(kitId);
    }

    private static String video(Kit kit, String videoId) throws Failure {
        for (String[] video : kit.videos) {
            if (video[1].equals(videoId)) {
                return videoId;
            }
        }
        throw new Failure(404, "This video is not in the kit.");
    }

    private void mailNewPassword(Account a) {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
        }
        a.password = password.toString();
        mailbox.put(a.email, a.password);
        System.out.println("[mail to " + a.email + "] Your Magic English password is: " + a.password);
    }

    /** A parameter's value; the app sends a missing value as "null". */
    private static String value(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    private static String required(Map<String, String> p, String name, String message) throws Failure {
        if (value(p, name).isEmpty()) {
            throw new Failure(400, message);
        }
        return value(p, name);
    }

    /** The fields of a multipart/form-data body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        if (type == null || !type.contains("boundary=")) {
            return params;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split(Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            int value = part.indexOf("\r\n\r\n");
            if (name >= 0 && value >= 0 && part.endsWith("\r\n")) {
                params.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(value + 4, part.length() - 2));
            }
        }
        return params;
    }

    private static String path(String url) {
        try {
            return new URL(url).getPath();
        } catch (IOException e) {
            throw new IllegalArgumentException(url, e);
        }
    }

    private static String image(String kind, String id) {
        return APIStrings.BASE_URL + "images/" + kind + "/" + id + ".png";
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** The app reads lists as objects keyed "1".."n". */
    private static Map<String, Object> numbered(List<Object> list) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            object.put("" + (i + 1), list.get(i));
        }
        return object;
    }

    private static byte[] utf8(Object value) {
        return (value instanceof String ? (String) value : json(value)).getBytes(StandardCharsets.UTF_8);
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
