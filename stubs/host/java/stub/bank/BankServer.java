/*
 * Stand-in for the bank's server, for the tests and the local start only: it is not part of the app
 * and imitates no real bank. It answers the app's requests from a small made-up bank held in memory.
 */
package stub.bank;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import fi.iki.elonen.NanoWSD;

/**
 * A plain stand-in for the bank's server: the app's HTTP requests and the chat WebSocket on one
 * localhost port, every answer computed from the request and from the bank held in memory.
 * <p>
 * How to use: {@code BankServer server = BankServer.start(8189)} loads the bank from the data file
 * ({@code stubs/bank-data.json} under the working directory, or the path in system property
 * {@code bank.data}) and listens on localhost; {@code server.stop()} ends it, and each start begins
 * again from the file. The app's serviceUrl {@code http://localhost:8189/} with wsProtocolVersion
 * {@code v1/} makes requests arrive as {@code /v1/json/...}; the server info is {@code GET
 * /actuator/info} and the chat is the WebSocket {@code /chat}. The seeded user is {@code demo} with
 * password {@code demo123}. Signing, sending and confirming ask for a one-time code (result 1): the
 * server prints it to stdout and {@link #lastOtp()} returns it. From a command:
 * {@code java -Dbank.port=8189 -cp <classes, gson, nanohttpd> stub.bank.BankServer} (port 8189 by
 * default) runs until killed.
 */
public final class BankServer {

    private final Http http;

    private BankServer(Http http) {
        this.http = http;
    }

    /**
     * Starts a fresh bank on localhost at the given port.
     */
    public static BankServer start(int port) {
        Bank bank = Bank.load(System.getProperty("bank.data", "stubs/bank-data.json"));
        Http http = new Http(port, bank);
        try {
            // no read timeout: the chat socket stays open while idle
            http.start(0, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new BankServer(http);
    }

    public void stop() {
        http.stop();
    }

    /**
     * The one-time code the server handed out last (also printed to stdout), or null.
     */
    public static String lastOtp() {
        return Bank.lastOtp;
    }

    /**
     * The last letter the server sent to an e-mail ("address: text", also printed to stdout), or null.
     */
    public static String lastMail() {
        return Bank.lastMail;
    }

    /**
     * A push the bank sends to the device that logged in last (text, and a one-time code when not
     * null), encrypted for it as the push service carries it: the data of the push message.
     */
    public static Map<String, String> push(String text, String otp) {
        return Bank.push(text, otp, null);
    }

    /** The push that carried the last one-time code to the device (its reqRef names the request), or null. */
    public static Map<String, String> lastOtpPush() {
        return Bank.lastOtpPush;
    }

    /** The ids of the pushes the device reported as received. */
    public static java.util.List<String> pushesReceived() {
        return Bank.pushesReceived;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.getInteger("bank.port", 8189);
        start(port);
        System.out.println("[bank] stand-in bank server on http://localhost:" + port + "/ (login demo / demo123)");
        Thread.currentThread().join();
    }

    /**
     * HTTP and the chat WebSocket on one port: reads each request into a {@link Bank.Req}, lets the
     * bank answer, and wraps the answer in the envelope {@code {"response":{"result",…}}}.
     */
    static final class Http extends NanoWSD {
        final Bank bank;

        Http(int port, Bank bank) {
            super("localhost", port);
            this.bank = bank;
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return new Chat(handshake, bank);
        }

        @Override
        public Response serve(IHTTPSession session) {
            if (isWebsocketRequested(session) && !"/chat".equals(session.getUri())) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no socket here");
            }
            return super.serve(session);
        }

        @Override
        protected Response serveHttp(IHTTPSession session) {
            Bank.Req req;
            try {
                req = read(session);
            } catch (IOException | RuntimeException e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "unreadable request: " + e);
            }
            Object answer;
            JsonObject envelope = new JsonObject();
            try {
                answer = bank.handle(req);
                if (answer == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such path: " + session.getUri());
                }
                envelope.addProperty("result", 0);
            } catch (Bank.Failure f) {
                envelope.addProperty("result", f.code);
                envelope.addProperty("message", f.getMessage());
                answer = f.object;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "server fault: " + e);
            }
            Response response;
            if (answer instanceof Bank.Raw) {
                Bank.Raw raw = (Bank.Raw) answer;
                response = newFixedLengthResponse(Response.Status.OK, raw.mime,
                        new ByteArrayInputStream(raw.body), raw.body.length);
            } else if (req.path.equals("actuator/info")) {
                response = json(answer.toString());
            } else {
                if (answer instanceof JsonElement && !((JsonElement) answer).isJsonNull()) {
                    envelope.add("object", (JsonElement) answer);
                }
                JsonObject body = new JsonObject();
                body.add("response", envelope);
                response = json(body.toString());
            }
            if (req.setCookie != null) {
                response.addHeader("Set-Cookie", "JSESSIONID=" + req.setCookie + "; Path=/; HttpOnly");
            }
            return response;
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }

