/*
 * Stand-in for the backends the code calls, which cannot be reached from here:
 *  - http://app-backend.example, the app's content backend: GET /homepage_api/, /notifications/ and
 *    /twitter/ answer the JSON arrays held in the data folder;
 *  - https://breathe.example, the site's form endpoint: each POST /wp-admin/admin-post.php
 *    (multipart form) is recorded in <received>/location/<n>.json;
 *  - https://api.wellatro.com, the bug-tracker API (/v1/...): projects, with their api keys, users
 *    and option lists, come from <data>/projects.json; bugs and attachments go to <received>/bugs/.
 * Nothing is canned: answers come from the data folder and from what was received before.
 *
 * Runs reach it by name: -Djdk.net.hosts.file maps the three host names to 127.0.0.1, and the
 * truststore settings (-Djavax.net.ssl.trustStore and its password and type) trust the certificate
 * of the keystore given here by -Dstandin.keystore and -Dstandin.storepass. As every host is
 * 127.0.0.1, hosts are told apart by path only; one handler serves http (port 80) and https (443).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request, on either port, is read whole by handle and passed to route, which picks a reply
 * by method and path pattern; any exception there becomes a 500 error body, and an empty reply
 * body is sent as no body at all. Bug-tracker routes read projects.json again on every call, so
 * edits to it take effect without a restart, and they accept only an Authorization value equal to
 * the project's api_key. Bug, attachment and form counters start from the highest numbers already
 * in the received folder and are bumped atomically, so requests running at once on the thread pool
 * get distinct file names. An attachment is accepted only when its bug's saved .project file names
 * a project whose key matches.
 */
public final class StandInServer {

    // Only JSON trees are written: Gson 2.3.1 cannot reflect on JDK 17's own collection classes.
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern CONTENT_PATH = Pattern.compile("/(homepage_api|notifications|twitter)/?");
    private static final Pattern PROJECT_PATH = Pattern.compile("/v1/projects/([^/]+)/([a-z-]+)/?");
    private static final Pattern ATTACHMENT_PATH = Pattern.compile("/v1/bugs/([^/]+)/attachments/?");

    /** Project list routes: path segment -> {answer's key, project's field}. */
    private static final Map<String, String[]> LISTS = Map.of(
            "users", new String[] {"users", "users"},
            "sections", new String[] {"sections", "sections"},
            "bug-severity-scheme", new String[] {"scheme", "severity"},
            "bug-type-scheme", new String[] {"scheme", "type"},
            "bug-reproducibility-scheme", new String[] {"scheme", "reproducibility"});

    private record Reply(int status, String type, byte[] body) {}

    private record Part(String name, String filename, byte[] content) {}

    private final File dataDir;
    private final File bugsDir;
    private final File locationDir;
    private final AtomicInteger lastBugId;
    private final AtomicInteger lastAttachmentId;
    private final AtomicInteger lastLocationId;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    private StandInServer(File dataDir, File receivedDir) {
        this.dataDir = dataDir;
        this.bugsDir = new File(receivedDir, "bugs");
        this.locationDir = new File(receivedDir, "location");
        // Numbering goes on from what an earlier run left in the same received folder.
        lastBugId = new AtomicInteger(highestNumber(bugsDir, "(\\d+)\\.json"));
        lastLocationId = new AtomicInteger(highestNumber(locationDir, "(\\d+)\\.json"));
        int attachment = 0;
        File[] bugDirs = bugsDir.listFiles(File::isDirectory);
        for (File dir : bugDirs == null ? new File[0] : bugDirs) {
            attachment = Math.max(attachment, highestNumber(dir, "(\\d+)-.*"));
        }
        lastAttachmentId = new AtomicInteger(attachment);
    }

    /** Starts with the folders named by system properties standin.data and standin.received. */
    public static StandInServer start() throws IOException {
        return start(new File(property("standin.data")), new File(property("standin.received")));
    }

