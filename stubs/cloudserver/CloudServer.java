// Stand-in for the cloud providers' servers (OneDrive, Dropbox, Google Drive, Yandex Disk, Box, and the
// sign-in and token endpoints of those and Spotify): one local HTTP server that serves a local folder in
// each provider's JSON shape for the calls the app's API services make, streams file content, shows a
// plain sign-in page that grants any code, issues random tokens, and refuses unknown or expired tokens
// with 401. AuthConfig points the app here when the system property cmp.cloud.server is set: a provider
// URL "https://host/path" becomes "<server>/host/path", so the first path segment is the provider's host.
// Plain Java 17, no dependencies: java stubs/cloudserver/CloudServer.java <port> <folder>
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CloudServer {
    /** Page size where the client names none (Dropbox, OneDrive, Google Drive listings). */
    public static volatile int pageSize = 100;

    /** The paths (after the host) of the providers' sign-in pages. */
    private static final Set<String> SIGN_IN_PATHS = Set.of("/common/oauth2/v2.0/authorize", "/oauth2/authorize",
            "/o/oauth2/v2/auth", "/authorize", "/api/oauth2/authorize");
    /** Tokens, each to the user it was issued for: every code signs in a new user. */
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private static final AtomicInteger users = new AtomicInteger();
    private static final String secret = UUID.randomUUID().toString();

    private final Path root;
    private final HttpServer server;

    private CloudServer(int port, Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String folder = args.length > 1 ? args[1] : ".";
        start(port, folder);
        System.out.println("Cloud stand-in serving " + Paths.get(folder).toAbsolutePath() + " at http://127.0.0.1:"
                + port + " (run the app with -Dcmp.cloud.server=http://127.0.0.1:" + port + ")");
    }

    /** Starts serving folder on port (0 picks a free one); the returned server's getPort() tells which. */
    public static CloudServer start(int port, String folder) throws IOException {
        return new CloudServer(port, Paths.get(folder));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes every access token issued so far invalid; refresh tokens stay valid. */
    public static void expireTokens() {
        accessTokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String full = ex.getRequestURI().getPath();
            int slash = full.indexOf('/', 1);
            String host = slash < 0 ? full.substring(1) : full.substring(1, slash);
            String rest = slash < 0 ? "/" : full.substring(slash);
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String user = user(ex, q);
            if (host.equals("dl")) {
                download(ex, rest);
            } else if (rest.endsWith("/token") && ex.getRequestMethod().equals("POST")) {
                token(ex, parseQuery(body));
            } else if (SIGN_IN_PATHS.contains(rest)) {
                authorize(ex, q);
            } else if (user == null) {
                send(ex, 401, json(obj("error", "invalid_token")));
            } else if (host.equals("graph.microsoft.com")) {
                oneDrive(ex, rest, q);
            } else if (host.endsWith("dropboxapi.com")) {
                dropbox(ex, rest, body);
            } else if (host.equals("www.googleapis.com")) {
                google(ex, rest, q);
            } else if (host.equals("cloud-api.yandex.net")) {
                yandex(ex, rest, q, user);
            } else if (host.equals("api.box.com")) {
                box(ex, rest, q);
            } else {
                send(ex, 404, json(obj("error", "not_found")));
            }
        } catch (NotFound e) {
            send(ex, e.status, json(obj("error", "not_found", "error_summary", "path/not_found/")));
        } catch (RuntimeException e) {
            send(ex, 400, json(obj("error", String.valueOf(e.getMessage()))));
        } finally {
            ex.close();
        }
    }

    // ---- sign-in and tokens

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        // This page grants access without asking for any credentials and follows whatever
        // redirect_uri it is given; the real providers' sign-in pages require the user to sign in
        // and accept only registered redirect URIs.
        String redirect = q.getOrDefault("redirect_uri", "");
        String link = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + UUID.randomUUID()
                + (q.containsKey("state") ? "&state=" + enc(q.get("state")) : "");
        String page = "<html><body><h3>Sign-in stand-in</h3><p>Client " + q.getOrDefault("client_id", "")
                + " asks for access.</p><a id=\"allow\" href=\"" + link.replace("\"", "&quot;") + "\">Allow</a></body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, page);
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String grant = form.getOrDefault("grant_type", "");
        // Any non-empty code passes, even one this server never issued or one already used, and
        // client_id, client_secret and redirect_uri are not read; real token endpoints refuse
        // unknown or reused codes and wrong client credentials.
        String user = grant.equals("refresh_token") ? refreshTokens.get(form.getOrDefault("refresh_token", ""))
                : grant.equals("authorization_code") && !form.getOrDefault("code", "").isEmpty()
                ? String.valueOf(users.incrementAndGet()) : null;
        if (user == null) {
            send(ex, 400, json(obj("error", "invalid_grant")));
            return;
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        // expires_in says 3600, but an access token here stays valid until expireTokens clears it,
        // whereas the providers' tokens lapse after that time on their own.
        send(ex, 200, json(obj("access_token", access, "token_type", "bearer", "expires_in", 3600,
                "refresh_token", refresh, "account_id", "stand-in", "uid", user)));
    }

    /** The user of the request's access token, or null when the token is unknown or expired. */
    private String user(HttpExchange ex, Map<String, String> q) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null ? header.substring(header.indexOf(' ') + 1).trim() : q.get("access_token");
        return token == null ? null : accessTokens.get(token);
    }

    // ---- OneDrive (Microsoft Graph): me/drive/root, root:/path:, items/{id}, .../children

    private void oneDrive(HttpExchange ex, String rest, Map<String, String> q) throws IOException {
        if (!rest.contains("/me/drive/")) {
            throw new NotFound(404);
        }
        String p = rest.substring(rest.indexOf("/me/drive/") + "/me/drive/".length());
        boolean children = p.endsWith("/children");
        if (children) {
            p = p.substring(0, p.length() - "/children".length());
        }
        String rel;
        if (p.startsWith("items/")) {
            rel = relOf(p.substring(6));
        } else if (p.startsWith("root:")) {
            rel = trim(p.substring(5).replaceAll(":$", ""));
        } else {
            rel = "";
        }
        Path file = resolve(rel);
        String base = baseUrl(ex) + "/graph.microsoft.com" + rest;
        if (children) {
            List<Path> all = list(file);
            int skip = Integer.parseInt(q.getOrDefault("$skiptoken", "0"));
            int top = Integer.parseInt(q.getOrDefault("$top", String.valueOf(pageSize)));
            Map<String, Object> page = obj("value", all.stream().skip(skip).limit(top).map(f -> oneDriveItem(ex, f))
                    .collect(Collectors.toList()));
            if (skip + top < all.size()) {
                page.put("@odata.nextLink", base + "?$top=" + top + "&$skiptoken=" + (skip + top));
            }
            send(ex, 200, json(page));
        } else {
            Map<String, Object> item = oneDriveItem(ex, file);
            if ("children".equals(q.get("$expand"))) {
                item.put("children", list(file).stream().map(f -> oneDriveItem(ex, f)).collect(Collectors.toList()));
            }
            send(ex, 200, json(item));
        }
    }

    private Map<String, Object> oneDriveItem(HttpExchange ex, Path f) {
        String rel = rel(f);
        Map<String, Object> item = obj("id", id('o', rel), "name", rel.isEmpty() ? "root" : f.getFileName().toString(),
                "size", size(f));
        if (!rel.isEmpty()) {
            String parent = parentRel(rel);
            item.put("parentReference", obj("id", id('o', parent), "path", "/drive/root:" + (parent.isEmpty() ? "" : "/" + parent)));
        }
        if (Files.isDirectory(f)) {
            item.put("folder", obj("childCount", list(f).size()));
        } else {
            item.put("file", obj("mimeType", mime(f)));
            item.put("@microsoft.graph.downloadUrl", link(ex, rel));
        }
        return item;
    }

    // ---- Dropbox API v2: files/list_folder, list_folder/continue, get_temporary_link

    private void dropbox(HttpExchange ex, String rest, String body) throws IOException {
        if (rest.endsWith("/files/get_temporary_link")) {
            Path f = dropboxPath(jsonString(body, "path"));
            send(ex, 200, json(obj("metadata", dropboxEntry(f), "link", link(ex, rel(f)))));
            return;
        }
        String path;
        boolean recursive;
        int offset;
        if (rest.endsWith("/files/list_folder/continue")) {
            String[] cursor = new String(Base64.getUrlDecoder().decode(jsonString(body, "cursor")), StandardCharsets.UTF_8)
                    .split("\n", 3);
            offset = Integer.parseInt(cursor[0]);
            recursive = Boolean.parseBoolean(cursor[1]);
            path = cursor[2];
        } else if (rest.endsWith("/files/list_folder")) {
            path = jsonString(body, "path");
            recursive = body.matches("(?s).*\"recursive\"\\s*:\\s*true.*");
            offset = 0;
        } else {
            throw new NotFound(404);
        }
        Path dir = dropboxPath(path);
        List<Path> all = recursive ? walk(dir) : list(dir);
        // Pages are always pageSize long: a "limit" sent in the list_folder body is ignored,
        // whereas Dropbox takes it into account.
        int end = Math.min(all.size(), offset + pageSize);
        boolean more = end < all.size();
        String cursor = Base64.getUrlEncoder().withoutPadding().encodeToString((end + "\n" + recursive + "\n" + path)
                .getBytes(StandardCharsets.UTF_8));
        send(ex, 200, json(obj("entries", all.subList(offset, end).stream().map(this::dropboxEntry)
                .collect(Collectors.toList()), "cursor", cursor, "has_more", more)));
    }

    /** Dropbox paths are "" for the root, "/a/b" (any case), or "id:..." */
    private Path dropboxPath(String path) {
        if (path.startsWith("id:")) {
            return resolve(relOf(path));
        }
        Path p = root;
        for (String part : trim(path).split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            Path match = list(p).stream().filter(c -> c.getFileName().toString().equalsIgnoreCase(part)).findFirst()
                    .orElseThrow(() -> new NotFound(409));
            p = match;
        }
        return p;
    }

    private Map<String, Object> dropboxEntry(Path f) {
        String display = "/" + rel(f);
        Map<String, Object> e = obj(".tag", Files.isDirectory(f) ? "folder" : "file", "name", f.getFileName().toString(),
                "path_lower", display.toLowerCase(), "path_display", display, "id", "id:" + id('d', rel(f)));
        if (!Files.isDirectory(f)) {
            e.put("size", size(f));
        }
        return e;
    }

    // ---- Google Drive v3: files (q "'<id>' in parents", pageToken), files/{id}, files/{id}?alt=media

    private void google(HttpExchange ex, String rest, Map<String, String> q) throws IOException {
        String p = rest.substring(rest.indexOf("/files") + "/files".length());
        if (p.startsWith("/")) {
            Path f = resolve(relOf(p.substring(1)));
            if ("media".equals(q.get("alt"))) {
                stream(ex, f);
            } else {
                send(ex, 200, json(googleFile(f)));
            }
            return;
        }
        Matcher m = Pattern.compile("'([^']+)' in parents").matcher(q.getOrDefault("q", ""));
        // Only the "'<id>' in parents" part of q is read; other terms such as trashed or mimeType
        // filters are ignored, and with no parent term every file under the folder is listed,
        // whereas Google Drive applies the whole query.
        List<Path> all = m.find() ? list(resolve(relOf(m.group(1)))) : walk(root);
        int offset = Integer.parseInt(q.getOrDefault("pageToken", "0"));
        int size = Integer.parseInt(q.getOrDefault("pageSize", String.valueOf(pageSize)));
        Map<String, Object> page = obj("kind", "drive#fileList", "files", all.stream().skip(offset).limit(size)
                .map(this::googleFile).collect(Collectors.toList()));
        if (offset + size < all.size()) {
            page.put("nextPageToken", String.valueOf(offset + size));
        }
        send(ex, 200, json(page));
    }

    private Map<String, Object> googleFile(Path f) {
        String rel = rel(f);
        Map<String, Object> file = obj("kind", "drive#file", "id", id('g', rel), "name", rel.isEmpty() ? "My Drive"
                : f.getFileName().toString(), "mimeType", Files.isDirectory(f) ? "application/vnd.google-apps.folder" : mime(f));
        if (!rel.isEmpty()) {
            file.put("parents", List.of(id('g', parentRel(rel))));
        }
        if (!Files.isDirectory(f)) {
            file.put("size", String.valueOf(size(f)));
        }
        return file;
    }

    // ---- Yandex Disk REST: resources?path&limit&offset, resources/download?path

    private void yandex(HttpExchange ex, String rest, Map<String, String> q, String user) throws IOException {
        String rel = trim(q.getOrDefault("path", "/").replaceFirst("^disk:", ""));
        Path f = resolve(rel);
        if (rest.endsWith("/resources/download")) {
            send(ex, 200, json(obj("href", link(ex, rel), "method", "GET", "templated", false)));
            return;
        }
        Map<String, Object> res = yandexItem(f, user);
        if (Files.isDirectory(f)) {
            List<Path> all = list(f);
            int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
            int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            res.put("_embedded", obj("items", all.stream().skip(offset).limit(limit).map(item -> yandexItem(item, user))
                    .collect(Collectors.toList()), "limit", limit, "offset", offset, "total", all.size(),
                    "path", res.get("path")));
        }
        send(ex, 200, json(res));
    }

    /** resource_id: the user and the item, as Yandex's are unique across users' disks. */
    private Map<String, Object> yandexItem(Path f, String user) {
        String rel = rel(f);
        Map<String, Object> item = obj("name", rel.isEmpty() ? "disk" : f.getFileName().toString(), "path", "disk:/" + rel,
                "type", Files.isDirectory(f) ? "dir" : "file", "resource_id", user + ":" + id('y', rel));
        if (!Files.isDirectory(f)) {
            item.put("size", size(f));
            item.put("mime_type", mime(f));
        }
        return item;
    }

    // ---- Box 2.0: folders/{id}/items?limit&offset, files/{id}/content

    private void box(HttpExchange ex, String rest, Map<String, String> q) throws IOException {
        Matcher m = Pattern.compile("/(folders|files)/([^/]+)(/items|/content)?$").matcher(rest);
        if (!m.find()) {
            throw new NotFound(404);
        }
        Path f = resolve(relOf(m.group(2)));
        if ("/content".equals(m.group(3))) {
            stream(ex, f);
            return;
        }
        List<Path> all = list(f);
        int limit = Integer.parseInt(q.getOrDefault("limit", "100"));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        send(ex, 200, json(obj("total_count", all.size(), "entries", all.stream().skip(offset).limit(limit)
                .map(c -> obj("type", Files.isDirectory(c) ? "folder" : "file", "id", id('b', rel(c)), "name",
                        c.getFileName().toString(), "size", size(c))).collect(Collectors.toList()),
                "offset", offset, "limit", limit)));
    }

    // ---- content

    /** A pre-signed download link, as Dropbox, OneDrive and Yandex hand out: no token needed. */
    private String link(HttpExchange ex, String rel) {
        String id = id('l', rel);
        return baseUrl(ex) + "/dl/" + id + "/" + sign(id);
    }

    private void download(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.substring(1).split("/");
        if (parts.length != 2 || !sign(parts[0]).equals(parts[1])) {
            throw new NotFound(404);
        }
        stream(ex, resolve(relOf(parts[0])));
    }

    /** Sends a file, or the part a "Range: bytes=a-b" header asks for. */
    private void stream(HttpExchange ex, Path f) throws IOException {
        if (Files.isDirectory(f)) {
            throw new NotFound(404);
        }
        long length = Files.size(f), start = 0, end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        // A suffix range such as "bytes=-500" gets the whole file with 200 here, where HTTP
        // servers send the last 500 bytes. A start past the end gives 206 with an empty body,
        // where HTTP servers answer 416.
        boolean partial = m != null && m.matches() && !m.group(1).isEmpty();
        if (partial) {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", mime(f));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = Math.max(0, end - start + 1);
        ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            int n;
            while (count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0) {
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    // ---- files and ids: an id is a letter per provider + the base64url of the path relative to the served folder

    private static String id(char provider, String rel) {
        return provider + Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
    }

    /** Path of an id; "0" (Box) and "root" (Google, OneDrive) name the root; a Dropbox "id:" prefix is dropped. */
    private static String relOf(String id) {
        id = id.startsWith("id:") ? id.substring(3) : id;
        if (id.equals("0") || id.equals("root") || id.isEmpty()) {
            return "";
        }
        if ("odgybl".indexOf(id.charAt(0)) < 0) {
            throw new NotFound(404);
        }
        return new String(Base64.getUrlDecoder().decode(id.substring(1)), StandardCharsets.UTF_8);
    }

    private Path resolve(String rel) {
        Path p = root.resolve(trim(rel)).normalize();
        if (!p.startsWith(root) || !Files.exists(p)) {
            throw new NotFound(404);
        }
        return p;
    }

    private String rel(Path f) {
        return root.relativize(f).toString().replace('\\', '/');
    }

    private static String parentRel(String rel) {
        return rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    private static List<Path> list(Path dir) {
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> !p.getFileName().toString().startsWith(".")).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new NotFound(404);
        }
    }

    private static List<Path> walk(Path dir) {
        List<Path> all = new ArrayList<>();
        for (Path p : list(dir)) {
            all.add(p);
            all.addAll(walk(p));
        }
        return all;
    }

    private static long size(Path f) {
        try {
            return Files.isDirectory(f) ? 0 : Files.size(f);
        } catch (IOException e) {
            return 0;
        }
    }

    private static String mime(Path f) {
        String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
        return type != null ? type : "application/octet-stream";
    }

    private static String sign(String id) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((secret + id).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(d, 12));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP and JSON helpers

    private static String baseUrl(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object o) {
        if (o instanceof Map) {
            return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        } else if (o instanceof List) {
            return ((List<?>) o).stream().map(CloudServer::json).collect(Collectors.joining(",", "[", "]"));
        } else if (o instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return sb.append('"').toString();
        }
        return String.valueOf(o);
    }

    /** The string value of key in a flat JSON request body ("" when missing). */
    private static String jsonString(String body, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        if (!m.find()) {
            return "";
        }
        Matcher esc = Pattern.compile("\\\\(u([0-9a-fA-F]{4})|.)").matcher(m.group(1));
        StringBuilder sb = new StringBuilder();
        while (esc.find()) {
            String c = esc.group(2) != null ? String.valueOf((char) Integer.parseInt(esc.group(2), 16))
                    : esc.group(1).equals("n") ? "\n" : esc.group(1).equals("t") ? "\t" : esc.group(1);
            esc.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        esc.appendTail(sb);
        return sb.toString();
    }

    private static class NotFound extends RuntimeException {
        final int status;

        NotFound(int status) {
            this.status = status;
        }
    }
}
