/*
 * ipsrvc: a small stand-in for the unavailable IpSrvc.svc web service that the SS Travel Android app
 * calls. It is NOT the real service: it was written from the app's own calls, so that the app can be
 * run and tested against something that answers.
 *
 * Run: java -cp <classes>:<org.json jar> ipsrvc.Server <keystore.p12> <storepass> <seed.json>
 * It serves HTTPS on 127.0.0.1:443 (any Host), every path under /IpSrvc.svc/ plus the URLs it mints
 * itself under /stub/, and the test helpers GET /stub/reset and GET /stub/state.
 *
 * This file holds the transport: TLS, request decoding, the WCF-style reply wrapping and the JSON
 * writer. Service.java holds the state and the endpoints.
 */
package ipsrvc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Server {

    /** One HTTP answer: status, content type and the exact body bytes. */
    record Reply(int status, String type, byte[] body) {
        /** A payload wrapped as a JSON string literal: '"' + payload with '"' escaped + '"'. */
        static Reply wrapped(String payload) {
            String body = "\"" + payload.replace("\"", "\\\"") + "\"";
            return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
        /** A text payload is wrapped as it is; anything else (Map, List, JSONObject, JSONArray) is written as compact JSON first. */
        static Reply of(Object payload) {
            return wrapped(payload instanceof String s ? s : enc(payload));
        }
        static Reply raw(int status, String type, byte[] body) { return new Reply(status, type, body); }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java ipsrvc.Server <keystore.p12> <storepass> <seed.json>");
            System.exit(2);
        }
        Service service = new Service(Path.of(args[2]));
        char[] pass = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> handle(service, ex));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("ipsrvc listening");
    }

    private static void handle(Service service, HttpExchange ex) throws IOException {
        try (ex) {
            byte[] raw = ex.getRequestBody().readAllBytes();
            Reply r;
            try {
                r = service.dispatch(segments(ex.getRequestURI().getRawPath()), body(decode(raw)));
            } catch (Exception e) {
                e.printStackTrace();
                r = Reply.wrapped(clean("Server error " + e.getClass().getSimpleName()));
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) ex.getResponseBody().write(r.body());
        }
    }

    /** Splits the raw path and percent-decodes each segment, keeping '+' as it is. */
    static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : (rawPath == null ? "" : rawPath).split("/", -1)) {
            if (out.isEmpty() && s.isEmpty()) continue; // leading slash
            try {
                out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                out.add(s);
            }
        }
        return out;
    }

    /** UTF-8, or ISO-8859-1 when the bytes are not valid UTF-8 (DataOutputStream.writeBytes keeps only low bytes). */
    static String decode(byte[] raw) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw)).toString();
        } catch (CharacterCodingException e) {
            return new String(raw, StandardCharsets.ISO_8859_1);
        }
    }

    /** The request body as one object: [A] bodies give their first element, {O} bodies themselves, anything else {}. */
    static JSONObject body(String text) {
        String t = text.trim();
        try {
            if (t.startsWith("[")) {
                JSONArray a = new JSONArray(t);
                return a.length() > 0 && a.get(0) instanceof JSONObject o ? o : new JSONObject();
            }
            if (t.startsWith("{")) return new JSONObject(t);
        } catch (RuntimeException ignored) {
            // not JSON: treated as an empty body
        }
        return new JSONObject();
    }

    /** Removes what a payload value may not hold: quotes, backslashes and control characters. */
    static String clean(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\' || c == 0x7f) continue;
            b.append(c < 0x20 ? ' ' : c);
        }
        return b.toString();
    }

    /**
     * Compact JSON with every scalar written as a string, no escapes at all (values are cleaned) and
     * never null, so that the wrapped body unwraps to exactly this text on the client.
     */
    static String enc(Object o) {
        StringBuilder b = new StringBuilder();
        enc(o, b);
        return b.toString();
    }

    private static void enc(Object o, StringBuilder b) {
        if (o instanceof JSONObject j) o = j.toMap();
        if (o instanceof JSONArray a) o = a.toList();
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append('"').append(clean(String.valueOf(e.getKey()))).append("\":");
                enc(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            boolean first = true;
            for (Object v : c) {
                if (!first) b.append(',');
                first = false;
                enc(v, b);
            }
            b.append(']');
        } else {
            b.append('"').append(o == null || o == JSONObject.NULL ? "" : clean(String.valueOf(o))).append('"');
        }
    }
}
