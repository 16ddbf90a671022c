/*
 * Stand-in for the app's API server: a small HTTP server on loopback that answers the paths of the
 * app's request classes (com.sankuai.meituan.pai.apimodel.*Bin) in the API protocol (the record
 * archived, gzip, then AES as MapiProtocol reads it), from the small data set it ships (data.json:
 * tables of tasks, POIs, malls, messages, wallet records, a user ...) and from what the app sends.
 * It is not a rebuilt backend: routes.json says, for each path, which records a call stores,
 * changes or removes and which records its answer holds; the server keeps no rules beyond that.
 *
 * One mechanism serves every path: the Bin of the path names its response model (its DECODER);
 * the route's answer, filled from the request and the tables, is read into that model by Gson
 * (the models' @SerializedName names) and sent as model.toDPObject().serialize().
 *
 * In a route, a string value is filled in as follows:
 *   "$name"            the request's parameter (query or form); absent, the member is left out
 *   "$json:name"       the parameter read as JSON
 *   "$last4:name"      the parameter decrypted as EncryptUtil's stand-in does (a card number), its
 *                      last four characters; "$plain:name" all of it
 *   "$+"               a new id, the same throughout one call
 *   "$base..."         this server's address, then the rest of the string filled in
 *   "$now+N"           the time now, in milliseconds since 1970, plus N milliseconds; "$seconds+N"
 *                      in whole seconds, plus N seconds
 *   "$until:f"         (in a set's record) the whole seconds from now until the time in the changed
 *                      record's field f, not below 0; absent when the record has no f
 *   "$distance:a,b"    (in a set's record) the whole meters from the changed record's lat and lng
 *                      (else its latitude and longitude) to the parameters a and b (all in degrees
 *                      times 1E6); absent without them
 *   "@table?f=v&g=w"   the records of the table whose field f holds v (and g w); v is a literal or
 *                      "$name"; a comma-separated value matches any of its parts, an array field
 *                      any of its items, and a condition on an absent parameter holds for all
 *                      ("f>v": whose field f is a number greater than v; "f~v": whose field f
 *                      holds the text v, "f<~v": whose field f is held in the text v, case ignored)
 *   "...|$page,$size"  (after a query) that page of the records, pages counted from 1
 *   "@1table?.../f/g"  the first such record, or its field f's field g; "#table?..." their count;
 *                      "#1table?..." the first such record's place in the table, counted from 1
 *                      (0 where none)
 *   "@...||@..."       the first query's records, or the second's where the first finds none
 * A route's "do" list runs first: {"add": T, "record": R}, {"set": T, "where": W, "record": R}
 * (R, filled for each record that W matches, written over that record's members), {"remove": T, "where": W};
 * W is {field: value} as in a query, but a condition on an absent parameter matches no record.
 *
 * It also stands in for the photo store that util/FileUploader posts to (-Dvenus.upload.url): a
 * multipart POST to /extrastorage/... is kept, and answered with its link (/files/NAME, which
 * serves it back), size and dimensions in the JSON that FileUploader reads.
 * A route with "form" stands for another server than the API's (the update, mall, message and
 * location servers): "json" sends the reply as JSON text, "file" the text of its string as the file;
 * a route with "model" answers a path that no Bin names (the picasso scripts) with that model.
 */