    /** Listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https). */
    public static StandInServer start(File dataDir, File receivedDir) throws IOException {
        StandInServer server = new StandInServer(dataDir, receivedDir);
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            SSLContext tls = tlsContext();
            // Created unbound, then bound: the JDK binds server sockets with SO_REUSEADDR, so a
            // new server in the same JVM can take the ports right after stop().
            server.http = HttpServer.create();
            server.https = HttpsServer.create();
            server.https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer s : List.of(server.http, server.https)) {
                s.createContext("/", server::handle);
                s.setExecutor(server.executor);
            }
            server.http.bind(new InetSocketAddress(loopback, 80), 0);
            server.https.bind(new InetSocketAddress(loopback, 443), 0);
            server.http.start();
            server.https.start();
        } catch (IOException | RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
    }

    private static SSLContext tlsContext() throws IOException {
        String path = property("standin.keystore");
        char[] password = property("standin.storepass").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use keystore " + path, e);
        }
    }

    private void handle(HttpExchange exchange) {
        Reply reply;
        try {
            // The JDK server undoes chunked transfer encoding; this reads the whole body.
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "Stand-in server failure: " + e, null);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            out.write(reply.body());
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, Headers headers, byte[] body) throws IOException {
        Matcher m = CONTENT_PATH.matcher(path);
        if (method.equals("GET") && m.matches()) {
            File file = new File(dataDir, m.group(1) + ".json");
            return file.isFile() ? new Reply(200, JSON, Files.readAllBytes(file.toPath()))
                    : error(404, "No " + file.getName() + " in the data folder.", null);
        }
        if (method.equals("POST") && path.equals("/wp-admin/admin-post.php")) {
            return receiveForm(headers, body);
        }
        m = PROJECT_PATH.matcher(path);
        if (m.matches() && (method.equals("GET") && LISTS.containsKey(m.group(2))
                || method.equals("POST") && m.group(2).equals("bugs"))) {
            JsonObject project = findProject(m.group(1));
            if (project == null) {
                return error(404, "Project not found.", null);
            }
            if (!authorized(project, headers)) {
                return error(401, "Unauthorized.", null);
            }
            if (method.equals("POST")) {
                return createBug(project, body);
            }
            String[] list = LISTS.get(m.group(2));
            JsonObject answer = new JsonObject();
            answer.add(list[0], items(project, list[1]));
            return json(200, answer);
        }
        m = ATTACHMENT_PATH.matcher(path);
        if (method.equals("POST") && m.matches()) {
            return addAttachment(m.group(1), headers, body);
        }
        return error(404, "Not found: " + method + " " + path, null);
    }

    /** Records the form's fields as one JSON object, e.g. {"json":"{...}","submit":"...","action":"..."}. */
    private Reply receiveForm(Headers headers, byte[] body) throws IOException {
        List<Part> parts = parseMultipart(headers.getFirst("Content-Type"), body);
        if (parts == null) {
            return new Reply(400, "text/plain", "Expected a multipart/form-data body.".getBytes(UTF_8));
        }
        JsonObject fields = new JsonObject();
        for (Part part : parts) {
            if (part.name() != null) {
                fields.addProperty(part.name(), new String(part.content(), UTF_8));
            }
        }
        write(new File(locationDir, lastLocationId.incrementAndGet() + ".json"), GSON.toJson(fields).getBytes(UTF_8));
        return new Reply(200, "text/plain", "OK".getBytes(UTF_8));
    }

    private Reply createBug(JsonObject project, byte[] body) throws IOException {
        JsonObject bug;
        try {
            bug = new JsonParser().parse(new String(body, UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "The body is not a JSON object.", null);
        }
        JsonObject errors = new JsonObject();
        List<String> messages = new ArrayList<>();
        JsonElement title = bug.get("title");
        if (title == null || !title.isJsonPrimitive() || title.getAsString().trim().isEmpty()) {
            addError(errors, messages, "title", "The title field is required.");
        }
        checkChoice(bug, "severity_id", items(project, "severity"), errors, messages);
        checkChoice(bug, "type_id", items(project, "type"), errors, messages);
        checkChoice(bug, "reproducibility_id", items(project, "reproducibility"), errors, messages);
        checkChoice(bug, "project_section_id", items(project, "sections"), errors, messages);
        checkChoice(bug, "assigned_user_id", items(project, "users"), errors, messages);
        if (!messages.isEmpty()) {
            return error(400, String.join(" ", messages), errors);
        }
        int id = lastBugId.incrementAndGet();
        // The bug's project is kept beside it, for the key check on its attachments.
        write(new File(bugsDir, id + ".project"), project.get("id").getAsString().getBytes(UTF_8));
        write(new File(bugsDir, id + ".json"), body);
        return idReply(id);
    }

    /** A present, non-null value must be the id of one of the choices. */
    private static void checkChoice(JsonObject bug, String field, JsonArray choices, JsonObject errors, List<String> messages) {
        JsonElement value = bug.get(field);
        if (value == null || value.isJsonNull()) {
            return;
        }
        for (JsonElement choice : choices) {
            if (value.isJsonPrimitive() && choice.getAsJsonObject().get("id").getAsString().equals(value.getAsString())) {
                return;
            }
        }
        addError(errors, messages, field, "The selected " + field.replace('_', ' ') + " is invalid.");
    }

    private Reply addAttachment(String bugId, Headers headers, byte[] body) throws IOException {
        bugId = bugId.matches("\\d{1,9}") ? String.valueOf(Integer.parseInt(bugId)) : "none";
        File projectFile = new File(bugsDir, bugId + ".project");
        if (!projectFile.isFile() || !new File(bugsDir, bugId + ".json").isFile()) {
            return error(404, "Bug not found.", null);
        }
        JsonObject project = findProject(new String(Files.readAllBytes(projectFile.toPath()), UTF_8));
        if (project == null || !authorized(project, headers)) {
            return error(401, "Unauthorized.", null);
        }
        List<Part> parts = parseMultipart(headers.getFirst("Content-Type"), body);
        Part file = parts == null ? null : parts.stream().filter(p -> "file".equals(p.name())).findFirst().orElse(null);
        if (file == null) {
            String message = "The file field is required.";
            return error(400, message, addError(new JsonObject(), new ArrayList<>(), "file", message));
        }
        int id = lastAttachmentId.incrementAndGet();
        write(new File(new File(bugsDir, bugId), id + "-" + safeName(file.filename())), file.content());
        return idReply(id);
    }

    private JsonObject findProject(String id) throws IOException {
        File file = new File(dataDir, "projects.json");
        JsonArray projects = file.isFile()
                ? new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), UTF_8)).getAsJsonArray()
                : new JsonArray();
        for (JsonElement project : projects) {
            if (project.getAsJsonObject().get("id").getAsString().equals(id)) {
                return project.getAsJsonObject();
            }
        }
        return null;
    }

    /** The client sends the api key as the whole Authorization value. */
    private static boolean authorized(JsonObject project, Headers headers) {
        String key = headers.getFirst("Authorization");
        return key != null && project.has("api_key") && key.equals(project.get("api_key").getAsString());
    }

    private static JsonArray items(JsonObject project, String field) {
        JsonElement list = project.get(field);
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    /** A BaseResponse error body: {"error":true,"status":..,"error_message":..,"errors":{field:[..]}}. */
    private static Reply error(int status, String message, JsonObject errors) {
        JsonObject body = new JsonObject();
        body.addProperty("error", true);
        body.addProperty("status", status);
        body.addProperty("error_message", message);
        body.add("errors", errors == null ? new JsonObject() : errors);
        return json(status, body);
    }

    private static JsonObject addError(JsonObject errors, List<String> messages, String field, String message) {
        JsonArray list = new JsonArray();
        list.add(new JsonPrimitive(message));
        errors.add(field, list);
        messages.add(message);
        return errors;
    }

    private static Reply idReply(int id) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        return json(200, body);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, GSON.toJson(body).getBytes(UTF_8));
    }

    /** The parts of a multipart body, or null when the content type is not multipart with a boundary. */
    private static List<Part> parseMultipart(String contentType, byte[] body) {
        String boundary = contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")
                ? null : param(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        // A CRLF put in front lets the first delimiter be found like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && !(at + delimiter.length + 1 < data.length && data[at + delimiter.length] == '-'
                && data[at + delimiter.length + 1] == '-')) {  // stop at the closing delimiter
            int lineEnd = indexOf(data, "\r\n".getBytes(ISO_8859_1), at + delimiter.length);
            int headersEnd = lineEnd < 0 ? -1 : indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), lineEnd);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String name = null;
            String filename = null;
            String headerText = headersEnd > lineEnd ? new String(data, lineEnd + 2, headersEnd - lineEnd - 2, UTF_8) : "";
            for (String line : headerText.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                }
            }
            parts.add(new Part(name, filename, Arrays.copyOfRange(data, headersEnd + 4, next)));
            at = next;
        }
        return parts;
    }

    /** A header parameter such as boundary=... or name="...", quoted or not. */
    private static String param(String header, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE).matcher(header);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The last path segment of the client's file name, keeping only safe characters. */
    private static String safeName(String filename) {
        String name = filename == null ? "" : filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return name.isEmpty() || name.startsWith(".") ? "file" + name : name;
    }

    private static int highestNumber(File dir, String namePattern) {
        int highest = 0;
        String[] names = dir.list();
        for (String name : names == null ? new String[0] : names) {
            Matcher m = Pattern.compile(namePattern).matcher(name);
            if (m.matches() && m.group(1).length() < 10) {
                highest = Math.max(highest, Integer.parseInt(m.group(1)));
            }
        }
        return highest;
    }

    private static void write(File file, byte[] content) throws IOException {
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), content);
    }

    private static String property(String name) throws IOException {
        String value = System.getProperty(name);
        if (value == null || value.isEmpty()) {
            throw new IOException("System property " + name + " is not set");
        }
        return value;
    }
}
