/*
 * STAND-IN for the app's web-app backend, which can't be had here. A plain HTTP server that takes
 * the app's form-encoded POSTs at /exec (field "type") and answers in JSON with the keys the app
 * reads. Accounts, PINs, payments and service requests live in memory; the plans, services and
 * countries come from catalogue.tsv beside this file; mail (PINs, new passwords) goes to an outbox
 * that is printed. Recordings are files under a folder it is given,
 * &lt;folder&gt;/&lt;userId&gt;/record/yyyyMMdd/&lt;camera&gt;/&lt;video&gt; (lower-case names), served at /files/.
 *
 * Run alone: java stubs/backend/BackendServer.java [port] [recordings folder]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Parses each /exec body into a map of decoded fields and hands it to answer, which is
 * synchronized, so all in-memory state changes one request at a time. answer serves the types that
 * need no account first, then looks up userId for every other type. The reply map goes out as JSON
 * with HTTP status 200 even when the request failed, because the outcome is carried in the "error"
 * key. Ids for users, verifications and payments are the list size plus one, and catalogue.tsv is
 * read only once, in the constructor, so editing it takes a restart.
 */
public final class BackendServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final Path recordings;
    private final List<Map<String, Object>> options = new ArrayList<>();
    private final List<Map<String, Object>> services = new ArrayList<>();
    private final List<Map<String, Object>> countries = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Map<String, Object>> payments = new ArrayList<>();
    private final Map<Integer, String[]> verifications = new HashMap<>();
    private final List<String> verifiedEmails = new ArrayList<>();
    private final List<String[]> outbox = new ArrayList<>();

    private static final class User {
        int id, optionId;
        String email, password, name, contactNo, location, pincode, homeAddress, country, registeredDate;
        boolean active;
        final List<Integer> logins = new ArrayList<>();
        final List<Integer> requestedServices = new ArrayList<>();
        final Map<Integer, String> serviceStatuses = new HashMap<>();
    }

    public BackendServer(int port, Path catalogue, Path recordings) throws IOException {
        this.recordings = recordings.toAbsolutePath().normalize();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (line.startsWith("option\t")) {
                options.add(map("id", Integer.parseInt(f[1]), "option", f[2], "description", f[3],
                        "price_in_inr", Integer.parseInt(f[4]), "price_in_usd", Integer.parseInt(f[5])));
            } else if (line.startsWith("service\t")) {
                services.add(map("id", Integer.parseInt(f[1]), "option_id", Integer.parseInt(f[2]),
                        "service", f[3], "description", f[4], "amount", f[5]));
            } else if (line.startsWith("country\t")) {
                countries.add(map("id", Integer.parseInt(f[1]), "countryName", f[2]));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/exec", this::handleRequest);
        server.createContext("/files/", this::handleFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path recordings = Paths.get(args.length > 1 ? args[1] : "recordings");
        Path catalogue = Paths.get("stubs/backend/catalogue.tsv");
        new BackendServer(port, catalogue, recordings).start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/exec, recordings in " + recordings.toAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The newest mail sent to the address, or null. */
    public synchronized String lastMailTo(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(email)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    /** Gives a requested service of the user a new status, as the care team does on the backend. */
    public synchronized void setServiceStatus(int userId, int serviceId, String status) {
        userById(userId).serviceStatuses.put(serviceId, status);
    }

    private void handleRequest(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Object reply;
        try {
            reply = answer(p);
        } catch (RuntimeException | URISyntaxException e) {
            reply = fail("bad request: " + e);
        }
        send(exchange, 200, "application/json", json(reply).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized Map<String, Object> answer(Map<String, String> p) throws IOException, URISyntaxException {
        String type = p.getOrDefault("type", "");
        User user = p.containsKey("userId") ? userById(Integer.parseInt(p.get("userId"))) : null;
        switch (type) {
            case "get_all_options":
                return ok("services", options);
            case "get_countries":
                return ok("countries", countries);
            case "get_services_for_option": {
                int optionId = Integer.parseInt(p.get("optionId"));
                return ok("services", services.stream().filter(s -> s.get("option_id").equals(optionId)).collect(Collectors.toList()));
            }
            case "check_email":
                return userByEmail(p.get("email")) == null ? ok() : fail("E-Mail Already Exists");
            case "send_verification_email": {
                String pin = String.format("%06d", RANDOM.nextInt(1_000_000));
                int verificationId = verifications.size() + 1;
                verifications.put(verificationId, new String[]{p.get("email"), pin});
                mail(p.get("email"), "Your PIN is " + pin);
                return ok("verfication_id", verificationId);
            }
            case "verify_email": {
                String[] sent = verifications.get(Integer.parseInt(p.get("verificationId")));
                if (sent == null || !sent[0].equals(p.get("email")) || !sent[1].equals(p.get("pin"))) {
                    return fail("Invalid Code");
                }
                verifiedEmails.add(sent[0]);
                return ok();
            }
            case "register": {
                int optionId = Integer.parseInt(p.get("option"));
                if (!verifiedEmails.contains(p.get("email")) || userByEmail(p.get("email")) != null || option(optionId) == null) {
                    return fail("Register Failed");
                }
                User u = new User();
                u.id = users.size() + 1;
                u.email = p.get("email");
                u.password = p.get("password");
                u.optionId = optionId;
                u.registeredDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                setProfile(u, p);
                users.add(u);
                return ok("user_id", u.id);
            }
            case "login": {
                User u = userByEmail(p.get("email"));
                if (u == null || !u.password.equals(p.get("password"))) {
                    return fail("Invalid Username / Password");
                }
                Map<String, Object> reply = ok("message", "Login Successful");
                reply.putAll(map("user_id", u.id, "name", u.name, "contactNo", Long.parseLong(u.contactNo),
                        "location", u.location, "registeredDate", u.registeredDate, "homeAddress", u.homeAddress,
                        "country", u.country, "pincode", u.pincode, "isActive", u.active, "cameraEnabled", hasRecordings(u)));
                List<Object> requested = new ArrayList<>();
                for (int id : u.requestedServices) {
                    requested.add(map("serivce_id", id, "service_name", service(id).get("service")));
                }
                reply.put("services", requested);
                reply.put("option", optionOf(u.optionId));
                return reply;
            }
            case "forgot_password": {
                User u = userByEmail(p.get("eMail"));
                if (u == null) {
                    return fail("Email Doesn't Exists");
                }
                String password = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
                u.password = md5(password);
                mail(u.email, "Your new password is " + password);
                return ok();
            }
            case "get_videos": {
                Path folder = underRecordings(p.get("path"));
                if (folder == null || !Files.isDirectory(folder)) {
                    return fail("not_found");
                }
                List<Object> entries = new ArrayList<>();
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path file : files.sorted().collect(Collectors.toList())) {
                        String name = file.getFileName().toString();
                        String modified = utc("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date(Files.getLastModifiedTime(file).toMillis()));
                        entries.add(map("name", name, "path_lower", (p.get("path").replaceFirst("/+$", "") + "/" + name).toLowerCase(Locale.US),
                                "client_modified", modified, "server_modified", modified,
                                "size", Files.isDirectory(file) ? 0 : (int) Files.size(file)));
                    }
                }
                return ok("result", map("entries", entries));
            }
            case "get_video_preview": {
                Path file = underRecordings(p.get("path"));
                if (file == null || !Files.isRegularFile(file)) {
                    return fail("not_found");
                }
                URI link = new URI("http", null, "127.0.0.1", server.getAddress().getPort(), "/files/" + recordings.relativize(file), null, null);
                return ok("result", map("link", link.toASCIIString()));
            }
        }
        if (user == null) {
            return fail("User Doesn't Exists");
        }
        switch (type) {
            case "check_active_status":
                return ok("isActive", user.active);
            case "add_login_record":
                user.logins.add(user.logins.size() + 1);
                return ok();
            case "get_camera_status":
                return ok("isActive", hasRecordings(user));
            case "get_option_for_user":
                return ok("option", optionOf(user.optionId));
            case "get_requested_services_for_user": {
                List<Object> requested = new ArrayList<>();
                for (int id : user.requestedServices) {
                    requested.add(map("service_id", id, "service_status", user.serviceStatuses.getOrDefault(id, "Requested"), "payment_status", "PENDING"));
                }
                return ok("services", requested);
            }
            case "service_requests": {
                List<Integer> ids = new ArrayList<>();
                for (String text : p.getOrDefault("services", "").split(",")) {
                    int id = text.isEmpty() ? 0 : Integer.parseInt(text);
                    if (service(id) != null && !user.requestedServices.contains(id)) {
                        ids.add(id);
                    }
                }
                if (ids.isEmpty()) {
                    return fail("No new service to request");
                }
                user.requestedServices.addAll(ids);
                return ok();
            }
            case "change_active_status":
                user.active = Boolean.parseBoolean(p.get("status"));
                return ok();
            case "update_option": {
                int optionId = Integer.parseInt(p.get("optionId"));
                if (option(optionId) == null) {
                    return fail("No such option");
                }
                user.optionId = optionId;
                return ok();
            }
            case "add_payment": {
                int optionId = Integer.parseInt(p.get("optionId"));
                if (option(optionId) == null) {
                    return fail("No such option");
                }
                payments.add(map("id", payments.size() + 1, "user_id", user.id, "option_id", optionId,
                        "amount", p.get("amount"), "transaction_id", Integer.parseInt(p.get("transactionId")),
                        "payment_status", p.get("paymentStatus"), "payment_date", utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Date())));
                return ok();
            }
            case "get_payments_for_user": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> payment : payments) {
                    if (payment.get("user_id").equals(user.id)) {
                        Map<String, Object> row = new LinkedHashMap<>(payment);
                        row.put("option", optionOf((Integer) payment.get("option_id")));
                        list.add(row);
                    }
                }
                return ok("payments", list);
            }
            case "change_password":
                if (!user.password.equals(p.get("oldPassword"))) {
                    return fail("Incorrect Old Password");
                }
                user.password = p.get("newPassword");
                return ok();
            case "edit_profile":
                setProfile(user, p);
                return ok();
            default:
                return fail("Unknown type " + type);
        }
    }

    private void setProfile(User u, Map<String, String> p) {
        u.name = p.get("name");
        u.contactNo = p.get("contactNo");
        u.location = p.get("location");
        u.pincode = p.get("pincode");
        u.homeAddress = p.get("homeAddress");
        u.country = p.get("country");
    }

    private boolean hasRecordings(User u) {
        return Files.isDirectory(recordings.resolve(u.id + "/record"));
    }

    private User userById(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    private User userByEmail(String email) {
        return users.stream().filter(u -> u.email.equals(email)).findFirst().orElse(null);
    }

    private Map<String, Object> option(int id) {
        return options.stream().filter(o -> o.get("id").equals(id)).findFirst().orElse(null);
    }

    private Map<String, Object> service(int id) {
        return services.stream().filter(s -> s.get("id").equals(id)).findFirst().orElse(null);
    }

    private Map<String, Object> optionOf(int id) {
        Map<String, Object> o = option(id);
        return map("option_id", id, "option_name", o.get("option"), "description", o.get("description"),
                "price_in_inr", o.get("price_in_inr"), "price_in_usd", o.get("price_in_usd"));
    }

    private static String utc(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private void mail(String to, String text) {
        outbox.add(new String[]{to, text});
        System.out.println("MAIL to " + to + ": " + text);
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        Path file = underRecordings(exchange.getRequestURI().getPath().substring("/files".length()));
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = Files.probeContentType(file);
            send(exchange, 200, type == null ? "video/mp4" : type, Files.readAllBytes(file));
        }
    }

    /** The path inside the recordings folder, or null when it would lead outside. */
    private Path underRecordings(String path) {
        Path resolved = recordings.resolve(path.replaceFirst("^/+", "")).normalize();
        return resolved.startsWith(recordings) ? resolved : null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("error", false);
        m.putAll(map(keysAndValues));
        return m;
    }

    private static Map<String, Object> fail(String message) {
        return map("error", true, "message", message);
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream()
                    .map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        } else if (value instanceof List) {
            return ((List<?>) value).stream().map(BackendServer::json).collect(Collectors.joining(",", "[", "]"));
        } else if (value instanceof String) {
            StringBuilder s = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return s.append('"').toString();
        }
        return String.valueOf(value);
    }
}
