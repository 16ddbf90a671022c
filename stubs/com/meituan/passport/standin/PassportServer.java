/*
 * Stand-in for the passport sign-in and verification servers: a small HTTP server on loopback that
 * holds accounts, the verifications and codes it has handed out (the codes "sent" by SMS stay in
 * an outbox that sentCode reads) and the tickets of accounts that must bind a mobile, and answers
 * the calls of the passport library's ApiService (AccountApi, LoginApi, VerifyApi) in the form the
 * library reads: {"data": ...} or {"error": {"code", "message", "type"}, "data": ...}. A password
 * login of an account marked so (requireVerification) asks for a verification by the
 * VerificationServer beside it (101190 with its request code) until it brings that server's
 * response code. It is not the real server; it keeps no rules beyond checking what it holds.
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
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PassportServer {
    /** The code of a wrong account or password. */
    public static final int CODE_WRONG_PASSWORD = 101005;

    private final HttpServer server;
    /** The verification server that a password login of an account marked so sends to. */
    private final VerificationServer verification;
    private static final Gson gson = new Gson();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The accounts by the tokens handed out at login. */
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    /** The verifications handed out (request code: mobile and what for), the codes sent for them. */
    private final Map<String, Verification> verifications = new ConcurrentHashMap<>();
    /** The response codes of checked codes, by the verification they answer. */
    private final Map<String, Verification> responses = new ConcurrentHashMap<>();
    /** The last code sent to each mobile: the SMS that the user reads. */
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** The tickets of accounts that must bind a mobile before they log in. */
    private final Map<String, Account> bindTickets = new ConcurrentHashMap<>();
    /** The tickets of the risk checks passed before a signed-in account changes its mobile. */
    private final Map<String, Account> rebindTickets = new ConcurrentHashMap<>();
    /** The third-party accounts (type:id) bound to accounts. */
    private final Map<String, Account> thirdParty = new ConcurrentHashMap<>();
    private final Map<String, String> carrierTickets = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /** The privacy policy switch: the login page's and the home page's status (0: open). */
    private volatile int loginPageStatus;
    private volatile int homePageStatus;
    /** The captcha codes handed out, by the device id (uuid) they were asked for. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private long nextId = 1000;

    /** The server asks for a verification (its request code in the data). */
    public static final int CODE_NEED_VERIFY = 101190;
    /** The account has no mobile: bind one with the ticket in the data. */
    public static final int CODE_NEED_BIND_PHONE = 101034;
    /** The mobile is bound to another account. */
    public static final int CODE_MOBILE_BOUND = 101055;
    public static final int CODE_MOBILE_REGISTERED = 101066;
    public static final int CODE_WRONG_CODE = 121008;
    public static final int CODE_EXPIRED = 121019;
    /** The third-party account is bound to another account. */
    public static final int CODE_THIRD_PARTY_BOUND = 101147;
    /** A carrier login of a mobile that has no account: the answer's data offers the sign-up. */
    public static final int CODE_CARRIER_UNREGISTERED = 101050;

    private static final class Verification {
        String requestCode;
        String mobile;
        String countryCode;
        String action;
        String code;
        Account account;
    }

    private static final class Account {
        long id;
        String username;
        String mobile;
        String password;
        /** A password login must be verified first (requireVerification). */
        boolean needsVerification;
        byte[] avatar;
        /** The delivery addresses, by id, as they were sent. */
        final Map<Long, JsonObject> addresses = new java.util.LinkedHashMap<>();
        /** The answers to the change-mobile reminders, by remind type. */
        final Map<String, String> reminderChoices = new ConcurrentHashMap<>();
    }

    private PassportServer(HttpServer server, VerificationServer verification) {
        this.server = server;
        this.verification = verification;
        server.createContext("/account/login", this::login);
        server.createContext("/user/avatar", this::avatar);
        server.createContext("/user/username", this::rename);
        server.createContext("/user/password", this::password);
        server.createContext("/avatar/", this::avatarPicture);
        server.createContext("/account/mobileloginapply", this::mobileLoginApply);
        server.createContext("/account/mobilelogin", this::mobileLogin);
        server.createContext("/account/bindmobileapply", this::bindMobileApply);
        server.createContext("/account/bindmobile", this::bindMobile);
        server.createContext("/account/loginabtest", this::loginAbTest);
        server.createContext("/account/signupapply", this::signupApply);
        server.createContext("/account/signup", this::signup);
        server.createContext("/user/info", this::userInfo);
        server.createContext("/user/bind", this::bindThirdParty);
        server.createContext("/account/connect", this::connect);
        server.createContext("/chinamobile/login", this::carrierLogin);
        server.createContext("/user/unbind", this::unbindThirdParty);
        server.createContext("/user/changemobile/check", this::checkChangeMobile);
        server.createContext("/user/changemobile/click", this::clickChangeMobile);
        server.createContext("/user/riskcheck", this::riskCheck);
        server.createContext("/user/checknewmobile", this::checkNewMobile);
        server.createContext("/user/rebindmobile", this::rebindMobile);
        server.createContext("/user/addresses", this::addresses);
        server.createContext("/user/address/add", exchange -> saveAddress(exchange, false));
        server.createContext("/user/address/edit", exchange -> saveAddress(exchange, true));
        server.createContext("/user/address/delete", this::deleteAddress);
        server.createContext("/user/policyswitch", this::policySwitch);
        server.createContext("/appcaptcha", this::captcha);
        server.createContext("/account/appcaptcha", this::captcha);
        server.createContext("/user/refreshtoken", this::refreshToken);
        server.createContext("/verify/pagedata", this::pageData);
        server.createContext("/verify/info", this::sendCode);
        server.createContext("/verify/verify", this::checkCode);
    }

    /** Starts on a free loopback port. */
    public static PassportServer start() throws IOException {
        return start(0);
    }

    public static PassportServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PassportServer passport = new PassportServer(server, VerificationServer.start());
        server.start();
        return passport;
    }

    /** The address to give the app's passport.base.url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        verification.stop();
    }

    /** The verification server beside this one, whose address is yoda's yoda.host.url setting. */
    public VerificationServer verification() {
        return verification;
    }

    /** Marks the account of the login: its password login asks for a verification first. */
    public void requireVerification(String login) {
        accounts.get(login).needsVerification = true;
    }

    /** The ticket that the carrier's one-tap sign-in hands out for the mobile. */
    public void addCarrierTicket(String ticket, String mobile) {
        carrierTickets.put(ticket, mobile);
    }

    public void addAccount(long id, String username, String mobile, String password) {
        Account account = new Account();
        account.id = id;
        account.username = username;
        account.mobile = mobile;
        account.password = password;
        accounts.put(username, account);
        if (mobile != null) {
            accounts.put(mobile, account);
        }
    }

    /** The last code sent to the mobile, as the user reads it; null when none was sent. */
    /** The last captcha code handed out for the device id: what its picture asks for. */
    public String captchaCode(String uuid) {
        return captchas.get(uuid);
    }

    /** Sets the privacy policy switch that user/policyswitch answers. */
    public void setPolicySwitch(int loginPageStatus, int homePageStatus) {
        this.loginPageStatus = loginPageStatus;
        this.homePageStatus = homePageStatus;
    }

    public String sentCode(String mobile) {
        return outbox.get(mobile);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = accounts.get(String.valueOf(params.get("login")));
        if (account == null || !account.password.equals(params.get("password"))) {
            answerError(exchange, CODE_WRONG_PASSWORD, "用户名或密码错误");
            return;
        }
        if (account.mobile == null) {
            String ticket = UUID.randomUUID().toString();
            bindTickets.put(ticket, account);
            JsonObject data = new JsonObject();
            data.addProperty("ticket", ticket);
            answerError(exchange, CODE_NEED_BIND_PHONE, "请绑定手机号", data);
            return;
        }
        if (account.needsVerification
                && !account.mobile.equals(verification.answered(params.get("requestCode"), params.get("responseCode")))) {
            JsonObject data = new JsonObject();
            data.addProperty("requestCode", verification.ask(account.mobile, "86", "login"));
            answerError(exchange, CODE_NEED_VERIFY, "需要验证身份", data);
            return;
        }
        answerUser(exchange, account);
    }

    private void answerUser(HttpExchange exchange, Account account) throws IOException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject user = user(account);
        user.addProperty("token", token);
        JsonObject answer = new JsonObject();
        answer.add("data", user);
        answer(exchange, answer);
    }

    /** A new verification of the mobile; the answer asks the app to run it. */
    private void mobileLoginApply(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String mobile = params.get("mobile");
        if (mobile == null || mobile.isEmpty()) {
            answerError(exchange, 101012, "请输入手机号");
            return;
        }
        Verification v = verification(mobile, params.get("countrycode"), accounts.containsKey(mobile) ? "login" : "signup");
        JsonObject data = new JsonObject();
        data.addProperty("requestCode", v.requestCode);
        answerError(exchange, CODE_NEED_VERIFY, "需要验证", data);
    }

    private Verification verification(String mobile, String countryCode, String action) {
        Verification v = new Verification();
        v.requestCode = UUID.randomUUID().toString();
        v.mobile = mobile;
        v.countryCode = countryCode;
        v.action = action;
        verifications.put(v.requestCode, v);
        return v;
    }

    /** What a request code is for. */
    private void pageData(HttpExchange exchange) throws IOException {
        Verification v = verifications.get(String.valueOf(params(exchange).get("requestCode")));
        if (v == null) {
            answerError(exchange, CODE_EXPIRED, "验证已失效，请重新获取");
            return;
        }
        JsonObject page = new JsonObject();
        page.addProperty("type", "40");
        page.addProperty("request_code", v.requestCode);
        page.addProperty("action", v.action);
        answerData(exchange, page);
    }

    /** Sends a new code of the verification to its mobile (into the outbox). */
    private void sendCode(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Verification v = verifications.get(String.valueOf(params.get("requestCode")));
        if (v == null || !v.mobile.equals(params.get("mobile"))) {
            answerError(exchange, CODE_EXPIRED, "验证已失效，请重新获取");
            return;
        }
        v.code = String.format("%06d", random.nextInt(1000000));
        outbox.put(v.mobile, v.code);
        answerData(exchange, new JsonObject());
    }

    /** Checks the code typed; a right one gives the response code that the next call sends. */
    private void checkCode(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Verification v = verifications.get(String.valueOf(params.get("requestCode")));
        String typed = params.containsKey("voicecode") ? params.get("voicecode") : params.get("smscode");
        if (v == null || v.code == null) {
            answerError(exchange, CODE_EXPIRED, "验证码已失效，请重新获取");
            return;
        }
        if (!v.code.equals(typed)) {
            answerError(exchange, CODE_WRONG_CODE, "验证码错误");
            return;
        }
        verifications.remove(v.requestCode);
        String responseCode = UUID.randomUUID().toString();
        responses.put(responseCode, v);
        JsonObject info = new JsonObject();
        info.addProperty("code", responseCode);
        answerData(exchange, info);
    }

    /** The verification that the response code answers, for that mobile; it is used once. */
    private Verification answered(Map<String, String> params) {
        Verification v = responses.remove(String.valueOf(params.get("responseCode")));
        return v != null && v.mobile.equals(params.get("mobile")) ? v : null;
    }

    /** Logs in the mobile whose code was checked; a mobile without an account signs up. */
    private void mobileLogin(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Verification v = answered(params);
        if (v == null) {
            answerError(exchange, CODE_EXPIRED, "验证码已失效，请重新获取");
            return;
        }
        Account account = accounts.get(v.mobile);
        if (account == null) {
            synchronized (this) {
                addAccount(++nextId, "user_" + v.mobile, v.mobile, UUID.randomUUID().toString());
            }
            account = accounts.get(v.mobile);
        }
        answerUser(exchange, account);
    }

    /** The token's account's addresses. */
    private void addresses(HttpExchange exchange) throws IOException {
        Account account = sessions.get(String.valueOf(params(exchange).get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        synchronized (account.addresses) {
            account.addresses.values().forEach(list::add);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        answer(exchange, answer);
    }

    /** Keeps the address sent (a new one, or the one of the id); a default one leaves the others not default. */
    private void saveAddress(HttpExchange exchange, boolean edit) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        JsonObject address = new JsonObject();
        synchronized (account.addresses) {
            long id;
            if (edit) {
                id = parseLong(params.get("id"));
                if (!account.addresses.containsKey(id)) {
                    answerError(exchange, 404, "地址不存在");
                    return;
                }
            } else {
                id = ++nextId;
            }
            address.addProperty("id", id);
            address.addProperty("name", params.get("name"));
            address.addProperty("phoneNumber", params.get("phone"));
            address.addProperty("province", parseLong(params.get("province")));
            address.addProperty("city", parseLong(params.get("city")));
            address.addProperty("district", parseLong(params.get("district")));
            address.addProperty("address", params.get("address"));
            address.addProperty("zipCode", params.get("zipCode"));
            boolean isDefault = "true".equals(params.get("defaultAddress"));
            if (isDefault) {
                account.addresses.values().forEach(a -> a.addProperty("isDefault", false));
            }
            address.addProperty("isDefault", isDefault);
            account.addresses.put(id, address);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", address);
        answer(exchange, answer);
    }

    private void deleteAddress(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        JsonObject removed;
        synchronized (account.addresses) {
            removed = account.addresses.remove(parseLong(params.get("id")));
        }
        if (removed == null) {
            answerError(exchange, 404, "地址不存在");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", new JsonObject());
        answer(exchange, answer);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Every mobile gets the verified login (type A) here, with the request code of its verification. */
    private void loginAbTest(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String mobile = params.get("mobile");
        if (mobile == null || mobile.isEmpty()) {
            answerError(exchange, 101012, "请输入手机号");
            return;
        }
        Verification v = verification(mobile, params.get("countrycode"), accounts.containsKey(mobile) ? "login" : "signup");
        JsonObject test = new JsonObject();
        test.addProperty("type", "A");
        test.addProperty("requestCode", v.requestCode);
        JsonObject answer = new JsonObject();
        answer.add("data", test);
        answer(exchange, answer);
    }

    /** A verification of a mobile that has no account yet; its request code is the answer's code. */
    private void signupApply(HttpExchange exchange) throws IOException {
        String mobile = params(exchange).get("mobile");
        if (mobile == null || mobile.isEmpty()) {
            answerError(exchange, 101012, "请输入手机号");
            return;
        }
        if (accounts.containsKey(mobile)) {
            answerError(exchange, CODE_MOBILE_REGISTERED, "该手机号已注册");
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("code", verification(mobile, "86", "signup").requestCode);
        JsonObject answer = new JsonObject();
        answer.add("data", info);
        answer(exchange, answer);
    }

    /** The account of the checked mobile, with the password given. */
    private void signup(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Verification v = answered(params);
        String password = params.get("password");
        if (v == null || !v.requestCode.equals(params.get("requestCode"))) {
            answerError(exchange, CODE_EXPIRED, "验证码已失效，请重新获取");
            return;
        }
        if (password == null || password.isEmpty()) {
            answerError(exchange, 101013, "请设置密码");
            return;
        }
        Account account;
        synchronized (this) {
            if (accounts.containsKey(v.mobile)) {
                answerError(exchange, CODE_MOBILE_REGISTERED, "该手机号已注册");
                return;
            }
            addAccount(++nextId, "user_" + v.mobile, v.mobile, password);
            account = accounts.get(v.mobile);
        }
        answerUser(exchange, account);
    }

    /** A verification of the mobile to bind to the ticket's account. */
    private void bindMobileApply(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = bindTickets.get(String.valueOf(params.get("ticket")));
        String mobile = params.get("mobile");
        if (account == null) {
            answerError(exchange, CODE_EXPIRED, "绑定已失效，请重新登录");
            return;
        }
        if (mobile == null || mobile.isEmpty()) {
            answerError(exchange, 101012, "请输入手机号");
            return;
        }
        Verification v = verification(mobile, params.get("countrycode"), "bind");
        v.account = account;
        JsonObject data = new JsonObject();
        data.addProperty("requestCode", v.requestCode);
        answerData(exchange, data);
    }

    /**
     * Binds the checked mobile to the ticket's account and logs it in; a mobile of another
     * account is taken from it only when confirm is 1.
     */
    private void bindMobile(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = bindTickets.get(String.valueOf(params.get("ticket")));
        Verification v = answered(params);
        if (account == null || v == null || v.account != account) {
            answerError(exchange, CODE_EXPIRED, "验证码已失效，请重新获取");
            return;
        }
        Account holder = accounts.get(v.mobile);
        if (holder != null && holder != account) {
            if (!"1".equals(params.get("confirm"))) {
                // the code stays good for the confirmed try
                responses.put(String.valueOf(params.get("responseCode")), v);
                answerError(exchange, CODE_MOBILE_BOUND, "该手机号已绑定其他账号");
                return;
            }
            holder.mobile = null;
        }
        account.mobile = v.mobile;
        accounts.put(v.mobile, account);
        bindTickets.remove(String.valueOf(params.get("ticket")));
        answerUser(exchange, account);
    }

    /** The token's account as it is now. */
    private void userInfo(HttpExchange exchange) throws IOException {
        Account account = sessions.get(String.valueOf(params(exchange).get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", user(account));
        answer(exchange, answer);
    }

    /** The risk check of a mobile change: its ticket comes back in the data of an answer of code 0. */
    private void riskCheck(HttpExchange exchange) throws IOException {
        Account account = sessions.get(String.valueOf(params(exchange).get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        String ticket = UUID.randomUUID().toString();
        rebindTickets.put(ticket, account);
        JsonObject data = new JsonObject();
        data.addProperty("ticket", ticket);
        answerError(exchange, 0, "", data);
    }

    /**
     * The new mobile of the signed-in account: a verification of it (101190 with its request
     * code); one of another account is refused unless confirm is 1.
     */
    private void checkNewMobile(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        String mobile = params.get("mobile");
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        if (mobile == null || mobile.isEmpty()) {
            answerError(exchange, 101012, "请输入手机号");
            return;
        }
        Account holder = accounts.get(mobile);
        if (holder != null && holder != account && !"1".equals(params.get("confirm"))) {
            answerError(exchange, CODE_MOBILE_BOUND, "该手机号已绑定其他账号");
            return;
        }
        Verification v = verification(mobile, params.get("countrycode"), "rebind");
        v.account = account;
        JsonObject data = new JsonObject();
        data.addProperty("requestCode", v.requestCode);
        answerError(exchange, CODE_NEED_VERIFY, "需要验证", data);
    }

    /**
     * Moves the signed-in account to the checked new mobile, with the ticket of its risk check;
     * the old token ends and a new one comes back.
     */
    private void rebindMobile(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String token = String.valueOf(params.get("token"));
        Account account = sessions.get(token);
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        Verification v = answered(params);
        if (rebindTickets.get(String.valueOf(params.get("ticket"))) != account || v == null || v.account != account) {
            answerError(exchange, CODE_EXPIRED, "验证码已失效，请重新获取");
            return;
        }
        Account holder = accounts.get(v.mobile);
        if (holder != null && holder != account) {
            holder.mobile = null;
        }
        rebindTickets.remove(String.valueOf(params.get("ticket")));
        if (account.mobile != null) {
            accounts.remove(account.mobile);
        }
        account.mobile = v.mobile;
        accounts.put(v.mobile, account);
        sessions.remove(token);
        String newToken = UUID.randomUUID().toString();
        sessions.put(newToken, account);
        JsonObject result = new JsonObject();
        result.addProperty("token", newToken);
        JsonObject answer = new JsonObject();
        answer.add("data", result);
        answer(exchange, answer);
    }

    /** {"data": {"data": value}}: the answers of the verification server carry their data inside. */
    private void answerData(HttpExchange exchange, JsonObject value) throws IOException {
        JsonObject inner = new JsonObject();
        inner.add("data", value);
        JsonObject answer = new JsonObject();
        answer.add("data", inner);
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

    /** The id of the account that the third-party account (type, open id or access token) is bound to. */
    public Long boundAccount(String type, String id) {
        Account account = thirdParty.get(type + ":" + id);
        return account == null ? null : account.id;
    }

    /**
     * Binds the third-party account (type, open id, else access token) to the token's account, in
     * place of the one of that type it had; one bound to another account moves only when confirm is 1.
     */
    private void bindThirdParty(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        String type = params.get("type");
        String id = params.get("openid") != null ? params.get("openid") : params.get("accesstoken");
        if (type == null || type.isEmpty() || id == null || id.isEmpty()) {
            answerError(exchange, 400, "授权信息不全");
            return;
        }
        Account holder = thirdParty.get(type + ":" + id);
        if (holder != null && holder != account && !"1".equals(params.get("confirm"))) {
            answerError(exchange, CODE_THIRD_PARTY_BOUND, "该账号已绑定其他账号，是否绑定到当前账号？");
            return;
        }
        thirdParty.entrySet().removeIf(e -> e.getValue() == account && e.getKey().startsWith(type + ":"));
        thirdParty.put(type + ":" + id, account);
        JsonObject status = new JsonObject();
        status.addProperty("success", true);
        JsonObject answer = new JsonObject();
        answer.add("data", status);
        answer(exchange, answer);
    }

    /** A login with a third-party account (type and open id) that an account has bound. */
    private void connect(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = thirdParty.get(params.get("type") + ":" + params.get("openid"));
        if (account == null) {
            answerError(exchange, 400, "该第三方账号尚未绑定");
            return;
        }
        answerUser(exchange, account);
    }

    /** A carrier login: the account of the ticket's mobile, or the offer to sign it up. */
    private void carrierLogin(HttpExchange exchange) throws IOException {
        String ticket = params(exchange).get("ticket");
        String mobile = ticket == null ? null : carrierTickets.get(ticket);
        if (mobile == null) {
            answerError(exchange, 400, "一键登录失败");
            return;
        }
        Account account = accounts.get(mobile);
        if (account == null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phoneNumber", mobile);
            phone.addProperty("countryCode", "86");
            JsonObject data = new JsonObject();
            data.addProperty("ticket", ticket);
            data.add("mobile", phone);
            answerError(exchange, CODE_CARRIER_UNREGISTERED, "该手机号尚未注册", data);
            return;
        }
        answerUser(exchange, account);
    }

    /** A change-mobile reminder is due until the account answered the reminder of that type. */
    private void checkChangeMobile(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        JsonObject check = new JsonObject();
        check.addProperty("needRemind", account.mobile != null
                && !account.reminderChoices.containsKey(String.valueOf(params.get("remindType"))));
        String mobile = account.mobile == null ? "" : account.mobile;
        check.addProperty("maskMobile", mobile.length() < 7 ? mobile
                : mobile.substring(0, 3) + "****" + mobile.substring(7));
        JsonObject answer = new JsonObject();
        answer.add("data", check);
        answer(exchange, answer);
    }

    /** A new token in place of the signed-in one, which stops working. */
    private void refreshToken(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String token = String.valueOf(params.get("token"));
        Account account = sessions.remove(token);
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        String newToken = UUID.randomUUID().toString();
        sessions.put(newToken, account);
        JsonObject result = new JsonObject();
        result.addProperty("token", newToken);
        JsonObject answer = new JsonObject();
        answer.add("data", result);
        answer(exchange, answer);
    }

    /** A new captcha code for the device id, and its picture (a plain one: no text is drawn). */
    private void captcha(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        captchas.put(String.valueOf(params.get("uuid")), String.format("%04d", random.nextInt(10000)));
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(100, 40,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png.toByteArray());
        }
    }

    private void policySwitch(HttpExchange exchange) throws IOException {
        JsonObject policy = new JsonObject();
        policy.addProperty("loginPageStatus", loginPageStatus);
        policy.addProperty("homePageStatus", homePageStatus);
        JsonObject answer = new JsonObject();
        answer.add("data", policy);
        answer(exchange, answer);
    }

    /** Keeps the account's answer (choise) to the reminder of the type. */
    private void clickChangeMobile(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        String choise = params.get("choise");
        if (!"3".equals(choise) && !"4".equals(choise)) {
            answerError(exchange, 400, "参数错误");
            return;
        }
        account.reminderChoices.put(String.valueOf(params.get("remindType")), choise);
        JsonObject taken = new JsonObject();
        taken.addProperty("success", true);
        JsonObject answer = new JsonObject();
        answer.add("data", taken);
        answer(exchange, answer);
    }

    /** Unbinds the token's account's third-party account of the type. */
    private void unbindThirdParty(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Account account = sessions.get(String.valueOf(params.get("token")));
        if (account == null) {
            answerError(exchange, 401, "登录已失效");
            return;
        }
        String type = String.valueOf(params.get("type"));
        thirdParty.entrySet().removeIf(e -> e.getValue() == account && e.getKey().startsWith(type + ":"));
        JsonObject answer = new JsonObject();
        answer.add("data", new JsonObject());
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
        answerError(exchange, code, message, null);
    }

    private void answerError(HttpExchange exchange, int code, String message, JsonObject data) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("type", "");
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        if (data != null) {
            answer.add("data", data);
        }
        answer(exchange, answer);
    }

    /** Sends the JSON answer (the verification stand-in answers through it too). */
    static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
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

    static void parse(String query, Map<String, String> into) throws IOException {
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

    /**
     * Runs the stand-in: PORT [LOGIN PASSWORD]... adds each account, prints its address and the
     * verification server's, then serves until stopped.
     */
    public static void main(String[] args) throws IOException {
        PassportServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i + 1 < args.length; i += 2) {
            server.addAccount(i, args[i], args[i], args[i + 1]);
        }
        System.out.println(server.baseUrl());
        System.out.println(server.verification().baseUrl());
    }
}
