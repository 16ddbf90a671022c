/*
 * Stand-in for the passport sign-in server: a small HTTP server on loopback that holds accounts
 * and the SMS codes it has sent, and answers the account calls of the passport library's
 * ApiService (AccountApi) in the form the library reads: {"data": ...} or
 * {"error": {"code", "message", "type"}}. It is not the real server; it keeps no rules beyond
 * checking what it holds.
 */
package com.meituan.passport.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PassportServer {
    /** The code of a wrong account or password. */
    public static final int CODE_WRONG_PASSWORD = 101005;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The accounts by the tokens handed out at login. */
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();

    private static final class Account {
        long id;
        String username;
        String mobile;
        String password;
        byte[] avatar;
    }

    private PassportServer(HttpServer server) {
        this.server = server;
        server.createContext("/account/login", this::login);
        server.createContext("/user/avatar", this::avatar);
        server.createContext("/user/username", this::rename);
        server.createContext("/user/password", this::password);
        server.createContext("/avatar/", this::avatarPicture);
    }

    /** Starts on a free loopback port. */
    public static PassportServer start() throws IOException {
        return start(0);
    }

    public static PassportServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PassportServer passport = new PassportServer(server);
        server.start();
        return passport;
    }

    /** The address to give the app's passport.base.url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void addAccount(long id, String username, String mobile, String password) {
        Account account = new Account();
        account.id = id;
        account.username = username;
        account.mobile = mobile;
        account.password = password;
        accounts.put(username, account);
        accounts.put(mobile, account);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = accounts.get(String.valueOf(params.get("login")));
        if (account == null || !account.password.equals(params.get("password"))) {
            answerError(exchange, CODE_WRONG_PASSWORD, "用户名或密码错误");
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject user = user(account);
        user.addProperty("token", token);
        JsonObject answer = new JsonObject();
        answer.add("data", user);
        answer(exchange, answer);
    }

    private JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("username", account.username);
        user.addProperty("mobile", account.mobile);
        if (account.avatar != null) {
            user.addProperty("avatartype", 1);
            user.addProperty("avatarurl", baseUrl() + "avatar/" + account.id + ".jpg");
        }
        return user;
    }

    /** Keeps the picture of the body as the token's account's avatar. */
    private void avatar(HttpExchange exchange) throws IOException {
        byte[] picture;
        try (InputStream in = exchange.getRequestBody()) {
            picture = in.readAllBytes();
        }
        Map<String, String> query = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), query);
        Account account = sessions.get(String.valueOf(query.get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        account.avatar = picture;
        JsonObject answer = new JsonObject();
        answer.add("data", user(account));
        answer(exchange, answer);
    }

    /** Gives the token's account the new user name, unless another account holds it. */
    private void rename(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        String username = params.get("username");
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        Account holder = username == null ? null : accounts.get(username);
        if (username == null || username.isEmpty() || (holder != null && holder != account)) {
            answerError(exchange, 400, "用户名已被占用");
            return;
        }
        accounts.remove(account.username);
        account.username = username;
        accounts.put(username, account);
        JsonObject answer = new JsonObject();
        answer.add("data", user(account));
        answer(exchange, answer);
    }

    /** Sets the token's account's new password when the old one is right. */
    private void password(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        String newPassword = params.get("newPassword");
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        if (!account.password.equals(params.get("oldPassword")) || newPassword == null || newPassword.isEmpty()) {
            answerError(exchange, CODE_WRONG_PASSWORD, "原密码错误");
            return;
        }
        account.password = newPassword;
        JsonObject answer = new JsonObject();
        answer.add("data", user(account));
        answer(exchange, answer);
    }

    private void avatarPicture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/avatar/".length());
        Account account = null;
        for (Account a : accounts.values()) {
            if ((a.id + ".jpg").equals(name)) {
                account = a;
            }
        }
        if (account == null || account.avatar == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, account.avatar.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(account.avatar);
        }
    }

    private void answerError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("type", "");
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        answer(exchange, answer);
    }

    private void answer(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query parameters, then the form parameters of the body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
    }

    /** Runs the stand-in: PORT [LOGIN PASSWORD]... adds each account, then serves until stopped. */
    public static void main(String[] args) throws IOException {
        PassportServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i + 1 < args.length; i += 2) {
            server.addAccount(i, args[i], args[i], args[i + 1]);
        }
        System.out.println(server.baseUrl());
    }
}
