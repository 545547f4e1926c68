/*
 * Stand-in for the bank's server, for the tests and the local start only: it is not part of the app
 * and imitates no real bank. It answers the app's requests from a small made-up bank held in memory.
 */
package stub.bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The bank held in memory, seeded from the data file: users and sessions, accounts and their
 * motions, payments, free documents, cards, loans, deposits, service packages, notification
 * channels and the chat history, and the answer to each request path the app's request classes call.
 * State changes (signing, sending, blocking…) stay in memory until the server stops.
 */
final class Bank {
    static volatile String lastOtp;
    /** The "push_public" key (Base64 X.509) the device sent at its last login: pushes to it are encrypted with it. */
    static volatile String pushKey;
    /** The push that carried the last one-time code, or null. */
    static volatile Map<String, String> lastOtpPush;
    /** The ids of the pushes the device reported as received (json/push/messageReceived). */
    static final List<String> pushesReceived = java.util.Collections.synchronizedList(new ArrayList<>());
    /** The last letter the bank sent (a statement or a document to an e-mail), or null. */
    static volatile String lastMail;

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    /** The app's payment type urls (PaymentType.url) by type. */
    static final Map<String, String> TRANSFERS = Map.of("transferToOwnAccount", "TRANSFER_OWN_INSIDE_BANK",
            "transferToOrganization", "TRANSFER_ORG", "transferToNaturalPerson", "TRANSFER_NATURAL_PERSON",
            "transferToHouseAndUtility", "HOUSE_AND_UTILITY", "transferToBudget", "BUDGET", "transferToBudgetTax", "BUDGET_TAX");
    static final Map<String, String> STATE_NAMES = Map.of("READY", "Создан", "SIGNED", "Подписан",
            "IN_PROCESS", "Принят банком", "PROCESSED", "Исполнен", "RETURNED", "Отказан", "REVOKE_PROCESSED", "Отозван");
    /** The payment list tabs (stateGroup) and the states each shows. */
    static final Map<String, List<String>> GROUPS = Map.of("TO_SIGN", List.of("READY", "SIGNED"),
            "WAIT", List.of("IN_PROCESS", "TO_CONTROL", "TO_WORK", "TO_CARD", "REVOKE_SENT", "REVOKE_TO_SIGN"),
            "PROCESSED", List.of("PROCESSED", "REVOKE_PROCESSED"), "RETURNED", List.of("RETURNED", "REVOKE_RETURNED"));
    static final List<String> OPEN = List.of("READY", "SIGNED", "RETURNED");
    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> day(str(o, "date")))
            .thenComparing(o -> str(o, "id"), Comparator.comparingLong(Bank::parseLong)).reversed();

    final String source;
    final JsonObject d;
    final JsonObject cfg;
    final long startedAt = System.currentTimeMillis();
    final Map<String, Sess> sessions = new HashMap<>();
    /** Instance id of each device that logged in: its login and PIN (null until set). */
    final Map<String, String[]> instances = new HashMap<>();
    final List<String> mails = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    long lastId = 10000;

    /** One request: its path after the version, its parameters (repeats kept) and body. */
    static final class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        String prefix = "";
        JsonObject json;
        String host;
        String cookie;
        String bearer;
        String fileName;
        byte[] file;
        /** Set when the answer opens a session. */
        String setCookie;
        Sess session;

        Req(String path) {
            this.path = path;
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        String get(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            return params.getOrDefault(name, List.of());
        }

        boolean is(String name) {
            return "true".equalsIgnoreCase(get(name));
        }

        String need(String name) {
            String v = get(name);
            if (v == null) throw new Failure(-102, "Не указан параметр " + name);
            return v;
        }

        String base() {
            return "http://" + host + "/" + prefix;
        }
    }

    /** A non-zero result with its message (and object, e.g. the OTP parameters). */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonElement object;

        Failure(int code, String message) {
            this(code, message, null);
        }

        Failure(int code, String message, JsonElement object) {
            super(message, null, false, false);
            this.code = code;
            this.object = object;
        }
    }

    /** An answer that is not the envelope: a file or a ZIP. */
    static final class Raw {
        final String mime;
        final byte[] body;

        Raw(String mime, byte[] body) {
            this.mime = mime;
            this.body = body;
        }
    }

    static final class Sess {
        final String id;
        final JsonObject user;
        final String instanceId;
        long last = System.currentTimeMillis();
        String jwt;
        String otpPath;
        String otpCode;
        long otpExpires;

        Sess(String id, JsonObject user, String instanceId) {
            this.id = id;
            this.user = user;
            this.instanceId = instanceId;
        }
    }

    static Bank load(String path) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new Bank(path, JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException("bank data file " + Paths.get(path).toAbsolutePath(), e);
        }
    }

    Bank(String source, JsonObject d) {
        this.source = source;
        this.d = d;
        cfg = d.getAsJsonObject("server");
        // state histories of the seeds, from their state and date
        for (JsonObject p : all("payments")) seed(p, "date", path(str(p, "state")));
        for (JsonObject f : all("freeDocs")) {
            seed(f, "date", bool(f, "income") ? List.of(str(f, "state")) : path(str(f, "state")));
            if (bool(f, "income")) f.getAsJsonArray("history").get(0).getAsJsonObject().addProperty("name", "Получен");
        }
        for (JsonObject s : all("cardStatements")) seed(s, "docDate", List.of("IN_PROCESS", str(s, "state")));
        for (JsonObject s : all("servicePackageStatements")) seed(s, "date", List.of("IN_PROCESS", str(s, "state")));
        // the booker's calendar is dated around the seed's day (17.12.2026) and moves with today,
        // so its coming days always hold the same events
        long shift = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 17), LocalDate.now());
        for (JsonObject e : all("bookerEvents")) e.addProperty("date", day(str(e, "date")).plusDays(shift).format(DAY));
    }

    static List<String> path(String state) {
        List<String> steps = new ArrayList<>(List.of("READY", "SIGNED", "IN_PROCESS"));
        int at = steps.indexOf(state);
        if (at >= 0) return steps.subList(0, at + 1);
        steps.add(state);
        return steps;
    }

    void seed(JsonObject doc, String dateKey, List<String> steps) {
        LocalDateTime at = day(str(doc, dateKey)).atTime(9, 0);
        JsonArray history = new JsonArray();
        for (String code : steps) {
            history.add(state(code, code.equals(str(doc, "state")) ? str(doc, "notes") : null, at.format(MINUTE)));
            at = at.plusMinutes(20);
        }
        doc.add("history", history);
    }

    // ------------------------------------------------------------------ dispatch

    /**
     * The answer to one request: a JsonElement (the envelope's object), a Raw body, or null for a
     * path this bank does not serve. Failures are thrown.
     */
    synchronized Object handle(Req r) {
        advance();
        switch (r.path) {
            case "actuator/info": return info();
            case "json/login": return login(r);
            case "json/loginByPin": return loginByPin(r);
            case "json/deletePin": return deletePin(r);
            case "json/objectsLocationUpdate": return mapUpdate(r);
            case "json/getRates": return rates(r);
            case "json/getPOIDescription": return poi(r);
            case "json/push/messageReceived": return pushReceived(r);
            case "json/push/change": return pushChange(r);
            case "json/attachments/file": return download(r);
            case "json/clientEvaluation/page": return evaluationPage(r);
            default: break;
        }
        r.session = session(r.cookie);
        String p = r.path;
        switch (p) {
            case "json/logout": sessions.remove(r.session.id); return JsonNull.INSTANCE;
            case "json/changePassword": return changePassword(r);
            case "json/setPin": return setPin(r);
            case "json/verifyPin": return verifyPin(r);
            case "json/getJwtToken": return jwt(r);
            case "json/getAccounts": return accounts(r);
            case "json/getAccountRestrictions": return restrictions(r);
            case "json/getMotions": return motions(r);
            case "json/sendMotionsToEmail": return sendMotions(r);
            case "json/getPayments": return payments(r);
            case "json/getPaymentHistory": return obj("states", newestFirst(payment(r, r.need("docId"))));
            case "json/getNewPaymentCommission": return commissionInfo(values(r, null), null);
            case "json/getExistingPaymentCommission": return existingCommission(r);
            case "json/confirmPayment": return confirmPayment(r);
            case "json/deletePayment": return deletePayment(r);
            case "json/revokePayment": return revokePayment(r);
            case "json/groupConfirmPayments": return groupConfirm(r);
            case "json/payments/readAllRejected": return readAllRejected(r);
            case "json/template/getUserPaymentTemplate": return templates(r);
            case "json/dashboard/getAll": return dashboard(r);
            case "json/dashboard/getBookerEvents": return bookerEvents(r);
            case "json/scoring/getRules": return score(scoredOrg(r)).get("rules");
            case "json/scoring/getScoring": return score(scoredOrg(r));
            case "json/clientEvaluation/getReport": return obj("report", innReport(r.need("inn")));
            case "json/clientEvaluation/getDetailedReport": return evaluationUrls(r, false);
            case "json/clientEvaluation/confirmServiceEnable": return evaluationUrls(r, true);
            case "json/card/list": return cards(r);
            case "json/card/availabilityStatusForCreateStatement":
                return new JsonPrimitive(orgAccounts(org(r)).stream().anyMatch(a -> bool(a, "hasCorporateCards")));
            case "json/card/onlineBalance": return onlineBalance(r);
            case "json/card/motions": return cardMotions(r);
            case "json/card/blockUnblockStateMap": return blockReasons(r);
            case "json/card/blockUnblock": return blockUnblock(r);
            case "json/card/requests": return cardStatements(r);
            case "json/card/requestStates": return obj("states", newestFirst(cardStatement(r, r.need("cardRequestId"))));
            case "json/card/requestStatementForm": return cardForm(r);
            case "json/card/sendStatement": return sendCardStatement(r);
            case "json/loan/getList": return loans(r);
            case "json/loan/getSchedule": return loanSchedule(r);
            case "json/loan/getProductList": return obj("freeDocProducts", partitionTypes("jur.credit"));
            case "json/deposit/getList": return deposits(r, null);
            case "json/deposit/get": return deposits(r, r.need("depositId")).get(0);
            case "json/deposit/getProductList": return obj("freeDocProducts", partitionTypes("jur.deposit"));
            case "json/servicePackage/products/getList": return packageProducts(r);
            case "json/servicePackage/accountProducts/getFuture": return futurePackages(r);
            case "json/servicePackage/statements/getList": return packageStatements(r);
            case "json/servicePackage/statements/getHistory":
                return obj("states", newestFirst(packageStatement(r, r.need("servicePackageStatementId"))));
            case "json/servicePackage/statements/create": return createPackageStatement(r);
            case "json/freedocuments/groups/creatableTypes": return freeDocGroups(r);
            case "json/freedocuments/counters": return freeDocCounters(r);
            case "json/freedocuments/partition/types": org(r); return partitionTypes(r.need("partitionCode"));
            case "json/freedocuments/incoming/list": return freeDocList(r, true);
            case "json/freedocuments/outgoing/list": return freeDocList(r, false);
            case "json/freedocuments/view": return freeDocView(r);
            case "json/freedocuments/new":
            case "json/freedocuments/edit":
            case "json/freedocuments/copy": return freeDocForm(r, p.substring(p.lastIndexOf('/') + 1));
            case "json/freedocuments/save": return freeDocSave(r, false);
            case "json/freedocuments/send": return freeDocSave(r, true);
            case "json/freedocuments/delete": return freeDocDelete(r);
            case "json/freedocuments/readAll": return readAllDocs(r);
            case "json/attachments/getUrl": return fileInfo(r, freeDoc(r, r.need("documentId")));
            case "json/attachments/upload": return upload(r);
            case "json/bank/marketplace/get": return market();
            case "json/notifications/getList": return channels(r);
            case "json/notifications/addPushNotificationChannel": return addPushChannel(r);
            case "json/notifications/updateNotificationChannel": return updateChannel(r);
            case "json/notifications/deleteNotificationChannel": return deleteChannel(r);
            case "json/proxy/changeNotificationEmail": return noticeEmail(r);
            default: break;
        }
        if (p.startsWith("json/paymentForm/")) return paymentForm(r, p.substring("json/paymentForm/".length()));
        if (p.startsWith("json/") && TRANSFERS.containsKey(p.substring(5))) return transfer(r, TRANSFERS.get(p.substring(5)));
        if (p.startsWith("json/search")) return search(r);
        if (p.startsWith("json/dashboard/get") && p.endsWith("Counter")) return counter(r, p.substring("json/dashboard/".length()));
        return null;
    }

    JsonObject info() {
        return obj("southUnit", str(cfg, "name") + " " + str(cfg, "version") + ", запущен "
                        + LocalDateTime.ofEpochSecond(startedAt / 1000, 0, java.time.ZoneOffset.UTC).format(SECOND) + " UTC",
                "northUnit", "данные " + source + ": сессий " + sessions.size() + ", платежей " + arr("payments").size()
                        + ", документов " + arr("freeDocs").size());
    }

    // ------------------------------------------------------------------ sessions, login, PIN, OTP

    /**
     * The live session of a JSESSIONID; refused with result 3 (the app logs out) when there is
     * none or it has been idle longer than the timeout.
     */
    Sess session(String cookie) {
        Sess s = cookie == null ? null : sessions.get(cookie);
        long now = System.currentTimeMillis();
        if (s != null && now - s.last > num(cfg, "sessionTimeout") * 1000) {
            sessions.remove(s.id);
            s = null;
        }
        if (s == null) throw new Failure(3, "Сессия недействительна или истекла, войдите снова");
        s.last = now;
        return s;
    }

    /** Session check for the chat: null instead of a failure. */
    synchronized Sess chatSession(String cookie) {
        try {
            return session(cookie);
        } catch (Failure f) {
            return null;
        }
    }

    Object login(Req r) {
        JsonObject user = user(r.get("login"));
        if (user == null || !Objects.equals(str(user, "password"), r.get("password"))) {
            throw new Failure(11, "Неверный логин или пароль");
        }
        String instanceId = r.get("instanceId");
        String[] device = instanceId == null ? null : instances.get(instanceId);
        if (device == null || !device[0].equals(str(user, "login"))) {
            instanceId = token(16);
            instances.put(instanceId, new String[]{str(user, "login"), null});
        }
        if (r.is("deletePushForInstance")) {
            String address = instanceId;
            for (JsonObject c : filter("notificationChannels", c -> address.equals(str(c, "address")))) {
                arr("notificationChannels").remove(c);
            }
        }
        Sess s = open(r, user, instanceId);
        if (r.get("publicKey") != null) pushKey = r.get("publicKey");
        if (bool(user, "passwordExpired")) {
            throw new Failure(9, "Срок действия пароля истёк, задайте новый пароль",
                    obj("sessionId", s.id, "instanceId", instanceId, "timeout", num(cfg, "sessionTimeout")));
        }
        return loginInfo(s);
    }

    Object loginByPin(Req r) {
        JsonObject user = user(r.get("login"));
        String[] device = instances.get(r.get("instanceId"));
        if (user == null || device == null || !device[0].equals(str(user, "login"))) {
            throw new Failure(-99, "Устройство не найдено: войдите по логину и паролю");
        }
        if (device[1] == null) throw new Failure(-98, "PIN-код не задан: войдите по логину и паролю");
        if (!device[1].equals(r.get("pin"))) {
            device[1] = null;
            throw new Failure(-98, "Неверный PIN-код. Войдите по логину и паролю и задайте PIN-код заново");
        }
        return loginInfo(open(r, user, r.get("instanceId")));
    }

    Sess open(Req r, JsonObject user, String instanceId) {
        Sess s = new Sess(token(24), user, instanceId);
        sessions.put(s.id, s);
        r.setCookie = s.id;
        return s;
    }

    JsonObject loginInfo(Sess s) {
        List<JsonObject> orgs = userOrgs(s);
        JsonArray organizations = new JsonArray();
        for (JsonObject o : orgs) organizations.add(strip(o, "score", "noticeEmail", "evaluationEnabled"));
        JsonArray banks = new JsonArray();
        for (JsonObject b : all("banks")) {
            JsonArray pending = new JsonArray();
            for (JsonObject o : orgs) {
                if (o.getAsJsonArray("banks").contains(b.get("id")) && !o.has("noticeEmail")) pending.add(o.get("id"));
            }
            JsonObject bank = b.deepCopy();
            JsonObject poll = bank.getAsJsonObject("settings").getAsJsonObject("bankEmailPoll");
            if (poll != null) poll.add("organizations", pending);
            banks.add(bank);
        }
        JsonObject user = obj("id", s.user.get("id"), "userName", str(s.user, "userName"),
                "absClientId", str(s.user, "absClientId"), "corpRightsList", s.user.get("corpRightsList"));
        return obj("session", obj("instanceId", s.instanceId, "timeout", num(cfg, "sessionTimeout")), "user", user,
                "organizations", organizations, "banks", banks, "mobileApplicationSettings", d.get("mobileApplicationSettings"));
    }

    Object changePassword(Req r) {
        JsonObject user = r.session.user;
        String fresh = r.need("newPassword");
        if (!Objects.equals(str(user, "password"), r.get("oldPassword"))) throw new Failure(-102, "Текущий пароль указан неверно");
        if (!fresh.equals(r.get("newPassword2"))) throw new Failure(-102, "Новый пароль и его повтор не совпадают");
        if (fresh.length() < 6 || fresh.equals(r.get("oldPassword"))) {
            throw new Failure(-102, "Новый пароль должен быть не короче 6 символов и отличаться от текущего");
        }
        user.addProperty("password", fresh);
        user.addProperty("passwordExpired", false);
        return loginInfo(r.session);
    }

    Object setPin(Req r) {
        String pin = r.need("pin");
        if (!pin.matches("\\d{4,8}")) throw new Failure(-102, "PIN-код должен состоять из 4–8 цифр");
        instances.computeIfAbsent(r.session.instanceId, k -> new String[]{str(r.session.user, "login"), null})[1] = pin;
        return JsonNull.INSTANCE;
    }

    Object verifyPin(Req r) {
        String[] device = instances.get(r.get("instanceId"));
        if (device == null || !r.session.instanceId.equals(r.get("instanceId")) || !Objects.equals(device[1], r.get("pin"))) {
            throw new Failure(-102, "Неверный PIN-код");
        }
        return JsonNull.INSTANCE;
    }

    Object deletePin(Req r) {
        String[] device = instances.get(r.get("instanceId"));
        if (device == null) throw new Failure(-99, "Устройство не найдено");
        device[1] = null;
        return JsonNull.INSTANCE;
    }

    Object jwt(Req r) {
        r.session.jwt = token(32);
        return obj("token", r.session.jwt);
    }

    /**
     * Asks for a one-time code (result 1 with otpParams) until the same path comes back with the
     * code handed out; a wrong code is refused with -101 and may be retried, an expired one too.
     */
    void confirm(Req r) {
        Sess s = r.session;
        String code = r.get("verificationCode");
        long now = System.currentTimeMillis();
        if (code != null && r.path.equals(s.otpPath)) {
            if (now > s.otpExpires) throw new Failure(-101, "Срок действия кода истёк, запросите новый код");
            if (!code.equals(s.otpCode)) throw new Failure(-101, "Неверный код подтверждения");
            s.otpPath = null;
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < num(cfg, "otpLength"); i++) sb.append(random.nextInt(10));
        s.otpPath = r.path;
        s.otpCode = sb.toString();
        s.otpExpires = now + num(cfg, "otpLifetimeSeconds") * 1000;
        lastOtp = s.otpCode;
        // the code also goes to the device by push (to the request that asked for it) once it sent its key
        try {
            lastOtpPush = pushKey == null ? null : push("Код подтверждения: " + s.otpCode, s.otpCode, r.get("reqId"));
        } catch (IllegalStateException e) {
            lastOtpPush = null; // a key the bank can't use: the code goes by SMS only
        }
        // The one-time code reaches the user only through this console line, the lastOtp field
        // and, when the device has sent a usable key, the encrypted push. No SMS is sent, although
        // the failure message below asks for the code from one.
        System.out.println("[bank] one-time code for " + r.path + ": " + s.otpCode);
        throw new Failure(1, "Введите код из SMS", obj("otpParams", obj("expirationTime", s.otpExpires,
                "retryDelay", num(cfg, "otpRetryDelaySeconds"), "length", num(cfg, "otpLength"))));
    }

    /** Result 5 with one warning, unless the request comes back with sure=true. */
    static void warn(Req r, String message) {
        if (r.is("sure")) return;
        JsonArray buttons = new JsonArray();
        buttons.add(obj("type", "PROCEED", "title", "CONTINUE"));
        buttons.add(obj("type", "CANCEL", "title", "BACK"));
        JsonArray warnings = new JsonArray();
        warnings.add(obj("code", -101, "message", message, "buttons", buttons));
        throw new Failure(5, message, obj("warnings", warnings));
    }

    // ------------------------------------------------------------------ organizations, accounts, motions

    JsonObject user(String login) {
        return all("users").stream().filter(u -> str(u, "login").equals(login)).findFirst().orElse(null);
    }

    List<JsonObject> userOrgs(Sess s) {
        List<JsonObject> orgs = new ArrayList<>();
        for (JsonElement right : s.user.getAsJsonArray("corpRightsList")) {
            JsonObject org = find("organizations", str(right.getAsJsonObject(), "orgId"));
            if (org != null) orgs.add(org);
        }
        return orgs;
    }

    /** The organization the request names (clientId, orgId, curOrgId or organizationId); the user must serve it. */
    JsonObject org(Req r) {
        String id = first(r.get("clientId"), r.get("orgId"), r.get("curOrgId"), r.get("organizationId"));
        List<JsonObject> orgs = userOrgs(r.session);
        JsonObject org = id == null ? orgs.get(0) : find("organizations", id);
        if (org == null || !orgs.contains(org)) throw new Failure(-102, "Нет доступа к организации");
        return org;
    }

    JsonObject orgOf(JsonObject doc) {
        return find("organizations", str(doc, "orgId"));
    }

    List<JsonObject> orgAccounts(JsonObject org) {
        return filter("accounts", a -> str(a, "orgId").equals(str(org, "id")));
    }

    /** An account of one of the user's organizations. */
    JsonObject ownAccount(Req r, String id) {
        JsonObject a = id == null ? null : find("accounts", id);
        if (a == null || !userOrgs(r.session).contains(orgOf(a))) throw new Failure(-102, "Счёт не найден");
        return a;
    }

    JsonObject bank() {
        return all("banks").get(0);
    }

    String bankName(String bic) {
        if (bic == null) return null;
        return all("bankDirectory").stream().filter(b -> bic.equals(str(b, "bic"))).map(b -> str(b, "name")).findFirst().orElse(null);
    }

    JsonObject currency(String code) {
        JsonObject c = d.getAsJsonObject("currencies").getAsJsonObject(code);
        return c == null ? obj("code", code) : c;
    }

    JsonObject clientAccount(JsonObject account) {
        JsonObject org = orgOf(account);
        return obj("name", str(org, "name"), "inn", str(org, "inn"), "kpp", str(org, "kpp"),
                "account", str(account, "number"), "bank", str(bank(), "name"), "bic", str(bank(), "bic"));
    }

    /** The other side of a motion: an inline account, or a counterparty or client by its INN. */
    JsonObject party(JsonElement party) {
        if (party.isJsonObject()) return party.getAsJsonObject();
        String inn = party.getAsString();
        JsonObject c = all("contragents").stream().filter(x -> inn.equals(str(x, "inn"))).findFirst().orElse(null);
        if (c != null) {
            return obj("name", str(c, "name"), "inn", inn, "kpp", str(c, "kpp"), "account", str(c, "accountNumber"),
                    "bank", bankName(str(c, "bankBic")), "bic", str(c, "bankBic"));
        }
        JsonObject org = filter("organizations", o -> inn.equals(str(o, "inn"))).get(0);
        return clientAccount(orgAccounts(org).get(0));
    }

    JsonObject accountOut(JsonObject a) {
        JsonObject o = strip(a, "orgId");
        String id = str(a, "id");
        o.addProperty("persistentId", parseLong(id));
        o.add("currency", currency(str(a, "currency")));
        BigDecimal prepared = BigDecimal.ZERO;
        BigDecimal sent = BigDecimal.ZERO;
        for (JsonObject p : all("payments")) {
            if (!id.equals(payerId(p))) continue;
            if (GROUPS.get("TO_SIGN").contains(str(p, "state"))) prepared = prepared.add(sum(p));
            if ("IN_PROCESS".equals(str(p, "state"))) sent = sent.add(sum(p));
        }
        BigDecimal holds = all("cardMotions").stream().filter(m -> bool(m, "hold") && id.equals(str(card(str(m, "cardId")), "accountId")))
                .map(m -> dec(m, "amount").negate()).reduce(BigDecimal.ZERO, BigDecimal::add);
        o.addProperty("preparedSum", prepared);
        o.addProperty("sentSum", sent);
        o.addProperty("cardSum", holds);
        o.addProperty("plannedBalance", dec(a, "saldo").subtract(sent));
        o.add("currentAccountServicePackage", currentPackage(id));
        // This part is a fixed value. The last update is always the moment of the request, and
        // statementExpired is always false, whatever the account's motions.
        o.add("statementState", obj("lastStatementUpdate", LocalDateTime.now().format(MINUTE), "statementExpired", false));
        return o;
    }

    Object accounts(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject a : orgAccounts(org(r))) list.add(accountOut(a));
        return obj("accounts", list);
    }

    Object restrictions(Req r) {
        JsonArray list = new JsonArray();
        for (String id : r.all("accountId")) {
            ownAccount(r, id);
            for (JsonObject x : filter("restrictions", x -> id.equals(str(x, "accountId")))) {
                JsonObject o = x.deepCopy();
                o.add("currency", currency(str(x, "currency")));
                list.add(o);
            }
        }
        return obj("accountRestrictions", list);
    }

    JsonObject motionOut(JsonObject m) {
        JsonObject account = find("accounts", str(m, "accountId"));
        JsonObject own = clientAccount(account);
        JsonObject other = party(m.get("party"));
        boolean debit = bool(m, "debit");
        BigDecimal amount = debit ? dec(m, "amount").negate() : dec(m, "amount"); // signed: a write-off is negative
        return obj("id", m.get("id"), "number", str(m, "number"), "docName", "Платёжное поручение",
                "payer", debit ? own : other, "payee", debit ? other : own, "date", str(m, "date"), "operDate", str(m, "date"),
                "currency", currency(str(account, "currency")), "purpose", str(m, "purpose"), "turnover", amount,
                "turnoverNat", national(amount, str(account, "currency")), "debit", debit, "canRepeatPay", debit);
    }

    BigDecimal national(BigDecimal amount, String code) {
        JsonElement rate = d.getAsJsonObject("rates").getAsJsonObject("cb").get(code);
        return rate == null ? amount : amount.multiply(rate.getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
    }

    /** Whether a date and an amount pass the dateFrom/dateTo and minAmount/maxAmount the request gives. */
    static boolean fits(Req r, String date, BigDecimal amount) {
        LocalDate day = day(date);
        LocalDate from = day(r.get("dateFrom"));
        LocalDate to = day(r.get("dateTo"));
        BigDecimal min = amount(r.get("minAmount"));
        BigDecimal max = amount(r.get("maxAmount"));
        return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))
                && (min == null || amount.compareTo(min) >= 0) && (max == null || amount.compareTo(max) <= 0);
    }

    /** A page of a newest-first list: `count` items after the one whose id is lastId. */
    static List<JsonObject> page(List<JsonObject> sorted, Req r, int count) {
        int from = 0;
        String last = r.get("lastId");
        for (int i = 0; last != null && i < sorted.size(); i++) {
            if (last.equals(str(sorted.get(i), "id"))) from = i + 1;
        }
        if (r.get("count") != null) count = Integer.parseInt(r.get("count"));
        return sorted.subList(Math.min(from, sorted.size()), Math.min(sorted.size(), from + count));
    }

    Object motions(Req r) {
        JsonObject account = ownAccount(r, r.need("accountId"));
        String type = r.get("type");
        List<JsonObject> list = filter("motions", m -> str(m, "accountId").equals(str(account, "id"))
                && !("INCOMING".equals(type) && bool(m, "debit")) && !("OUTCOMING".equals(type) && !bool(m, "debit"))
                && fits(r, str(m, "date"), dec(m, "amount")));
        list.sort(NEWEST);
        JsonArray motions = new JsonArray();
        JsonArray totals = new JsonArray();
        List<String> dates = new ArrayList<>();
        for (JsonObject m : page(list, r, 40)) {
            motions.add(motionOut(m));
            if (!dates.contains(str(m, "date"))) dates.add(str(m, "date"));
        }
        // totals of each date shown, over the whole filtered list (the app keeps one per date)
        for (String date : dates) {
            BigDecimal debit = BigDecimal.ZERO;
            BigDecimal credit = BigDecimal.ZERO;
            for (JsonObject m : list) {
                if (!date.equals(str(m, "date"))) continue;
                if (bool(m, "debit")) debit = debit.add(dec(m, "amount"));
                else credit = credit.add(dec(m, "amount"));
            }
            totals.add(obj("date", date, "currency", currency(str(account, "currency")), "debit", debit, "credit", credit));
        }
        return obj("motions", motions, "turnoverTotals", totals);
    }

    /** Statement or document sent to an e-mail: the letter is built and printed (nothing leaves the machine). */
    Object sendMotions(Req r) {
        String email = email(r.need("email"));
        String letter;
        if (r.get("docId") != null) {
            String id = r.get("docId");
            JsonObject m = find("motions", id);
            if (m != null) ownAccount(r, str(m, "accountId"));
            JsonObject doc = m != null ? motionOut(m) : paymentOut(payment(r, id));
            letter = "Документ № " + str(doc, "number") + " от " + str(doc, "date") + ": " + str(doc, "purpose");
        } else {
            JsonObject account = ownAccount(r, r.need("accountId"));
            List<JsonObject> list = filter("motions", m -> str(m, "accountId").equals(str(account, "id")) && fits(r, str(m, "date"), dec(m, "amount")));
            BigDecimal in = list.stream().filter(m -> !bool(m, "debit")).map(m -> dec(m, "amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal out = list.stream().filter(m -> bool(m, "debit")).map(m -> dec(m, "amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            letter = "Выписка по счёту " + str(account, "number") + " за период " + first(r.get("dateFrom"), "начала") + " — "
                    + first(r.get("dateTo"), today()) + ": операций " + list.size() + ", поступления " + in + ", списания " + out;
        }
        mails.add(lastMail = email + ": " + letter);
        System.out.println("[bank] mail to " + email + ": " + letter);
        return JsonNull.INSTANCE;
    }

    static String email(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure(-102, "Неверный адрес электронной почты");
        return email;
    }

    // ------------------------------------------------------------------ payments

    JsonObject payment(Req r, String id) {
        JsonObject p = find("payments", id);
        if (p == null || !userOrgs(r.session).contains(orgOf(p))) throw new Failure(-102, "Платёж не найден");
        return p;
    }

    static String payerId(JsonObject p) {
        JsonObject f = p.getAsJsonObject("fields");
        return first(str(f, "payerAccountId"), str(f, "accountFrom"));
    }

    static BigDecimal sum(JsonObject p) {
        BigDecimal s = amount(str(p.getAsJsonObject("fields"), "sum"));
        return s == null ? BigDecimal.ZERO : s;
    }

    /** 0: waits for a signature, 1: waits for sending, -1: nothing to do (OperationPopupFragment). */
    int processCode(JsonObject p) {
        JsonObject settings = find("accounts", payerId(p)).getAsJsonObject("settings");
        String state = str(p, "state");
        if ("READY".equals(state) && bool(settings, "signingAllowed")) return 0;
        if ("SIGNED".equals(state) && bool(settings, "forwardingAllowed")) return 1;
        return -1;
    }

    JsonObject paymentOut(JsonObject p) {
        JsonObject f = p.getAsJsonObject("fields");
        String type = str(p, "type");
        String state = str(p, "state");
        JsonObject account = find("accounts", payerId(p));
        JsonObject to = str(f, "accountTo") == null ? null : find("accounts", str(f, "accountTo"));
        JsonObject payee = to != null ? clientAccount(to) : obj("name", str(f, "payee"), "inn", str(f, "payeeInn"),
                "kpp", str(f, "payeeKpp"), "account", str(f, "payeeAccount"), "bank", bankName(str(f, "payeeBankBic")));
        JsonObject budget = !type.startsWith("BUDGET") ? null : obj("payerType", str(f, "payerStatus"),
                "budgetCode", str(f, "budgetKbk"), "regionCode", str(f, "budgetOktmo"), "paymentReason", str(f, "paymentReason"),
                "taxPeriod", str(f, "taxPeriod"), "UIN", str(f, "uin"));
        JsonArray history = p.getAsJsonArray("history");
        return obj("id", p.get("id"), "number", str(p, "number"), "docName", str(d.getAsJsonObject("paymentTypeNames"), type),
                "payer", clientAccount(account), "payee", payee, "budget", budget, "date", str(p, "date"),
                "currency", currency(str(account, "currency")), "purpose", str(f, "purpose"), "amount", sum(p),
                "state", history.get(history.size() - 1), "paymentType", type,
                "deletionAllowed", OPEN.contains(state), "copyingAllowed", true,
                "editingAllowed", OPEN.contains(state) && !"RETURNED".equals(state), "revocationAllowed", "IN_PROCESS".equals(state),
                "commissionRequestAllowed", bool(account.getAsJsonObject("settings"), "commissionRequestAllow"),
                "isViewed", !p.has("isViewed") || bool(p, "isViewed"), "processCode", processCode(p));
    }

    Object payments(Req r) {
        JsonObject org = org(r);
        List<String> states = GROUPS.get(r.get("stateGroup"));
        String account = r.get("accountId");
        boolean unviewed = "false".equals(r.get("isViewed"));
        List<JsonObject> list = filter("payments", p -> str(p, "orgId").equals(str(org, "id"))
                && (states == null || states.contains(str(p, "state"))) && (account == null || account.equals(payerId(p)))
                && (!unviewed || (p.has("isViewed") && !bool(p, "isViewed"))) && fits(r, str(p, "date"), sum(p)));
        list.sort(NEWEST);
        JsonArray out = new JsonArray();
        for (JsonObject p : page(list, r, 20)) out.add(paymentOut(p));
        return obj("payments", out);
    }

    Object readAllRejected(Req r) {
        JsonObject org = org(r);
        for (JsonObject p : filter("payments", p -> str(p, "orgId").equals(str(org, "id")))) p.addProperty("isViewed", true);
        return JsonNull.INSTANCE;
    }

    Object templates(Req r) {
        JsonObject org = org(r);
        JsonArray list = new JsonArray();
        for (JsonObject t : filter("templates", t -> str(t, "orgId").equals(str(org, "id")))) {
            list.add(obj("id", t.get("id"), "name", str(t, "name"), "paymentType", str(t, "paymentType")));
        }
        return obj("templates", list);
    }

    JsonArray formDef(String type) {
        JsonElement def = d.getAsJsonObject("paymentForms").get(type);
        if (def != null && def.isJsonPrimitive()) def = d.getAsJsonObject("paymentForms").get(def.getAsString());
        if (def == null) throw new Failure(-102, "Форма документа недоступна");
        return def.getAsJsonArray();
    }

    /**
     * A form for the app's FormLayout: the described fields, account choices from the
     * organization, and the given values as defaults (a search field's as a {id, name} entry).
     */
    JsonArray fields(JsonArray def, Map<String, String> values, JsonObject org) {
        JsonArray out = new JsonArray();
        int accountFields = 0;
        for (JsonElement e : def) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            String key = str(f, "requestKey");
            String currency = str(f, "accounts");
            String value = "payeeBankName".equals(key) ? bankName(values.get("payeeBankBic")) : values.get(key);
            if (currency != null) {
                f.remove("accounts");
                JsonArray choices = new JsonArray();
                for (JsonObject a : orgAccounts(org)) {
                    if ("ANY".equals(currency) || currency.equals(str(a, "currency"))) {
                        choices.add(obj("id", str(a, "id"), "name", str(a, "number") + " " + str(a, "name")));
                    }
                }
                f.add("values", choices);
                if (value == null && choices.size() > 0) {
                    value = str(choices.get(Math.min(accountFields, choices.size() - 1)).getAsJsonObject(), "id");
                }
                accountFields++;
            }
            if (value != null && "SEARCH_FIELD".equals(str(f, "type"))) {
                String id = value, bank = bankName(value);
                String name = "searchBank".equals(str(f, "lookupMethod")) ? (bank == null ? value : value + " " + bank)
                        : all("contragents").stream().filter(c -> id.equals(str(c, "inn"))).map(c -> str(c, "name")).findFirst().orElse(value);
                f.add("defaultValue", obj("id", value, "name", name, "inn", value));
            } else if (value != null) {
                f.addProperty("defaultValue", value);
            }
            out.add(f);
        }
        return out;
    }

    /** The request's values of the form's fields (all single values when def is null); a picked search entry gives its id. */
    static Map<String, String> values(Req r, JsonArray def) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String name : r.params.keySet()) {
            boolean inForm = def == null;
            for (int i = 0; def != null && i < def.size(); i++) inForm |= name.equals(str(def.get(i).getAsJsonObject(), "requestKey"));
            if (inForm && r.get(name) != null) values.put(name, plain(r.get(name)));
        }
        return values;
    }

    static String plain(String value) {
        if (!value.startsWith("{")) return value;
        try {
            return str(JsonParser.parseString(value).getAsJsonObject(), "id");
        } catch (RuntimeException e) {
            return value;
        }
    }

    /** The checks the form's validators describe, made again on the server, on the fields that the chosen options show. */
    static void validate(JsonArray def, Map<String, String> values) {
        Set<String> hidden = new HashSet<>();
        for (JsonElement e : def) {
            JsonObject f = e.getAsJsonObject();
            if (!f.has("values") || !"RADIOBUTTON".equals(str(f, "type"))) continue;
            for (JsonElement item : f.getAsJsonArray("values")) {
                if (!Objects.equals(str(item.getAsJsonObject(), "id"), values.get(str(f, "requestKey")))) continue;
                for (JsonElement a : item.getAsJsonObject().getAsJsonArray("actions")) {
                    if (!bool(a.getAsJsonObject(), "visible")) hidden.add(str(a.getAsJsonObject(), "requestGroupKey"));
                }
            }
        }
        for (JsonElement e : def) {
            JsonObject f = e.getAsJsonObject();
            if (hidden.contains(str(f, "requestGroupKey"))) continue;
            String value = values.get(str(f, "requestKey"));
            JsonArray validators = f.getAsJsonArray("validators");
            for (int i = 0; validators != null && i < validators.size(); i++) {
                JsonObject v = validators.get(i).getAsJsonObject();
                String arg = str(v, "value");
                boolean ok;
                switch (str(v, "type")) {
                    case "REQUIRED": ok = value != null; break;
                    case "REGEXP": ok = value == null || value.matches(arg); break;
                    case "MINVALUE": ok = value == null || amount(value).compareTo(new BigDecimal(arg)) >= 0; break;
                    case "MAXVALUE": ok = value == null || amount(value).compareTo(new BigDecimal(arg)) <= 0; break;
                    default: ok = true;
                }
                if (!ok) throw new Failure(-102, str(f, "name") + ": " + str(v, "message"));
            }
        }
    }

    static Map<String, String> map(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) m.put(e.getKey(), e.getValue().getAsString());
        return m;
    }

    Object paymentForm(Req r, String tail) {
        String type;
        Map<String, String> values;
        JsonObject org;
        if (tail.equals("getByTemplate")) {
            JsonObject t = find("templates", r.need("docId"));
            if (t == null || !userOrgs(r.session).contains(orgOf(t))) throw new Failure(-102, "Шаблон не найден");
            org = orgOf(t);
            type = str(t, "paymentType");
            values = map(t.getAsJsonObject("fields"));
        } else if (tail.equals("getByMotion")) {
            JsonObject m = find("motions", r.need("docId"));
            JsonObject account = ownAccount(r, m == null ? null : str(m, "accountId"));
            JsonObject party = party(m.get("party"));
            org = orgOf(account);
            type = "TRANSFER_ORG";
            values = new HashMap<>(Map.of("payerAccountId", str(account, "id"), "sum", str(m, "amount"), "purpose", str(m, "purpose")));
            for (String[] k : new String[][]{{"payee", "name"}, {"payeeInn", "inn"}, {"payeeKpp", "kpp"}, {"payeeAccount", "account"}, {"payeeBankBic", "bic"}}) {
                if (str(party, k[1]) != null) values.put(k[0], str(party, k[1]));
            }
        } else if (tail.matches("\\d+")) {
            JsonObject p = payment(r, tail);
            org = orgOf(p);
            type = str(p, "type");
            values = map(p.getAsJsonObject("fields"));
        } else {
            type = TRANSFERS.get(tail);
            if (type == null) throw new Failure(-102, "Форма документа недоступна");
            org = org(r);
            values = values(r, formDef(type));
            String inn = "payeeSearchByInn".equals(r.get("chFldReqId")) ? values.get("payeeSearchByInn") : null;
            JsonObject c = all("contragents").stream().filter(x -> str(x, "inn").equals(inn)).findFirst().orElse(null);
            for (String[] k : new String[][]{{"payee", "name"}, {"payeeInn", "inn"}, {"payeeKpp", "kpp"}, {"payeeAccount", "accountNumber"}, {"payeeBankBic", "bankBic"}}) {
                if (c != null && str(c, k[1]) != null) values.put(k[0], str(c, k[1])); // a picked counterparty fills the payee
            }
        }
        return obj("fields", fields(formDef(type), values, org), "paymentType", type);
    }

    /**
     * Stores a payment from the form's fields. Saving keeps it for later; otherwise it is signed,
     * and sent as well when the account allows it, after a warning when the sum passes the
     * balance and a one-time code.
     */
    Object transfer(Req r, String type) {
        JsonArray def = formDef(type);
        Map<String, String> f = values(r, def);
        validate(def, f);
        JsonObject account = ownAccount(r, first(f.get("payerAccountId"), f.get("accountFrom")));
        if (f.get("accountTo") != null) {
            JsonObject to = ownAccount(r, f.get("accountTo"));
            if (to == account || !str(to, "orgId").equals(str(account, "orgId"))) {
                throw new Failure(-102, "Выберите другой счёт зачисления той же организации");
            }
        }
        JsonObject p = r.get("paymentId") == null ? null : payment(r, r.get("paymentId"));
        if (p != null && (!OPEN.contains(str(p, "state")) || "RETURNED".equals(str(p, "state")))) {
            throw new Failure(-102, "Платёж в этом состоянии изменить нельзя");
        }
        JsonObject settings = account.getAsJsonObject("settings");
        boolean save = r.is("saveRequest");
        if (!save) {
            if (!bool(settings, "signingAllowed")) throw new Failure(-102, "Нет права подписи по счёту " + str(account, "number"));
            if (amount(f.get("sum")).compareTo(dec(account, "saldo")) > 0) {
                warn(r, "Сумма платежа больше остатка на счёте " + str(account, "number") + ": банк может отказать в исполнении");
            }
            confirm(r);
        }
        if (p == null) {
            JsonObject org = orgOf(account);
            long number = filter("payments", x -> str(x, "orgId").equals(str(org, "id"))).stream()
                    .mapToLong(x -> parseLong(str(x, "number"))).max().orElse(0) + 1;
            p = obj("id", ++lastId, "orgId", org.get("id"), "type", type, "number", String.valueOf(number), "date", today());
            arr("payments").add(p);
        }
        p.add("fields", toJson(f));
        progress(p, "READY", p.has("history") ? "Изменён" : null, true);
        if (!save) sign(p, bool(settings, "forwardingAllowed"));
        return JsonNull.INSTANCE;
    }

    void sign(JsonObject p, boolean send) {
        if (!"SIGNED".equals(str(p, "state"))) progress(p, "SIGNED", null, true);
        if (send) {
            progress(p, "IN_PROCESS", null, false);
            p.addProperty("sentAt", System.currentTimeMillis());
        }
    }

    Object confirmPayment(Req r) {
        JsonObject p = payment(r, r.need("paymentId"));
        String action = r.need("action");
        int code = processCode(p);
        boolean send = "SEND".equals(action) && (code == 1 || code == 0
                && bool(find("accounts", payerId(p)).getAsJsonObject("settings"), "forwardingAllowed"));
        if (!send && !("SIGN".equals(action) && code == 0)) throw new Failure(-102, "Это действие с платежом сейчас недоступно");
        confirm(r);
        sign(p, send);
        return JsonNull.INSTANCE;
    }

    Object deletePayment(Req r) {
        JsonObject p = payment(r, r.need("paymentId"));
        if (!OPEN.contains(str(p, "state"))) throw new Failure(-102, "Платёж в этом состоянии удалить нельзя");
        arr("payments").remove(p);
        return JsonNull.INSTANCE;
    }

    Object revokePayment(Req r) {
        JsonObject p = payment(r, r.need("paymentId"));
        if (!"IN_PROCESS".equals(str(p, "state"))) throw new Failure(-102, "Платёж уже обработан банком, отозвать его нельзя");
        p.remove("sentAt");
        progress(p, "REVOKE_PROCESSED", r.get("reason"), false);
        return JsonNull.INSTANCE;
    }

    /** One code for the whole group; each payment is signed (and sent where allowed) or refused on its own. */
    Object groupConfirm(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : r.all("docIdList")) list.add(payment(r, id));
        if (list.isEmpty()) throw new Failure(-102, "Не выбраны платежи");
        confirm(r);
        JsonArray results = new JsonArray();
        for (JsonObject p : list) {
            int code = processCode(p);
            JsonObject result = obj("result", 0);
            if (code < 0) {
                result = obj("result", -102, "message", "Платёж № " + str(p, "number") + " не ждёт подписи или отправки");
            } else {
                sign(p, code == 1 || bool(find("accounts", payerId(p)).getAsJsonObject("settings"), "forwardingAllowed"));
            }
            results.add(obj("id", p.get("id"), "resultObject", result));
        }
        return obj("payments", results);
    }

    /** The fee the bank takes: none between own accounts and to the budget, else a share of the sum within bounds. */
    BigDecimal commission(Map<String, String> f) {
        BigDecimal sum = amount(f.get("sum"));
        if (sum == null || f.get("accountTo") != null || f.get("budgetKbk") != null) return BigDecimal.ZERO.setScale(2);
        JsonObject c = cfg.getAsJsonObject("commission");
        String side = str(bank(), "bic").equals(f.get("payeeBankBic")) ? "" : "outside";
        BigDecimal fee = sum.multiply(dec(c, side.isEmpty() ? "percent" : "outsidePercent")).divide(BigDecimal.valueOf(100));
        fee = fee.max(dec(c, side.isEmpty() ? "min" : "outsideMin")).min(dec(c, side.isEmpty() ? "max" : "outsideMax"));
        return fee.setScale(2, RoundingMode.HALF_UP);
    }

    Object commissionInfo(Map<String, String> f, JsonObject account) {
        if (account == null) account = find("accounts", first(f.get("payerAccountId"), f.get("accountFrom")));
        BigDecimal fee = commission(f);
        String code = fee.signum() == 0 ? "FREE" : str(bank(), "bic").equals(f.get("payeeBankBic")) ? "INTRABANK" : "INTERBANK";
        return obj("amount", fee, "currency", currency(account == null ? "RUB" : str(account, "currency")), "code", code);
    }

    Object existingCommission(Req r) {
        JsonObject p = payment(r, r.need("paymentId"));
        return commissionInfo(map(p.getAsJsonObject("fields")), find("accounts", payerId(p)));
    }

    Object search(Req r) {
        String url = r.path.toLowerCase();
        String input = first(r.get("input"), "").toLowerCase();
        JsonArray items = new JsonArray();
        if (url.contains("contragent")) {
            for (JsonObject c : all("contragents")) {
                if (!(str(c, "name") + " " + str(c, "inn")).toLowerCase().contains(input)) continue;
                String bic = str(c, "bankBic");
                JsonObject bank = all("bankDirectory").stream().filter(b -> bic.equals(str(b, "bic"))).findFirst().orElse(new JsonObject());
                items.add(obj("id", str(c, "inn"), "name", str(c, "name"), "inn", str(c, "inn"), "kpp", str(c, "kpp"),
                        "accountNumber", str(c, "accountNumber"), "bankBic", bic, "bankName", str(bank, "name"), "bankCity", str(bank, "city")));
            }
            return obj("items", items, "contragentList", items, "externalPayeeDataList", new JsonArray());
        }
        List<JsonObject> source = url.contains("bank") ? all("bankDirectory")
                : asObjects(d.getAsJsonObject("budgetCodes").getAsJsonArray(url.contains("oktmo") ? "oktmo" : "kbk"));
        for (JsonObject x : source) {
            String id = first(str(x, "bic"), str(x, "id"));
            String name = str(x, "name") + (x.has("city") ? ", " + str(x, "city") : "");
            if ((id + " " + name).toLowerCase().contains(input)) items.add(obj("id", id, "name", name));
        }
        return obj("items", items);
    }

    // ------------------------------------------------------------------ bank-side processing

    /**
     * The bank's own work, done on the next request: payments sent longer ago than
     * processAfterSeconds are executed (or refused for want of money), sent documents and
     * statements are accepted.
     */
    void advance() {
        long due = System.currentTimeMillis() - num(cfg, "processAfterSeconds") * 1000;
        Predicate<JsonObject> ready = x -> x.has("sentAt") && x.get("sentAt").getAsLong() <= due;
        for (JsonObject p : filter("payments", ready)) execute(p);
        for (String list : new String[]{"freeDocs", "cardStatements", "servicePackageStatements"}) {
            for (JsonObject x : filter(list, ready)) {
                x.remove("sentAt");
                progress(x, "PROCESSED", null, false);
            }
        }
    }

    void execute(JsonObject p) {
        p.remove("sentAt");
        Map<String, String> f = map(p.getAsJsonObject("fields"));
        JsonObject account = find("accounts", payerId(p));
        BigDecimal sum = sum(p);
        BigDecimal fee = commission(f);
        if (sum.add(fee).compareTo(dec(account, "saldo")) > 0) {
            p.addProperty("isViewed", false);
            progress(p, "RETURNED", "Недостаточно средств на счёте", false);
            return;
        }
        JsonObject payee = paymentOut(p).getAsJsonObject("payee");
        payee.addProperty("bic", f.get("payeeBankBic"));
        post(account, sum.negate(), payee, str(p, "number"), f.get("purpose"));
        if (fee.signum() > 0) {
            post(account, fee.negate(), obj("name", str(bank(), "name"), "inn", str(bank(), "inn"), "account",
                    str(bank(), "correspondentAccount"), "bank", str(bank(), "name"), "bic", str(bank(), "bic")),
                    str(p, "number"), "Комиссия за платёж № " + str(p, "number"));
        }
        // the money arrives when the payee's account is in this bank, at the central bank's rates
        String to = first(f.get("accountTo"), f.get("payeeAccount"));
        for (JsonObject a : filter("accounts", a -> a.get("id").getAsString().equals(to) || str(a, "number").equals(to))) {
            BigDecimal rate = d.getAsJsonObject("rates").getAsJsonObject("cb").has(str(a, "currency"))
                    ? d.getAsJsonObject("rates").getAsJsonObject("cb").get(str(a, "currency")).getAsBigDecimal() : BigDecimal.ONE;
            BigDecimal credited = str(a, "currency").equals(str(account, "currency")) ? sum
                    : national(sum, str(account, "currency")).divide(rate, 2, RoundingMode.HALF_UP);
            post(a, credited, clientAccount(account), str(p, "number"), f.get("purpose"));
        }
        progress(p, "PROCESSED", null, false);
    }

    void post(JsonObject account, BigDecimal amount, JsonObject party, String number, String purpose) {
        account.addProperty("saldo", dec(account, "saldo").add(amount));
        arr("motions").add(obj("id", ++lastId, "accountId", account.get("id"), "date", today(), "amount", amount.abs(),
                "debit", amount.signum() < 0, "party", party, "number", number, "purpose", purpose));
    }

    JsonObject state(String code, String notes, String date) {
        return obj("code", code, "name", STATE_NAMES.getOrDefault(code, code), "notes", notes, "date", date);
    }

    /** A document's state history as the app's state views read it: the current state first. */
    static JsonArray newestFirst(JsonObject doc) {
        JsonArray history = doc.getAsJsonArray("history");
        JsonArray out = new JsonArray();
        for (int i = history.size() - 1; i >= 0; i--) out.add(history.get(i));
        return out;
    }

    /** Moves a document to a state and adds it to its history; client steps carry the user's name. */
    void progress(JsonObject doc, String code, String notes, boolean byClient) {
        JsonObject state = state(code, notes, LocalDateTime.now().format(MINUTE));
        // Every client step records the userName of the first user in the data file. It does not
        // record the user of the session that made the change.
        if (byClient) state.addProperty("userName", str(all("users").get(0), "userName"));
        if (!doc.has("history")) doc.add("history", new JsonArray());
        doc.getAsJsonArray("history").add(state);
        doc.addProperty("state", code);
    }

    // ------------------------------------------------------------------ dashboard, scoring, evaluation

    long count(String stateGroupOrEvent, JsonObject org, Req r) {
        String id = str(org, "id");
        switch (stateGroupOrEvent) {
            case "paymentsToSign":
                return filter("payments", p -> id.equals(str(p, "orgId")) && GROUPS.get("TO_SIGN").contains(str(p, "state"))).size();
            case "paymentsReturned":
                return filter("payments", p -> id.equals(str(p, "orgId")) && "RETURNED".equals(str(p, "state")) && !bool(p, "isViewed")).size();
            case "urgentMessage":
                return filter("freeDocs", f -> id.equals(str(f, "orgId")) && bool(f, "income") && bool(f, "isUrgent") && !bool(f, "isViewed")).size();
            case "freeDocumentsRejectedNew":
                return filter("freeDocs", f -> id.equals(str(f, "orgId")) && !bool(f, "income") && "RETURNED".equals(str(f, "state")) && !bool(f, "isViewed")).size();
            default:
                return bookerWindow(r).size();
        }
    }

    List<JsonObject> bookerWindow(Req r) {
        LocalDate from = first(day(r.get("periodBegin")), LocalDate.now().minusDays(3));
        LocalDate to = first(day(r.get("periodEnd")), LocalDate.now().plusDays(7));
        return filter("bookerEvents", e -> !day(str(e, "date")).isBefore(from) && !day(str(e, "date")).isAfter(to));
    }

    /**
     * Counters of the dashboard tiles, the organization's score and the turnover of the last day
     * with motions, per account.
     */
    Object dashboard(Req r) {
        JsonObject org = org(r);
        List<String> accounts = orgAccounts(org).stream().map(a -> str(a, "id")).collect(Collectors.toList());
        List<JsonObject> motions = filter("motions", m -> accounts.contains(str(m, "accountId")));
        String last = motions.stream().map(m -> str(m, "date")).max(Comparator.comparing(Bank::day)).orElse(today());
        JsonArray amounts = new JsonArray();
        for (String id : accounts) {
            BigDecimal debit = BigDecimal.ZERO;
            BigDecimal credit = BigDecimal.ZERO;
            for (JsonObject m : motions) {
                if (!id.equals(str(m, "accountId")) || !last.equals(str(m, "date"))) continue;
                if (bool(m, "debit")) debit = debit.add(dec(m, "amount"));
                else credit = credit.add(dec(m, "amount"));
            }
            amounts.add(obj("accountId", parseLong(id), "debitAmount", debit, "creditAmount", credit));
        }
        JsonObject info = obj("score", score(org), "motionsInfo", obj("dateFrom", last, "amounts", amounts));
        for (String event : new String[]{"paymentsToSign", "paymentsReturned", "urgentMessage", "freeDocumentsRejectedNew", "bookerEvents"}) {
            info.add(event, obj("count", String.valueOf(count(event, org, r))));
        }
        return info;
    }

    Object counter(Req r, String url) {
        Map<String, String> events = Map.of("getPaymentsToSignCounter", "paymentsToSign", "getRejectedPaymentsCounter", "paymentsReturned",
                "getUrgentFreeDocumentsCounter", "urgentMessage", "getNewRejectedFreeDocumentsCounter", "freeDocumentsRejectedNew");
        if (!events.containsKey(url)) return null;
        return obj("count", String.valueOf(count(events.get(url), org(r), r)));
    }

    /** The events list, or a {count} when asked as the dashboard counter (no period given). */
    Object bookerEvents(Req r) {
        if (r.get("periodBegin") == null) return obj("count", String.valueOf(count("bookerEvents", org(r), r)));
        org(r);
        JsonArray list = new JsonArray();
        for (JsonObject e : bookerWindow(r)) list.add(e);
        return list;
    }

    JsonObject scoredOrg(Req r) {
        String inn = r.need("inn");
        return userOrgs(r.session).stream().filter(o -> inn.equals(str(o, "inn"))).findFirst()
                .orElseThrow(() -> new Failure(-102, "Организация с ИНН " + inn + " не найдена"));
    }

    /** The score is the sum of the rules' points; its status the colour of ScoreStatus for it. */
    JsonObject score(JsonObject org) {
        JsonObject s = org.getAsJsonObject("score");
        JsonArray rules = s.getAsJsonArray("rules");
        int score = 0;
        for (JsonElement rule : rules) score += rule.getAsJsonObject().get("score").getAsInt();
        score = Math.min(score, 100);
        String status = score > 70 ? "red" : score > 40 ? "orange" : score > 20 ? "green" : "white";
        return obj("lastUpdate", str(s, "lastUpdate"), "status", status, "score", score, "rules", rules);
    }

    /** The INN's control digits, then what the bank knows of the counterparty. */
    JsonArray innReport(String inn) {
        JsonArray report = new JsonArray();
        boolean valid = innValid(inn);
        JsonObject digits = obj("color", valid ? "GREEN" : "RED", "hint", valid ? "Контрольные цифры ИНН верны" : "ИНН не прошёл проверку контрольных цифр");
        JsonObject known = all("contragents").stream().filter(c -> inn.equals(str(c, "inn"))).findFirst().orElse(null);
        boolean client = all("organizations").stream().anyMatch(o -> inn.equals(str(o, "inn")));
        JsonObject found = known != null ? obj("color", str(known, "color"), "hint", str(known, "hint"))
                : client ? obj("color", "GREEN", "hint", "Клиент банка") : valid ? obj("color", "", "hint", "Сведений о контрагенте нет") : null;
        // a GRAY or BLACK verdict ends the check: the app shows the first entry's hint, so it leads
        boolean ends = found != null && ("GRAY".equals(str(found, "color")) || "BLACK".equals(str(found, "color")));
        if (ends) report.add(found);
        report.add(digits);
        if (found != null && !ends) report.add(found);
        return report;
    }

    static boolean innValid(String inn) {
        if (inn == null || !inn.matches("\\d{10}|\\d{12}")) return false;
        int[] w = {3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8};
        if (inn.length() == 10) return check(inn, Arrays.copyOfRange(w, 2, 11), 9);
        return check(inn, Arrays.copyOfRange(w, 1, 11), 10) && check(inn, w, 11);
    }

    static boolean check(String inn, int[] weights, int at) {
        int s = 0;
        for (int i = 0; i < weights.length; i++) s += (inn.charAt(i) - '0') * weights[i];
        return s % 11 % 10 == inn.charAt(at) - '0';
    }

    /** The detailed report's address once the organization has the service; its offer before. */
    Object evaluationUrls(Req r, boolean enable) {
        JsonObject org = org(r);
        String inn = r.need("inn");
        if (enable) org.addProperty("evaluationEnabled", true);
        if (!bool(org, "evaluationEnabled")) {
            return obj("urlOffer", "<a href=\"" + r.base() + "json/clientEvaluation/page?offer=true\">условия сервиса проверки контрагентов</a>");
        }
        return obj("urlReport", r.base() + "json/clientEvaluation/page?inn=" + inn);
    }

    Object evaluationPage(Req r) {
        StringBuilder sb = new StringBuilder();
        if (r.is("offer")) {
            // The offer is the same fixed sentence for every organization and INN. It is served as
            // plain text.
            sb.append("Сервис проверки контрагентов: отчёт по любому ИНН без ограничений, 0 р. в месяц в рамках пакета услуг.\n");
        } else {
            String inn = r.need("inn");
            sb.append("Отчёт по ИНН ").append(inn).append(" на ").append(today()).append('\n');
            for (JsonElement e : innReport(inn)) {
                sb.append("— ").append(str(e.getAsJsonObject(), "hint")).append('\n');
            }
        }
        return new Raw("text/plain; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ cards

    JsonObject card(String id) {
        return find("cards", id);
    }

    JsonObject ownCard(Req r, String id) {
        JsonObject c = id == null ? null : card(id);
        if (c == null) throw new Failure(-102, "Карта не найдена");
        ownAccount(r, str(c, "accountId"));
        return c;
    }

    JsonObject cardOut(JsonObject c) {
        String status = str(c, "status");
        LocalDate expires = LocalDate.parse("01/" + str(c, "expiredDate"), DateTimeFormatter.ofPattern("dd/MM/yy")).plusMonths(1);
        return obj("id", str(c, "id"), "maskedPan", str(c, "maskedPan"), "accountId", c.get("accountId"),
                "expiredDate", str(c, "expiredDate"), "holder", str(c, "holder"), "panTail", str(c, "panTail"),
                "paymentSystem", str(c, "paymentSystem"), "status", status,
                "showExpiredNotification", expires.isBefore(LocalDate.now().plusMonths(2)),
                "canLock", "WORK".equals(status), "canUnlock", "BLOCK".equals(status), "cardDesign", new JsonObject());
    }

    Object cards(Req r) {
        List<String> accounts = orgAccounts(org(r)).stream().map(a -> str(a, "id")).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (JsonObject c : filter("cards", c -> accounts.contains(str(c, "accountId")))) list.add(cardOut(c));
        return list;
    }

    /** The account's balance less the card holds, a plain number (the app formats it with the account's currency). */
    Object onlineBalance(Req r) {
        JsonObject account = ownAccount(r, r.need("accountId"));
        return new JsonPrimitive(dec(account, "saldo").subtract(dec(accountOut(account), "cardSum")).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
    }

    Object cardMotions(Req r) {
        JsonObject card = ownCard(r, r.get("corpCardId"));
        boolean confirmedOnly = r.is("confirmedOnly");
        List<JsonObject> list = filter("cardMotions", m -> str(card, "id").equals(str(m, "cardId"))
                && !(confirmedOnly && bool(m, "hold")) && fits(r, str(m, "date"), dec(m, "amount").abs()));
        list.sort(NEWEST);
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            JsonObject o = strip(m, "cardId");
            o.add("currency", currency(str(m, "currency")));
            out.add(o);
        }
        return out;
    }

    Object blockReasons(Req r) {
        JsonObject card = ownCard(r, r.get("corpCardId"));
        return d.getAsJsonObject("BLOCK".equals(str(card, "status")) ? "cardUnblockReasons" : "cardBlockReasons");
    }

    Object blockUnblock(Req r) {
        JsonObject card = ownCard(r, r.get("corpCardId"));
        boolean block = r.is("block");
        if (block != "WORK".equals(str(card, "status"))) throw new Failure(-102, block ? "Карта уже заблокирована" : "Карта не заблокирована");
        JsonElement reason = d.getAsJsonObject(block ? "cardBlockReasons" : "cardUnblockReasons").get(r.need("reasonCode"));
        if (reason == null) throw new Failure(-102, "Укажите причину");
        confirm(r);
        card.addProperty("status", block ? "BLOCK" : "WORK");
        JsonObject s = obj("id", ++lastId, "accountId", card.get("accountId"), "docDate", today(), "number", "К-" + lastId,
                "type", block ? "BLOCK" : "UNBLOCK", "panTail", str(card, "panTail"), "cardHolder", str(card, "holder"),
                "cardType", str(card, "paymentSystem"), "reason", obj("id", r.get("reasonCode"), "reason", reason),
                "comment", r.get("additionalInfo"));
        // A block or unblock statement is accepted on the spot, within this request. A statement
        // from sendCardStatement instead carries sentAt and waits for advance() after
        // processAfterSeconds.
        progress(s, "IN_PROCESS", null, true);
        progress(s, "PROCESSED", null, false);
        arr("cardStatements").add(s);
        return JsonNull.INSTANCE;
    }

    JsonObject cardStatement(Req r, String id) {
        JsonObject s = find("cardStatements", id);
        if (s == null) throw new Failure(-102, "Заявление не найдено");
        ownAccount(r, str(s, "accountId"));
        return s;
    }

    Object cardStatements(Req r) {
        List<String> accounts = r.all("accountIds").isEmpty()
                ? orgAccounts(org(r)).stream().map(a -> str(a, "id")).collect(Collectors.toList()) : r.all("accountIds");
        for (String id : accounts) ownAccount(r, id);
        List<JsonObject> list = filter("cardStatements", s -> accounts.contains(str(s, "accountId")));
        list.sort(Comparator.comparing((JsonObject s) -> day(str(s, "docDate"))).reversed());
        JsonObject titles = d.getAsJsonObject("cardStatementTypes");
        JsonArray out = new JsonArray();
        for (JsonObject s : list) {
            JsonObject o = strip(s, "history", "state", "sentAt");
            JsonArray h = s.getAsJsonArray("history");
            o.add("state", h.get(h.size() - 1));
            o.addProperty("name", first(str(titles, str(s, "type")), str(s, "type")));
            // actionTypes is always an empty array, so the list offers no action on any statement.
            o.add("actionTypes", new JsonArray());
            out.add(o);
        }
        return obj("requestsList", out);
    }

    Object cardForm(Req r) {
        JsonObject org = org(r);
        JsonObject given = r.json == null ? null : r.json.getAsJsonObject("corpCardStatement");
        return obj("fields", fields(d.getAsJsonArray("cardRequestForm"), given == null ? Map.of() : map(given), org),
                "signatureAvailability", "CAN_SEND");
    }

    Object sendCardStatement(Req r) {
        org(r);
        JsonObject given = r.json == null ? null : r.json.getAsJsonObject("corpCardStatement");
        if (given == null) throw new Failure(-102, "Заполните заявление");
        Map<String, String> f = map(given);
        validate(d.getAsJsonArray("cardRequestForm"), f);
        JsonObject account = ownAccount(r, f.get("accountId"));
        confirm(r);
        JsonObject s = obj("id", ++lastId, "accountId", account.get("id"), "docDate", today(), "number", "К-" + lastId,
                "type", f.get("type"), "cardHolder", f.get("cardHolder"), "cardHolderFullName", f.get("cardHolderFullName"),
                "cardType", "BUSINESS", "smsInfo", "true".equals(f.get("smsInfo")), "comment", f.get("comment"),
                "sentAt", System.currentTimeMillis());
        progress(s, "IN_PROCESS", null, true);
        arr("cardStatements").add(s);
        return JsonNull.INSTANCE;
    }

    // ------------------------------------------------------------------ loans, deposits, service packages

    JsonObject loan(Req r, String id) {
        JsonObject l = find("loans", id);
        if (l == null || !userOrgs(r.session).contains(orgOf(l))) throw new Failure(-102, "Кредит не найден");
        return l;
    }

    /** Debt, next payment and overdue state computed from the schedule and today's date. */
    JsonObject loanOut(JsonObject l) {
        JsonObject o = strip(l, "orgId", "schedule");
        o.addProperty("persistentId", l.get("id").getAsLong());
        if (l.has("currency")) o.add("currency", currency(str(l, "currency")));
        BigDecimal debt = BigDecimal.ZERO;
        BigDecimal overduePrincipal = BigDecimal.ZERO;
        BigDecimal overdueInterest = BigDecimal.ZERO;
        JsonObject next = null;
        // A past payment marked "paid": false is overdue: its principal stays in the debt.
        for (JsonElement e : schedule(l)) {
            JsonObject s = e.getAsJsonObject();
            if (day(str(s, "date")).isBefore(LocalDate.now())) {
                if (!s.has("paid") || bool(s, "paid")) continue;
                overduePrincipal = overduePrincipal.add(dec(s, "principalAmount"));
                overdueInterest = overdueInterest.add(dec(s, "interestAmount"));
            } else if (next == null) next = s;
            debt = debt.add(dec(s, "principalAmount"));
        }
        BigDecimal nextAmount = next == null ? BigDecimal.ZERO : total(next);
        o.addProperty("outstandingDebt", debt);
        o.addProperty("nextPaymentAmount", nextAmount);
        o.addProperty("nextPaymentDate", next == null ? null : str(next, "date"));
        o.addProperty("isOverdue", overduePrincipal.add(overdueInterest).signum() > 0);
        o.add("additionalInfo", obj("name", str(l, "name"),
                "mainDebt", obj("amount", debt, "principalAmount", debt, "overduePrincipalAmount", overduePrincipal,
                        "amountOfOverdueInterest", overdueInterest),
                "currentDebt", obj("scheduledDate", next == null ? null : str(next, "date"), "amount", nextAmount,
                        "principalAmount", next == null ? null : dec(next, "principalAmount"),
                        "amountOfInterest", next == null ? null : dec(next, "interestAmount"))));
        return o;
    }

    /** A loan without a schedule of payments (an overdraft) has none in the data. */
    static JsonArray schedule(JsonObject l) {
        return l.has("schedule") ? l.getAsJsonArray("schedule") : new JsonArray();
    }

    static BigDecimal total(JsonObject s) {
        return dec(s, "principalAmount").add(dec(s, "interestAmount")).add(dec(s, "chargesAmount"));
    }

    Object loans(Req r) {
        JsonObject org = org(r);
        JsonArray list = new JsonArray();
        for (JsonObject l : filter("loans", l -> str(l, "orgId").equals(str(org, "id")))) list.add(loanOut(l));
        return list;
    }

    /** Payments made (up to today) and planned, with their sums and the debt left after each. */
    Object loanSchedule(Req r) {
        JsonObject l = loan(r, r.need("loanId"));
        BigDecimal balance = l.getAsJsonObject("terms").get("amount").getAsBigDecimal();
        JsonObject[] parts = new JsonObject[2];
        if (!bool(l, "showSchedule")) throw new Failure(-102, "График платежей по кредиту не предусмотрен");
        for (JsonElement e : schedule(l)) {
            JsonObject s = e.getAsJsonObject();
            balance = balance.subtract(dec(s, "principalAmount"));
            // Paid are the past payments but an overdue one, which is still to be paid.
            int i = day(str(s, "date")).isAfter(LocalDate.now()) || s.has("paid") && !bool(s, "paid") ? 1 : 0;
            if (parts[i] == null) {
                parts[i] = obj("principalAmount", BigDecimal.ZERO, "interestAmount", BigDecimal.ZERO, "chargesAmount", BigDecimal.ZERO,
                        "totalAmount", BigDecimal.ZERO, "schedules", new JsonArray());
            }
            for (String k : new String[]{"principalAmount", "interestAmount", "chargesAmount"}) {
                parts[i].addProperty(k, dec(parts[i], k).add(dec(s, k)));
            }
            parts[i].addProperty("totalAmount", dec(parts[i], "totalAmount").add(total(s)));
            JsonObject row = s.deepCopy();
            row.addProperty("amount", total(s));
            row.addProperty("finalBalance", balance);
            parts[i].getAsJsonArray("schedules").add(row);
        }
        return obj("actualPayments", parts[0], "plannedPayments", parts[1]);
    }

    JsonArray deposits(Req r, String id) {
        JsonObject org = org(r);
        JsonArray list = new JsonArray();
        for (JsonObject dep : filter("deposits", x -> str(x, "orgId").equals(str(org, "id")) && (id == null || id.equals(str(x, "id"))))) {
            JsonObject o = strip(dep, "orgId");
            o.addProperty("persistentId", dep.get("id").getAsLong());
            for (JsonElement a : o.getAsJsonArray("depositAccountsList")) {
                a.getAsJsonObject().add("currency", currency(str(a.getAsJsonObject(), "currency")));
            }
            list.add(o);
        }
        if (id != null && list.size() == 0) throw new Failure(-102, "Депозит не найден");
        return list;
    }

    JsonObject packageOut(String id) {
        JsonObject p = find("servicePackages", id).deepCopy();
        p.add("currency", currency(str(p, "currency")));
        return p;
    }

    JsonObject accountPackageOut(JsonObject ap) {
        return obj("id", ap.get("id"), "accountId", ap.get("accountId"), "startDate", str(ap, "startDate"), "endDate", str(ap, "endDate"),
                "expired", day(str(ap, "endDate")).isBefore(LocalDate.now()), "servicePackageProduct", packageOut(str(ap, "servicePackageId")));
    }

    /** The package that started last on or before today. */
    JsonObject currentPackage(String accountId) {
        return filter("accountPackages", ap -> accountId.equals(str(ap, "accountId")) && !day(str(ap, "startDate")).isAfter(LocalDate.now()))
                .stream().max(Comparator.comparing(ap -> day(str(ap, "startDate")))).map(this::accountPackageOut).orElse(null);
    }

    Object packageProducts(Req r) {
        JsonObject account = ownAccount(r, r.need("accountId"));
        JsonArray list = new JsonArray();
        for (JsonObject p : filter("servicePackages", p -> str(p, "currency").equals(str(account, "currency")))) list.add(packageOut(str(p, "id")));
        return obj("servicePackageProducts", list);
    }

    Object futurePackages(Req r) {
        JsonArray list = new JsonArray();
        for (String id : r.all("accountId")) {
            ownAccount(r, id);
            for (JsonObject ap : filter("accountPackages", ap -> id.equals(str(ap, "accountId")) && day(str(ap, "startDate")).isAfter(LocalDate.now()))) {
                list.add(accountPackageOut(ap));
            }
        }
        return obj("accountServicePackages", list);
    }

    JsonObject packageStatement(Req r, String id) {
        JsonObject s = find("servicePackageStatements", id);
        if (s == null || !userOrgs(r.session).contains(orgOf(s))) throw new Failure(-102, "Заявление не найдено");
        return s;
    }

    Object packageStatements(Req r) {
        JsonObject org = org(r);
        String account = r.get("accountId");
        List<JsonObject> list = filter("servicePackageStatements", s -> str(s, "orgId").equals(str(org, "id"))
                && (account == null || account.equals(str(s, "accountId"))));
        list.sort(NEWEST);
        JsonArray out = new JsonArray();
        for (JsonObject s : list) {
            JsonObject p = find("servicePackages", str(s, "servicePackageId"));
            JsonArray h = s.getAsJsonArray("history");
            out.add(obj("id", s.get("id"), "accountId", s.get("accountId"), "orgId", s.get("orgId"),
                    "accountNumber", str(find("accounts", str(s, "accountId")), "number"), "statementType", str(s, "statementType"),
                    "date", str(s, "date"), "servicePackageCode", str(p, "code"), "servicePackageName", str(p, "name"),
                    "currentState", h.get(h.size() - 1)));
        }
        return obj("servicePackageStatements", out);
    }

    /** A request to change an account's package from the first day of next month, for a year. */
    Object createPackageStatement(Req r) {
        JsonObject org = org(r);
        JsonObject account = ownAccount(r, r.need("accountId"));
        JsonObject pack = find("servicePackages", r.need("servicePackageId"));
        if (!str(account, "orgId").equals(str(org, "id")) || !bool(account, "servicePackageCanBeSet")) {
            throw new Failure(-102, "Для этого счёта пакет услуг не меняется");
        }
        if (pack == null || !str(pack, "currency").equals(str(account, "currency"))) throw new Failure(-102, "Пакет услуг недоступен для счёта");
        confirm(r);
        JsonObject current = currentPackage(str(account, "id"));
        JsonObject s = obj("id", ++lastId, "accountId", account.get("id"), "orgId", org.get("id"),
                "statementType", current == null ? "SET" : "CHANGE", "date", today(), "servicePackageId", pack.get("id"),
                "sentAt", System.currentTimeMillis());
        progress(s, "IN_PROCESS", null, true);
        arr("servicePackageStatements").add(s);
        LocalDate start = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        arr("accountPackages").add(obj("id", ++lastId, "accountId", account.get("id"), "servicePackageId", pack.get("id"),
                "startDate", start.format(DAY), "endDate", start.plusYears(1).minusDays(1).format(DAY)));
        return JsonNull.INSTANCE;
    }

    // ------------------------------------------------------------------ free documents

    JsonObject freeDoc(Req r, String id) {
        JsonObject doc = find("freeDocs", id);
        if (doc == null || !userOrgs(r.session).contains(orgOf(doc))) throw new Failure(-102, "Документ не найден");
        return doc;
    }

    JsonObject group(long typeId) {
        for (JsonObject g : all("freeDocGroups")) {
            for (JsonElement t : g.getAsJsonArray("types")) {
                if (t.getAsJsonObject().get("id").getAsLong() == typeId) return g;
            }
        }
        throw new Failure(-102, "Вид документа не найден");
    }

    JsonObject docType(long typeId) {
        for (JsonElement t : group(typeId).getAsJsonArray("types")) {
            if (t.getAsJsonObject().get("id").getAsLong() == typeId) return t.getAsJsonObject();
        }
        return null;
    }

    JsonArray typeForm(JsonObject type) {
        return type.has("form") ? type.getAsJsonArray("form") : d.getAsJsonArray("freeDocForm");
    }

    JsonArray types(JsonObject group) {
        JsonArray list = new JsonArray();
        for (JsonElement t : group.getAsJsonArray("types")) list.add(strip(t.getAsJsonObject(), "form"));
        return list;
    }

    JsonArray partitionTypes(String partition) {
        JsonArray list = new JsonArray();
        for (JsonObject g : filter("freeDocGroups", g -> partition.equals(str(g, "partition")))) list.addAll(types(g));
        return list;
    }

    static boolean canSign(JsonObject org) {
        return bool(org.getAsJsonArray("freeDocSettings").get(0).getAsJsonObject(), "canSign");
    }

    String signature(JsonObject doc) {
        String state = str(doc, "state");
        if (bool(doc, "income") || !List.of("READY", "SIGNED").contains(state)) return "NONE";
        return "READY".equals(state) && canSign(orgOf(doc)) ? "CAN_SIGN" : "CAN_SEND";
    }

    JsonObject freeDocOut(JsonObject doc) {
        boolean income = bool(doc, "income");
        String state = str(doc, "state");
        JsonArray h = doc.getAsJsonArray("history");
        return obj("id", doc.get("id"), "date", str(doc, "date"), "number", str(doc, "number"), "name", str(doc, "name"),
                "state", h.get(h.size() - 1), "isViewed", bool(doc, "isViewed"), "isUrgent", bool(doc, "isUrgent"),
                "isEditable", !income && ("READY".equals(state) || "RETURNED".equals(state)), "isCopyable", !income,
                "hasAttachments", doc.has("attachment"), "hasSourceDocument", doc.has("prevDocumentId"),
                "hasAnsweredDocuments", !answers(doc).isEmpty(), "signatureAvailability", signature(doc));
    }

    List<JsonObject> answers(JsonObject doc) {
        return filter("freeDocs", x -> str(doc, "id").equals(str(x, "prevDocumentId")));
    }

    Object freeDocList(Req r, boolean income) {
        JsonObject org = org(r);
        String partition = r.get("partitionCode");
        String groupId = r.get("groupId");
        List<String> statuses = new ArrayList<>();
        for (String s : r.all("statuses")) statuses.addAll(Arrays.asList(s.split(",")));
        List<JsonObject> list = filter("freeDocs", doc -> {
            JsonObject g = group(doc.get("typeId").getAsLong());
            return str(doc, "orgId").equals(str(org, "id")) && bool(doc, "income") == income
                    && (partition == null || partition.equals(str(g, "partition"))) && (groupId == null || groupId.equals(str(g, "id")))
                    && (r.get("isUrgent") == null || bool(doc, "isUrgent") == r.is("isUrgent"))
                    && (r.get("isViewed") == null || bool(doc, "isViewed") == r.is("isViewed"))
                    && (statuses.isEmpty() || statuses.contains(str(doc, "state")));
        });
        list.sort(NEWEST);
        JsonArray out = new JsonArray();
        for (JsonObject doc : list) out.add(freeDocOut(doc));
        return out;
    }

    /** The document card; an incoming one is read from now on. */
    Object freeDocView(Req r) {
        JsonObject doc = freeDoc(r, r.need("documentId"));
        boolean income = bool(doc, "income");
        if (income) doc.addProperty("isViewed", true);
        JsonArray fields = new JsonArray();
        for (JsonElement e : doc.getAsJsonArray("fields")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("type", "TEXT");
            fields.add(f);
        }
        JsonArray answered = new JsonArray();
        for (JsonObject a : answers(doc)) answered.add(a.get("id"));
        JsonObject file = doc.has("attachment") ? obj("fileName", str(doc.getAsJsonObject("attachment"), "fileName")) : null;
        return obj("answerDocumentTypes", income && canCreate(orgOf(doc)) ? types(group(doc.get("typeId").getAsLong())) : new JsonArray(),
                "answeredDocumentIds", answered,
                "content", obj("content", obj("type", "STRUCT", "fields", fields), "recipient", str(doc, "recipient"), "sender", str(doc, "sender")),
                "header", obj("isIncome", income), "sourceDocumentId", doc.has("prevDocumentId") ? doc.get("prevDocumentId") : new JsonPrimitive(0),
                "states", doc.get("history"), "file", file, "signatureAvailability", signature(doc));
    }

    static boolean canCreate(JsonObject org) {
        return bool(org.getAsJsonArray("freeDocSettings").get(0).getAsJsonObject(), "canCreate");
    }

    Object freeDocForm(Req r, String kind) {
        JsonObject org = org(r);
        JsonObject doc = kind.equals("new") ? null : freeDoc(r, r.need("documentId"));
        if ("edit".equals(kind) && !freeDocOut(doc).get("isEditable").getAsBoolean()) throw new Failure(-102, "Документ изменить нельзя");
        long typeId = doc == null ? Long.parseLong(r.need("documentTypeId")) : doc.get("typeId").getAsLong();
        Map<String, String> values = new HashMap<>();
        for (int i = 0; doc != null && i < doc.getAsJsonArray("fields").size(); i++) {
            JsonObject f = doc.getAsJsonArray("fields").get(i).getAsJsonObject();
            values.put(str(f, "code"), str(f, "value"));
        }
        return obj("fields", fields(typeForm(docType(typeId)), values, org),
                "signatureAvailability", canSign(org) ? "CAN_SIGN" : "CAN_SEND", "documentTypeId", typeId);
    }

    /**
     * Saves a document from the form's fields, or sends one (new, edited or stored) after a
     * one-time code: sending signs it and hands it to the bank.
     */
    Object freeDocSave(Req r, boolean send) {
        JsonObject org = org(r);
        if (!canCreate(org)) throw new Failure(-102, "Нет права создавать документы");
        JsonArray given = r.json == null || !r.json.has("fields") ? null : r.json.getAsJsonArray("fields");
        JsonObject doc = r.get("documentId") == null ? null : freeDoc(r, r.get("documentId"));
        if (doc == null && given == null) throw new Failure(-102, "Документ не найден");
        if (doc != null && (bool(doc, "income") || !OPEN.contains(str(doc, "state")))) throw new Failure(-102, "Документ уже отправлен");
        JsonObject type = docType(doc != null ? doc.get("typeId").getAsLong() : Long.parseLong(r.need("documentTypeId")));
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; given != null && i < given.size(); i++) {
            JsonObject f = given.get(i).getAsJsonObject();
            if (str(f, "defaultValue") != null) values.put(str(f, "requestKey"), plain(str(f, "defaultValue")));
        }
        if (given != null) validate(typeForm(type), values);
        if (send) confirm(r);
        boolean edited = doc != null;
        if (doc == null) {
            doc = obj("id", ++lastId, "orgId", org.get("id"), "typeId", type.get("id"), "income", false, "date", today(),
                    "number", String.valueOf(filter("freeDocs", x -> !bool(x, "income") && str(x, "orgId").equals(str(org, "id"))).stream()
                            .mapToLong(x -> parseLong(str(x, "number"))).max().orElse(0) + 1),
                    "name", str(type, "name"), "isViewed", true, "isUrgent", false, "sender", str(org, "name"), "recipient", str(bank(), "name"),
                    "prevDocumentId", r.get("prevDocumentId") == null ? null : Long.parseLong(r.get("prevDocumentId")));
            arr("freeDocs").add(doc);
        }
        if (given != null) {
            JsonArray fields = new JsonArray();
            for (JsonElement e : typeForm(type)) {
                String key = str(e.getAsJsonObject(), "requestKey");
                if (values.containsKey(key)) fields.add(obj("code", key, "name", str(e.getAsJsonObject(), "name"), "value", values.get(key)));
            }
            doc.add("fields", fields);
            progress(doc, "READY", edited ? "Изменён" : null, true);
        }
        if (send) {
            if (!"SIGNED".equals(str(doc, "state"))) progress(doc, "SIGNED", null, true);
            progress(doc, "IN_PROCESS", null, false);
            doc.addProperty("sentAt", System.currentTimeMillis());
        }
        return JsonNull.INSTANCE;
    }

    Object freeDocDelete(Req r) {
        JsonObject doc = freeDoc(r, r.need("documentId"));
        if (bool(doc, "income") || !OPEN.contains(str(doc, "state"))) throw new Failure(-102, "Документ удалить нельзя");
        arr("freeDocs").remove(doc);
        return JsonNull.INSTANCE;
    }

    Object readAllDocs(Req r) {
        JsonObject org = org(r);
        // the one caller is the list of rejected documents: those are read, incoming ones stay as they are
        for (JsonObject doc : filter("freeDocs", x -> str(x, "orgId").equals(str(org, "id")) && !bool(x, "income") && "RETURNED".equals(str(x, "state")))) {
            doc.addProperty("isViewed", true);
        }
        return JsonNull.INSTANCE;
    }

    /** Per group: unread incoming documents, and the urgent ones among them. */
    Object freeDocCounters(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject g : freeDocGroupCounts(org(r))) {
            list.add(obj("groupId", g.get("id"), "groupName", str(g, "name"), "count", g.get("count"), "countUrgent", g.get("countUrgent")));
        }
        return list;
    }

    Object freeDocGroups(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject g : freeDocGroupCounts(org(r))) list.add(g);
        return list;
    }

    List<JsonObject> freeDocGroupCounts(JsonObject org) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : all("freeDocGroups")) {
            List<JsonObject> unread = filter("freeDocs", doc -> str(doc, "orgId").equals(str(org, "id")) && bool(doc, "income")
                    && !bool(doc, "isViewed") && group(doc.get("typeId").getAsLong()) == g);
            out.add(obj("id", g.get("id"), "name", str(g, "name"), "types", canCreate(org) ? types(g) : new JsonArray(),
                    "count", unread.size(), "countUrgent", unread.stream().filter(doc -> bool(doc, "isUrgent")).count()));
        }
        return out;
    }

    JsonObject fileInfo(Req r, JsonObject doc) {
        if (!doc.has("attachment")) throw new Failure(-102, "У документа нет вложения");
        return obj("fileName", str(doc.getAsJsonObject("attachment"), "fileName"),
                "url", r.base() + "json/attachments/file?documentId=" + str(doc, "id"));
    }

    /** The attachment's bytes, for a holder of the session or of its JWT. */
    Object download(Req r) {
        Sess s = sessions.values().stream().filter(x -> x.jwt != null && x.jwt.equals(r.bearer)).findFirst().orElse(null);
        r.session = s != null ? s : session(r.cookie);
        JsonObject attachment = freeDoc(r, r.need("documentId")).getAsJsonObject("attachment");
        if (attachment == null) throw new Failure(-102, "У документа нет вложения");
        byte[] bytes = attachment.has("base64") ? Base64.getDecoder().decode(str(attachment, "base64"))
                : str(attachment, "text").getBytes(StandardCharsets.UTF_8);
        return new Raw("application/octet-stream", bytes);
    }

    /** A file sent as multipart (part "file") attached to an outgoing document still open. */
    Object upload(Req r) {
        JsonObject doc = freeDoc(r, r.need("documentId"));
        if (r.file == null) throw new Failure(-102, "Файл не получен");
        if (r.file.length == 0) throw new Failure(-102, "Файл пустой");
        if (bool(doc, "income") || !OPEN.contains(str(doc, "state"))) throw new Failure(-102, "К этому документу файл не приложить");
        doc.add("attachment", obj("fileName", first(r.fileName, "file"), "base64", Base64.getEncoder().encodeToString(r.file)));
        return fileInfo(r, doc);
    }

    // ------------------------------------------------------------------ market, notifications, rates, map

    Object market() {
        List<JsonObject> sections = all("market");
        sections.sort(Comparator.comparingInt(s -> s.get("sortIndex").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject s : sections) {
            JsonObject o = s.deepCopy();
            List<JsonObject> items = asObjects(o.getAsJsonArray("elementList"));
            items.sort(Comparator.comparingInt(i -> i.get("sortIndex").getAsInt()));
            JsonArray sorted = new JsonArray();
            items.forEach(sorted::add);
            o.add("elementList", sorted);
            list.add(o);
        }
        return obj("sectionList", list);
    }

    Object channels(Req r) {
        JsonObject org = org(r);
        JsonArray list = new JsonArray();
        for (JsonObject c : filter("notificationChannels", c -> c.getAsJsonArray("orgIds").contains(org.get("id")))) {
            list.add(obj("id", c.get("id"), "notificationDeliveryType", str(c, "notificationDeliveryType"), "address", str(c, "address")));
        }
        JsonArray out = new JsonArray();
        out.add(obj("id", org.get("id"), "bankId", bank().get("id"), "organizationId", org.get("id"), "notificationChannelList", list));
        return obj("notifications", out);
    }

    /** A device's push channel (address = instance id), joined to the organization. */
    Object addPushChannel(Req r) {
        JsonObject org = org(r);
        String address = r.need("address");
        if (!address.equals(r.session.instanceId)) throw new Failure(-102, "Адрес канала не совпадает с устройством");
        JsonObject c = filter("notificationChannels", x -> address.equals(str(x, "address"))).stream().findFirst().orElse(null);
        if (c == null) {
            c = obj("id", ++lastId, "bankId", bank().get("id"), "orgIds", new JsonArray(), "notificationDeliveryType", "PUSH", "address", address);
            arr("notificationChannels").add(c);
        }
        c.addProperty("pushId", r.need("pushId"));
        c.addProperty("deviceName", r.get("deviceName"));
        if (!c.getAsJsonArray("orgIds").contains(org.get("id"))) c.getAsJsonArray("orgIds").add(org.get("id"));
        return JsonNull.INSTANCE;
    }

    /** The organization leaves the channel; a channel left by all goes. */
    Object updateChannel(Req r) {
        JsonObject org = org(r);
        JsonObject c = find("notificationChannels", r.need("id"));
        if (c == null) throw new Failure(-102, "Канал не найден");
        c.getAsJsonArray("orgIds").remove(org.get("id"));
        if (c.getAsJsonArray("orgIds").size() == 0) arr("notificationChannels").remove(c);
        return JsonNull.INSTANCE;
    }

    Object deleteChannel(Req r) {
        JsonObject c = find("notificationChannels", r.need("id"));
        if (c == null) throw new Failure(-102, "Канал не найден");
        arr("notificationChannels").remove(c);
        return JsonNull.INSTANCE;
    }

    Object pushChange(Req r) {
        for (JsonObject c : filter("notificationChannels", c -> r.need("instanceId").equals(str(c, "address")))) {
            if (r.get("newPushId") != null) c.addProperty("pushId", r.get("newPushId"));
        }
        return JsonNull.INSTANCE;
    }

    Object pushReceived(Req r) {
        // Runs before any session check, since handle() dispatches it in its first switch. It only
        // prints the id and appends it to pushesReceived, and the instanceId is not checked.
        System.out.println("[bank] push " + r.get("messageId") + " delivered to " + r.get("instanceId"));
        pushesReceived.add(r.get("messageId"));
        return JsonNull.INSTANCE;
    }

    /** The e-mail (or refusal, stored as "") for the bank's notices of each listed organization. */
    Object noticeEmail(Req r) {
        String email = r.is("reject") ? "" : email(r.need("email"));
        List<JsonObject> orgs = userOrgs(r.session);
        for (String id : r.all("orgIdList")) {
            JsonObject org = find("organizations", id);
            if (org == null || !orgs.contains(org)) throw new Failure(-102, "Нет доступа к организации");
            org.addProperty("noticeEmail", email);
        }
        return JsonNull.INSTANCE;
    }

    /** Each asked bank's rates per currency, cash and cashless, with the central bank's rate. */
    Object rates(Req r) {
        JsonObject rates = d.getAsJsonObject("rates");
        List<String> bics = r.all("bic").isEmpty() ? List.of(str(bank(), "bic")) : r.all("bic");
        JsonArray list = new JsonArray();
        for (String bic : bics) {
            if (!rates.has(bic)) continue;
            Map<String, JsonArray> byCurrency = new LinkedHashMap<>();
            for (JsonElement e : rates.getAsJsonArray(bic)) {
                JsonObject v = e.getAsJsonObject();
                byCurrency.computeIfAbsent(str(v, "currency"), k -> new JsonArray()).add(obj("name", bool(v, "cashless") ? "Безналичный" : "Наличный",
                        "buy", v.get("buy"), "sale", v.get("sale"), "currency", str(v, "currency"), "cashless", bool(v, "cashless"),
                        "loBoundValue", v.get("loBoundValue"), "hiBoundValue", v.get("hiBoundValue")));
            }
            byCurrency.forEach((code, values) -> list.add(obj("bic", bic, "code", code, "cb", rates.getAsJsonObject("cb").get(code),
                    "currency", currency(code), "values", values)));
        }
        return obj("rates", list);
    }

    /**
     * The map's offices and ATMs as a ZIP whose entry holds {"object":{fullUpdate, maxBDVersion,
     * mainUpdates, generalUpdates}}: everything again when the app's version is older than the
     * bank's, nothing otherwise. The asked bank's objects are the main ones.
     */
    Object mapUpdate(Req r) {
        long version = Long.parseLong(first(r.get("versionOfBD"), "0"));
        String mainBic = first(r.get("bankId"), str(bank(), "bic"));
        long max = 0;
        for (JsonObject b : all("mapBanks")) {
            for (JsonObject o : asObjects(b.getAsJsonArray("objects"))) max = Math.max(max, o.get("version").getAsLong());
        }
        boolean full = version < max;
        JsonArray main = new JsonArray();
        JsonArray general = new JsonArray();
        for (JsonObject b : all("mapBanks")) {
            if (!full) break;
            JsonArray objects = new JsonArray();
            for (JsonObject o : asObjects(b.getAsJsonArray("objects"))) {
                objects.add(obj("uiid", str(o, "uiid"), "name", str(o, "name"), "address", str(o, "address"),
                        "latitude", o.get("latitude"), "longitude", o.get("longitude"), "type", str(o, "type"),
                        "services", str(o, "services"), "currencies", str(o, "currencies"), "action", "CREATED",
                        "workTime", o.has("workTime") ? o.get("workTime").toString() : null));
            }
            (mainBic.equals(str(b, "bankBic")) ? main : general).add(obj("bankBic", str(b, "bankBic"), "bankName", str(b, "bankName"),
                    "headBic", str(b, "headBic"), "headName", str(b, "headName"), "objects", objects));
        }
        JsonObject answer = obj("result", 0, "object", obj("fullUpdate", full, "maxBDVersion", Math.max(max, version),
                "mainUpdates", main, "generalUpdates", general));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("objects.json"));
            out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Raw("application/zip", zip.toByteArray());
    }

    /** A map point's description, phones and links; an unknown point asks the app to reload the map (7). */
    Object poi(Req r) {
        String uiid = r.need("uiid");
        for (JsonObject b : all("mapBanks")) {
            for (JsonObject o : asObjects(b.getAsJsonArray("objects"))) {
                if (!uiid.equals(str(o, "uiid"))) continue;
                JsonArray phones = new JsonArray();
                JsonArray urls = new JsonArray();
                for (JsonElement p : o.has("phones") ? o.getAsJsonArray("phones") : new JsonArray()) {
                    phones.add(obj("reqKey", "phone", "value", p.getAsString(), "type", "PHONE"));
                }
                for (JsonElement u : o.has("urls") ? o.getAsJsonArray("urls") : new JsonArray()) {
                    urls.add(obj("reqKey", "url", "value", u.getAsString(), "type", "URL"));
                }
                return obj("description", first(str(o, "description"), str(o, "name") + ", " + str(o, "address")), "phones", phones, "urls", urls);
            }
        }
        throw new Failure(7, "Точка не найдена: обновите карту");
    }

    /**
     * A push to the device that logged in last, as the push service hands it to the app: messageId,
     * the text and (when given) the one-time code encrypted with the device's key, reqRef.
     */
    static Map<String, String> push(String text, String otp, String reqRef) {
        try {
            java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA")
                    .generatePublic(new java.security.spec.X509EncodedKeySpec(Base64.getMimeDecoder().decode(pushKey)));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            Map<String, String> data = new LinkedHashMap<>();
            data.put("messageId", "push-" + System.nanoTime());
            for (String[] field : new String[][]{{"text", text}, {"otp", otp}}) {
                if (field[1] == null) continue;
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
                data.put(field[0], Base64.getEncoder().encodeToString(cipher.doFinal(field[1].getBytes(StandardCharsets.UTF_8))));
            }
            if (reqRef != null) data.put("reqRef", reqRef);
            return data;
        } catch (java.security.GeneralSecurityException | RuntimeException e) {
            throw new IllegalStateException("no device key for a push (log in first)", e);
        }
    }

    // ------------------------------------------------------------------ chat

    /** The chat messages older than lastId (all when null), the last `count` of them, oldest first. */
    synchronized JsonArray chatHistory(Long lastId, int count) {
        List<JsonObject> older = filter("messages", m -> lastId == null || m.get("id").getAsLong() < lastId, chat());
        return array(older.subList(Math.max(0, older.size() - count), older.size()));
    }

    /** Stores the user's message and the operator's answer to it; returns both. */
    synchronized JsonObject[] chatPost(String text, Long locMsgId) {
        JsonArray messages = chat().getAsJsonArray("messages");
        long id = messages.size() == 0 ? 1 : messages.get(messages.size() - 1).getAsJsonObject().get("id").getAsLong() + 1;
        JsonObject mine = obj("id", id, "msg", text, "date", LocalDateTime.now().format(SECOND), "senderType", "FROM_USER", "locMsgId", locMsgId);
        messages.add(mine);
        long n = asObjects(messages).stream().filter(m -> "FROM_USER".equals(str(m, "senderType"))).count();
        // The operator's answer is fixed text built from the count of the user's messages so far.
        // For example, the third message gets "Сообщение № 3 получено…". Only the first message
        // adds the greeting, and no operator is involved.
        String answer = "Сообщение № " + n + " получено: «" + text + "». " + (n == 1 ? "Здравствуйте! " : "")
                + "Оператор ответит в течение 15 минут.";
        JsonObject reply = obj("id", id + 1, "msg", answer, "date", LocalDateTime.now().format(SECOND),
                "senderType", "FROM_OPERATOR", "fromName", str(chat(), "operator"));
        messages.add(reply);
        return new JsonObject[]{mine, reply};
    }

    JsonObject chat() {
        return d.getAsJsonObject("chat");
    }

    // ------------------------------------------------------------------ JSON helpers

    JsonArray arr(String name) {
        return d.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        return asObjects(arr(name));
    }

    static List<JsonObject> asObjects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    List<JsonObject> filter(String name, Predicate<JsonObject> test) {
        return filter(name, test, d);
    }

    static List<JsonObject> filter(String name, Predicate<JsonObject> test, JsonObject in) {
        return asObjects(in.getAsJsonArray(name)).stream().filter(test).collect(Collectors.toList());
    }

    JsonObject find(String name, String id) {
        return id == null ? null : all(name).stream().filter(o -> id.equals(str(o, "id"))).findFirst().orElse(null);
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonObject toJson(Map<String, String> map) {
        JsonObject o = new JsonObject();
        map.forEach(o::addProperty);
        return o;
    }

    /** An object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonObject strip(JsonObject o, String... names) {
        JsonObject copy = o.deepCopy();
        for (String n : names) copy.remove(n);
        return copy;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String name) {
        return o.get(name).getAsLong();
    }

    static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
    }

    static BigDecimal dec(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : e.getAsBigDecimal();
    }

    /** A sum as the app types it ("1 234,5" or "1234.50"); null when empty. */
    static BigDecimal amount(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return new BigDecimal(s.replaceAll("[\\s\\u00a0]", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new Failure(-102, "Неверная сумма: " + s);
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static LocalDate day(String s) {
        if (s == null || s.length() < 10) return null;
        try {
            return LocalDate.parse(s.substring(0, 10), DAY);
        } catch (DateTimeParseException e) {
            throw new Failure(-102, "Неверная дата: " + s);
        }
    }

    static String today() {
        return LocalDate.now().format(DAY);
    }

    @SafeVarargs
    static <T> T first(T... values) {
        for (T v : values) if (v != null) return v;
        return null;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