        static Response json(String text) {
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", text);
        }

        /**
         * Reads the path, the query and the body (form, JSON or multipart; plain or chunked) into a
         * request. Repeated names keep every value. The query is this request's own: NanoHTTPD
         * keeps the query string of an earlier request on the connection when one has none.
         */
        static Bank.Req read(IHTTPSession s) throws IOException {
            Map<String, String> headers = s.getHeaders();
            String uri = s.getUri().startsWith("/") ? s.getUri().substring(1) : s.getUri();
            Bank.Req r = new Bank.Req(uri.replaceFirst("^v\\d+/", ""));
            r.prefix = uri.substring(0, uri.length() - r.path.length());
            r.host = headers.getOrDefault("host", "localhost");
            r.cookie = cookie(headers.get("cookie"));
            String auth = headers.get("authorization");
            r.bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            s.getParameters().forEach((name, values) -> values.forEach(value -> r.add(name, value)));
            byte[] body = body(s.getInputStream(), headers);
            String type = headers.getOrDefault("content-type", "").toLowerCase();
            if (type.startsWith("multipart/")) {
                multipart(r, body, headers.get("content-type").replaceFirst("(?i).*boundary=\"?([^\";]+).*", "$1"));
            } else if (type.contains("json") && body.length > 0) {
                r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        r.add(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else {
                form(r, new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }

        static void form(Bank.Req r, String text) {
            if (text == null) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty() || eq == 0) continue;
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                r.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /**
         * Parts are split on the boundary; plain parts carry URL-encoded values (as the app writes
         * them) and the part named "file" the upload. The app ends the file with one CRLF more
         * than the delimiter needs, which is taken off too.
         */
        static void multipart(Bank.Req r, byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                if (part.startsWith("--")) break;
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = head.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                if ("file".equals(name)) {
                    if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                    r.fileName = URLDecoder.decode(head.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1"), StandardCharsets.UTF_8);
                    r.file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    String value = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    r.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        /**
         * The whole body, read to its end so that the next request on a kept-alive connection
         * starts clean (NanoHTTPD leaves unread bytes and does not decode chunked bodies).
         */
        static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                int size;
                while ((size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
                    copy(in, out, size);
                    line(in);
                }
                while (!line(in).isEmpty()) {
                    // trailer lines
                }
            } else if (headers.containsKey("content-length")) {
                copy(in, out, Long.parseLong(headers.get("content-length").trim()));
            }
            return out.toByteArray();
        }

        static String line(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') sb.append((char) c);
            }
            return sb.toString();
        }

        static void copy(InputStream in, ByteArrayOutputStream out, long count) throws IOException {
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) throw new IOException("body ends early");
                out.write(buf, 0, n);
                count -= n;
            }
        }

        /**
         * The JSESSIONID value of a Cookie header, unquoted; null without one.
         */
        static String cookie(String header) {
            if (header == null) return null;
            for (String c : header.split("[;,]")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("JSESSIONID")) {
                    return kv[1].trim().replace("\"", "");
                }
            }
            return null;
        }
    }
}
