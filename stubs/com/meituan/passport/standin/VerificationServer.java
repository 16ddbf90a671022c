/*
 * Stand-in for the identity verification (yoda) server: a small HTTP server on loopback that holds
 * the verifications asked for (request code: the mobile to check and what for), the SMS codes it
 * "sent" for them (nothing is sent: sentCode reads them) and the response codes of those checked.
 * It answers the calls of yoda's network helpers: v2/ext_api/page_data (the check that a request
 * code asks: an SMS code to the mobile), v2/ext_api/ACTION/info (sends the code) and
 * v2/ext_api/ACTION/verify (checks it), as {"status": 1, "data": ...} or
 * {"status": 0, "error": {"code", "message"}}. It keeps no rules beyond storing and checking.
 */
package com.meituan.passport.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VerificationServer {
    /** The SMS check. */
    public static final String TYPE_SMS = "4";
    public static final int CODE_WRONG_CODE = 121008;
    public static final int CODE_EXPIRED = 121019;

    private final HttpServer server;
    private final Random random = new Random();
    /** The verifications asked for, by request code. */
    private final Map<String, Verification> verifications = new ConcurrentHashMap<>();
    /** The verifications checked, by the response code handed out for them. */
    private final Map<String, Verification> responses = new ConcurrentHashMap<>();
    /** The last code "sent" to each mobile: the SMS that the user reads. */
    private final Map<String, String> outbox = new ConcurrentHashMap<>();

    private static final class Verification {
        String requestCode;
        String mobile;
        String countryCode;
        String action;
        String code;
    }

    private VerificationServer(HttpServer server) {
        this.server = server;
        server.createContext("/v2/ext_api/page_data", this::pageData);
        server.createContext("/v2/ext_api/", this::extApi);
    }

    public static VerificationServer start() throws IOException {
        return start(0);
    }

    public static VerificationServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        VerificationServer verification = new VerificationServer(server);
        server.start();
        return verification;
    }

    /** The address to give yoda's yoda.host.url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A new verification of the mobile by an SMS code, for the action; its request code. */
    public String ask(String mobile, String countryCode, String action) {
        Verification v = new Verification();
        v.requestCode = UUID.randomUUID().toString();
        v.mobile = mobile;
        v.countryCode = countryCode;
        v.action = action;
        verifications.put(v.requestCode, v);
        return v.requestCode;
    }

    /** The mobile that the response code's verification of the request code checked; it is used once. */
    public String answered(String requestCode, String responseCode) {
        Verification v = responseCode == null ? null : responses.remove(responseCode);
        return v != null && v.requestCode.equals(requestCode) ? v.mobile : null;
    }

    /** The last code sent to the mobile, as the user reads it; null when none was sent. */
    public String sentCode(String mobile) {
        return outbox.get(mobile);
    }

    /** The check that the request code asks: an SMS code to its mobile, shown masked. */
    private void pageData(HttpExchange exchange) throws IOException {
        Verification v = verifications.get(String.valueOf(params(exchange).get("requestCode")));
        if (v == null) {
            answerError(exchange, CODE_EXPIRED, "验证已失效，请重新获取");
            return;
        }
        JsonObject page = new JsonObject();
        page.addProperty("type", TYPE_SMS);
        page.addProperty("action", v.action);
        page.addProperty("request_code", v.requestCode);
        page.addProperty("mobile", v.mobile.length() < 7 ? v.mobile
                : v.mobile.substring(0, 3) + "****" + v.mobile.substring(7));
        page.addProperty("mobileInterCode", v.countryCode);
        answerData(exchange, page);
    }

    /** ACTION/info sends a new code to the verification's mobile; ACTION/verify checks the code typed. */
    private void extApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        Verification v = verifications.get(String.valueOf(params.get("request_code")));
        if (v == null || !path.equals("/v2/ext_api/" + v.action + "/info") && !path.equals("/v2/ext_api/" + v.action + "/verify")) {
            answerError(exchange, CODE_EXPIRED, "验证已失效，请重新获取");
            return;
        }
        if (path.endsWith("/info")) {
            String mobile = params.get("mobile");
            if (mobile != null && !mobile.isEmpty() && !mobile.equals(v.mobile)) {
                answerError(exchange, CODE_EXPIRED, "手机号与账号不符");
                return;
            }
            v.code = String.format("%06d", random.nextInt(1000000));
            outbox.put(v.mobile, v.code);
            answerData(exchange, new JsonObject());
            return;
        }
        if (v.code == null || !v.code.equals(params.get("smscode"))) {
            answerError(exchange, CODE_WRONG_CODE, "验证码错误");
            return;
        }
        verifications.remove(v.requestCode);
        String responseCode = UUID.randomUUID().toString();
        responses.put(responseCode, v);
        JsonObject checked = new JsonObject();
        checked.addProperty("response_code", responseCode);
        answerData(exchange, checked);
    }

    private void answerData(HttpExchange exchange, JsonObject data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("data", data);
        PassportServer.answer(exchange, answer);
    }

    private void answerError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.add("error", error);
        PassportServer.answer(exchange, answer);
    }

    /** The query parameters, then the form parameters of the body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        PassportServer.parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            PassportServer.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }
}