package com.sankuai.meituan.pai.apiserver;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dianping.apimodel.BaseRequestBin;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sankuai.meituan.pai.util.standin.ShadowEncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class ApiServer {
    private static final String BIN_PACKAGE = "com.sankuai.meituan.pai.apimodel";

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** The response model of each path, from the request classes. */
    private final Map<String, Class<?>> models = new HashMap<>();
    private final JsonObject routes;
    private final JsonObject tables;
    private long nextId = 1000;
    /** The uploaded photos, by the name in their link. */
    private final Map<String, byte[]> files = new HashMap<>();

    private ApiServer(HttpServer server) throws Exception {
        this.server = server;
        routes = read("routes.json");
        tables = read("data.json");
        for (Class<?> bin : binClasses()) {
            Object request = bin.getConstructor().newInstance();
            Field url = bin.getDeclaredField("apiUrl");
            url.setAccessible(true);
            Field decoder = BaseRequestBin.class.getDeclaredField("decoder");
            decoder.setAccessible(true);
            DecodingFactory<?> factory = (DecodingFactory<?>) decoder.get(request);
            models.put(pathOf((String) url.get(request)), factory.createArray(0).getClass().getComponentType());
        }
        server.createContext("/", this::handle);
    }

    /** Starts on a free loopback port. */
    public static ApiServer start() throws Exception {
        return start(0);
    }

    public static ApiServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer api = new ApiServer(http);
        http.start();
        return api;
    }

    /** The base URL to give the app (MApiServiceConfig.setBaseUrl or -Dmapi.base.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of a table's records as they stand (what the app's calls have stored). */
    public synchronized JsonArray records(String name) {
        return table(name).deepCopy();
    }

    public static void main(String[] args) throws Exception {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + api.baseUrl() + " (run the app with -Dmapi.base.url=" + api.baseUrl()
                + " -Dvenus.upload.url=" + api.baseUrl() + ")");
    }

    private JsonObject read(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("data file missing: " + name);
            }
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The request classes of the app, as the class path holds them (a folder or a jar). */
    private static List<Class<?>> binClasses() throws Exception {
        List<String> names = new ArrayList<>();
        String folder = BIN_PACKAGE.replace('.', '/');
        Enumeration<URL> urls = ApiServer.class.getClassLoader().getResources(folder);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(folder + "/") && entry.indexOf('/', folder.length() + 1) < 0) {
                        names.add(entry.substring(folder.length() + 1));
                    }
                }
            } else {
                String[] files = new File(url.toURI()).list();
                for (String file : files == null ? new String[0] : files) {
                    names.add(file);
                }
            }
        }
        List<Class<?>> bins = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("Bin.class")) {
                bins.add(Class.forName(BIN_PACKAGE + "." + name.substring(0, name.length() - 6)));
            }
        }
        return bins;
    }

    private static String pathOf(String url) {
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? 0 : url.indexOf('/', scheme + 3);
        return path < 0 ? "/" : url.substring(path);
    }

    /** Runs a route's "do" list for one call, then fills in its reply (null where it has none). */
    private synchronized JsonElement run(JsonObject route, Map<String, String> params) {
        Call call = new Call(params);
        if (route.has("do")) {
            for (JsonElement op : route.getAsJsonArray("do")) {
                call.run(op.getAsJsonObject());
            }
        }
        return route.has("reply") ? call.fill(route.get("reply")) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/extrastorage/") || path.startsWith("/files/")) {
                photo(exchange, path);
                return;
            }
            Class<?> model = models.get(path);
            JsonObject route = routes.has(path) ? routes.getAsJsonObject(path) : null;
            // a route of another server than the API's, or a path that no Bin names, with its model
            if (route != null && route.has("form")) {
                answerPlain(exchange, route);
                return;
            }
            if (model == null && route != null && route.has("model")) {
                model = Class.forName(route.get("model").getAsString());
            }
            if (model == null || route == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                parseForm(new String(cipher(Cipher.DECRYPT_MODE, body), StandardCharsets.ISO_8859_1).trim(), params);
            }
            // the picasso script request names its files in a header, "name:hash,hash|name:0"
            String scripts = exchange.getRequestHeaders().getFirst("picasso");
            if (scripts != null) {
                params.put("picasso", scripts.replaceAll(":[^|]*", "").replace('|', ','));
            }
            JsonElement answer = run(route, params);
            Object result = gson.fromJson(answer == null ? new JsonObject() : answer, model);
            Object record = model.getMethod("toDPObject").invoke(result);
            byte[] archived = (byte[]) record.getClass().getMethod("serialize").invoke(record);
            byte[] out = cipher(Cipher.ENCRYPT_MODE, pad(gzip(archived)));
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** A photo upload (the multipart part named "file") or a download of an uploaded one. */
    private void photo(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/files/")) {
            byte[] file;
            synchronized (this) {
                file = files.get(path.substring(7));
            }
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                exchange.getResponseBody().write(file);
            }
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int mark = type == null ? -1 : type.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = mark < 0 ? -1 : text.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(mark + 9), start);
        JsonObject answer = new JsonObject();
        if (end < 0) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("msg", "no file part");
            answer.addProperty("success", false);
            answer.add("error", error);
        } else {
            byte[] file = Arrays.copyOfRange(body, start + 4, end);
            String name;
            synchronized (this) {
                name = (nextId++) + ".jpg";
                files.put(name, file);
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
            JsonObject data = new JsonObject();
            data.addProperty("originalLink", baseUrl() + "/files/" + name);
            data.addProperty("originalFileSize", file.length);
            data.addProperty("width", image == null ? 0 : image.getWidth());
            data.addProperty("height", image == null ? 0 : image.getHeight());
            answer.addProperty("success", true);
            answer.add("data", data);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
    }

    /** One call: its parameters and the id it hands out. */
    private final class Call {
        private final Map<String, String> params;
        private Long id;
        /** The record a set is changing. */
        private JsonObject changed;

        Call(Map<String, String> params) {
            this.params = params;
        }

        void run(JsonObject op) {
            if (op.has("add")) {
                table(op.get("add").getAsString()).add(fill(op.get("record")));
            } else if (op.has("set")) {
                for (JsonElement record : table(op.get("set").getAsString())) {
                    if (matches(record.getAsJsonObject(), op.getAsJsonObject("where"), false)) {
                        changed = record.getAsJsonObject();
                        JsonObject changes = fill(op.get("record")).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                            record.getAsJsonObject().add(change.getKey(), change.getValue());
                        }
                    }
                }
                changed = null;
            } else if (op.has("remove")) {
                JsonArray records = table(op.get("remove").getAsString());
                for (int i = records.size() - 1; i >= 0; i--) {
                    if (matches(records.get(i).getAsJsonObject(), op.getAsJsonObject("where"), false)) {
                        records.remove(i);
                    }
                }
            }
        }

        /** The template filled from the parameters and the tables; null where a value is absent. */
        JsonElement fill(JsonElement template) {
            if (template.isJsonObject()) {
                JsonObject filled = new JsonObject();
                for (Map.Entry<String, JsonElement> member : template.getAsJsonObject().entrySet()) {
                    JsonElement value = fill(member.getValue());
                    if (value != null) {
                        filled.add(member.getKey(), value);
                    }
                }
                return filled;
            }
            if (template.isJsonArray()) {
                JsonArray filled = new JsonArray();
                for (JsonElement item : template.getAsJsonArray()) {
                    JsonElement value = fill(item);
                    filled.add(value == null ? JsonNull.INSTANCE : value);
                }
                return filled;
            }
            if (!template.isJsonPrimitive() || !template.getAsJsonPrimitive().isString()) {
                return template;
            }
            String text = template.getAsString();
            if (text.startsWith("$")) {
                if (text.startsWith("$base")) {
                    // this server's address, then the rest filled in
                    JsonElement rest = fill(new JsonPrimitive(text.substring(5)));
                    return rest == null ? null : new JsonPrimitive(baseUrl() + rest.getAsString());
                }
                if (text.equals("$+")) {
                    if (id == null) {
                        id = nextId++;
                    }
                    return new JsonPrimitive(id);
                }
                if (text.startsWith("$now+")) {
                    return new JsonPrimitive(System.currentTimeMillis() + Long.parseLong(text.substring(5)));
                }
                if (text.startsWith("$seconds+")) {
                    return new JsonPrimitive(System.currentTimeMillis() / 1000 + Long.parseLong(text.substring(9)));
                }
                if (text.startsWith("$until:")) {
                    JsonElement time = changed == null ? null : changed.get(text.substring(7));
                    return time == null ? null
                            : new JsonPrimitive(Math.max(0, (time.getAsLong() - System.currentTimeMillis()) / 1000));
                }
                if (text.startsWith("$json:")) {
                    String value = params.get(text.substring(6));
                    return value == null ? null : new JsonParser().parse(value);
                }
                if (text.startsWith("$distance:")) {
                    String[] names = text.substring(10).split(",");
                    String lat = params.get(names[0]);
                    String lng = params.get(names[1]);
                    JsonElement ownLat = changed == null ? null : changed.has("lat") ? changed.get("lat") : changed.get("latitude");
                    JsonElement ownLng = changed == null ? null : changed.has("lng") ? changed.get("lng") : changed.get("longitude");
                    if (ownLat == null || ownLng == null || lat == null || lng == null) {
                        return null;
                    }
                    return new JsonPrimitive(Math.round(AMapUtils.calculateLineDistance(
                            new LatLng(ownLat.getAsDouble() / 1E6, ownLng.getAsDouble() / 1E6),
                            new LatLng(Double.parseDouble(lat) / 1E6, Double.parseDouble(lng) / 1E6))));
                }
                if (text.startsWith("$last4:") || text.startsWith("$plain:")) {
                    String value = params.get(text.substring(7));
                    String plain = value == null ? null : ShadowEncryptUtil.decrypt(value);
                    return plain == null ? null : new JsonPrimitive(text.startsWith("$plain:") ? plain
                            : plain.substring(Math.max(plain.length() - 4, 0)));
                }
                String value = params.get(text.substring(1));
                return value == null ? null : new JsonPrimitive(value);
            }
            int or = text.indexOf("||");
            if (text.startsWith("@") && or > 0) {
                JsonElement first = fill(new JsonPrimitive(text.substring(0, or)));
                return first != null && !(first.isJsonArray() && first.getAsJsonArray().size() == 0) ? first
                        : fill(new JsonPrimitive(text.substring(or + 2)));
            }
            if (text.startsWith("@1")) {
                String[] path = text.substring(2).split("/");
                JsonArray found = query(path[0]);
                JsonElement value = found.size() == 0 ? null : found.get(0);
                for (int i = 1; i < path.length && value != null; i++) {
                    value = value.isJsonObject() ? value.getAsJsonObject().get(path[i]) : null;
                }
                return value == null ? null : value.deepCopy();
            }
            if (text.startsWith("@")) {
                return query(text.substring(1)).deepCopy();
            }
            if (text.startsWith("#1")) {
                JsonArray found = query(text.substring(2));
                JsonArray records = table(text.substring(2).split("[?|]")[0]);
                for (int i = 0; i < records.size() && found.size() > 0; i++) {
                    if (records.get(i) == found.get(0)) {
                        return new JsonPrimitive(i + 1);
                    }
                }
                return new JsonPrimitive(0);
            }
            if (text.startsWith("#")) {
                return new JsonPrimitive(query(text.substring(1)).size());
            }
            return template;
        }

        /** "table?f=v&g=w|$page,$size": the table's records that match, or a page of them. */
        private JsonArray query(String text) {
            String paging = null;
            int bar = text.indexOf('|');
            if (bar >= 0) {
                paging = text.substring(bar + 1);
                text = text.substring(0, bar);
            }
            int mark = text.indexOf('?');
            JsonObject where = new JsonObject();
            if (mark >= 0) {
                for (String condition : text.substring(mark + 1).split("&")) {
                    if (condition.indexOf('=') < 0) {
                        // "f>v": the field's number is greater than v; "f~v", "f<~v": the field holds v, v holds it
                        condition = condition.replaceFirst("(>|<?~)", "$1=");
                    }
                    int eq = condition.indexOf('=');
                    where.addProperty(condition.substring(0, eq), condition.substring(eq + 1));
                }
                text = text.substring(0, mark);
            }
            JsonArray found = new JsonArray();
            for (JsonElement record : table(text)) {
                if (matches(record.getAsJsonObject(), where, true)) {
                    found.add(record);
                }
            }
            if (paging == null) {
                return found;
            }
            String[] pageAndSize = paging.split(",");
            JsonElement page = fill(new JsonPrimitive(pageAndSize[0]));
            JsonElement size = fill(new JsonPrimitive(pageAndSize[1]));
            if (page == null || size == null) {
                return found;
            }
            int count = size.getAsInt();
            int from = (page.getAsInt() - 1) * count;
            JsonArray slice = new JsonArray();
            for (int i = Math.max(from, 0); i < found.size() && i < from + count; i++) {
                slice.add(found.get(i));
            }
            return slice;
        }

        /** Whether the record holds what the conditions ask; absentMatches: a condition on an absent parameter holds. */
        private boolean matches(JsonObject record, JsonObject where, boolean absentMatches) {
            if (where == null) {
                return true;
            }
            for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
                JsonElement wanted = fill(condition.getValue());
                // an empty parameter (the app's "all" filter) asks nothing
                if (wanted == null || wanted.isJsonPrimitive() && wanted.getAsString().isEmpty()) {
                    if (absentMatches) {
                        continue;
                    }
                    return false;
                }
                if (condition.getKey().endsWith(">")) {
                    JsonElement number = record.get(condition.getKey().substring(0, condition.getKey().length() - 1));
                    if (number == null || number.getAsDouble() <= wanted.getAsDouble()) {
                        return false;
                    }
                    continue;
                }
                if (condition.getKey().endsWith("~")) {
                    boolean in = condition.getKey().endsWith("<~");
                    JsonElement text = record.get(condition.getKey().substring(0, condition.getKey().length() - (in ? 2 : 1)));
                    String field = text == null ? null : text.getAsString().toLowerCase();
                    String value = wanted.getAsString().toLowerCase();
                    if (field == null || !(in ? value.contains(field) : field.contains(value))) {
                        return false;
                    }
                    continue;
                }
                JsonElement field = record.get(condition.getKey());
                List<String> held = new ArrayList<>();
                if (field != null && field.isJsonArray()) {
                    for (JsonElement item : field.getAsJsonArray()) {
                        held.add(item.getAsString());
                    }
                } else if (field != null && field.isJsonPrimitive()) {
                    held.add(field.getAsString());
                }
                boolean any = false;
                for (String part : wanted.getAsString().split(",")) {
                    any |= held.contains(part.trim());
                }
                if (!any) {
                    return false;
                }
            }
            return true;
        }
    }

    private JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] pad(byte[] data) {
        byte[] padded = new byte[(data.length + 15) / 16 * 16];
        System.arraycopy(data, 0, padded, 0, data.length);
        return padded;
    }

    /** Adds a record (JSON) to a table of the data set: a test's own data beside data.json's. */
    public synchronized void add(String table, String record) {
        table(table).add(new JsonParser().parse(record));
    }

    /**
     * A route of another server than the API's ("form": "json" or "file"): the query, and the body as
     * a form or as JSON (its members; of an array of objects, "array.member" holds their values joined
     * with commas), fill the reply, sent as JSON text or, for a file, as the bytes of its text.
     */
    private void answerPlain(HttpExchange exchange, JsonObject route) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> member : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                JsonElement value = member.getValue();
                params.put(member.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                for (JsonElement item : value.isJsonArray() ? value.getAsJsonArray() : new JsonArray()) {
                    for (Map.Entry<String, JsonElement> field : item.isJsonObject() ? item.getAsJsonObject().entrySet()
                            : new JsonObject().entrySet()) {
                        String name = member.getKey() + "." + field.getKey();
                        params.put(name, (params.containsKey(name) ? params.get(name) + "," : "") + field.getValue().getAsString());
                    }
                }
            }
        } else {
            parseForm(body, params);
        }
        JsonElement answer = run(route, params);
        boolean file = "file".equals(route.get("form").getAsString());
        if (file && answer == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] out = (file ? answer.getAsString() : gson.toJson(answer == null ? new JsonObject() : answer))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
    }

    /** The protocol's cipher, with the key and IV that MapiProtocol holds. */
    private static byte[] cipher(int mode, byte[] data) throws Exception {
        Field key = MapiProtocol.class.getDeclaredField("KEY");
        Field iv = MapiProtocol.class.getDeclaredField("IV");
        key.setAccessible(true);
        iv.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec((byte[]) key.get(null), "AES"), new IvParameterSpec((byte[]) iv.get(null)));
        return cipher.doFinal(data);
    }
}
