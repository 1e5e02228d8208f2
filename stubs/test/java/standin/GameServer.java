/*
 * Stand-in for the game-platform API server (a game's server, not rebuilt): HTTPS on 127.0.0.1,
 * port and certificate made at start. It answers the session paths with fresh random values and the
 * player_session_id cookie (a passphrase it gives stands for the asking session's player; an unknown
 * one is refused with 404), 401 elsewhere without a valid session cookie, the paths whose body the
 * client parses from standin/seed.json, and every other request with JSON that echoes its method,
 * path, query and body. A request that names no game (no X-Sakasho-Gameid) is refused with 400.
 * It writes its response headers itself, since the client matches the name "Cache-Control" exactly.
 * A plain-HTTP listener beside it serves a picture at each /NAME.png for the Facebook stand-in, 404
 * elsewhere (its address goes to the system property facebook.standin.pictureHost).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the game's HTTPS API over loopback, plus a plain-HTTP picture server, for tests. One
 * lazily made instance owns both listeners. An acceptor thread gives each TLS connection its own
 * thread, where serve parses one request and handle routes it. handle tries, in order, a one-shot
 * answer queued by answerOnce, the session and token paths that need no cookie, and then, only for
 * a known session cookie, the passphrase, seeded and echoed replies. Every read and write of the
 * maps and the request log holds this object's lock, since connection threads run at once.
 */
public final class GameServer {
    private static GameServer instance;
    /**
     * Keytool uses this password for both the key store and the key inside it; the constructor's
     * key manager needs the same one to open the private key.
     */
    private static final char[] PASSWORD = "standin".toCharArray();
    /** The password of the trust store that the SDK's HTTPS client opens. */
    private static final char[] TRUST_STORE_PASSWORD = "okunokami".toCharArray();

    private final ServerSocket server;
    private final HttpServer pictureServer;
    /**
     * Holds only the server's certificate, so a client loading it trusts this server alone;
     * trustStore() hands out copies of it.
     */
    private final byte[] trustStore;
    private final String storePublicKey;
    private final JSONObject seed;
    /** Session id, player token and passphrase, each to its player's id. */
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    /**
     * A player token keeps working after dropSessions, because only the sessions map is cleared;
     * POST /v1/token/session can then open a new session.
     */
    private final Map<String, Integer> playerTokens = new HashMap<String, Integer>();
    /**
     * Passphrases are never removed, so one passphrase can be redeemed for a player token again
     * and again.
     */
    private final Map<String, Integer> passphrases = new HashMap<String, Integer>();
    /**
     * Guarded by this object's lock; requests() copies it so callers can read it while connection
     * threads keep adding.
     */
    private final List<String> requests = new ArrayList<String>();
    /**
     * Maps "METHOD path" to a {status, body} object; handle removes the entry on its first match,
     * so each queued answer is used once.
     */
    private final Map<String, JSONObject> answers = new HashMap<String, JSONObject>();

    private GameServer() throws Exception {
        KeyStore keyStore = keytool("server", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost");
        Certificate certificate = keyStore.getCertificate("server");
        // The trust store is written as BKS, not PKCS12, under its own password; it must be filled
        // and stored before the listener starts.
        KeyStore trusted = KeyStore.getInstance("BKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", certificate);
        ByteArrayOutputStream trustBytes = new ByteArrayOutputStream();
        trusted.store(trustBytes, TRUST_STORE_PASSWORD);
        trustStore = trustBytes.toByteArray();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers mean the server asks no certificate of its clients; only its own key
        // is set.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port, which baseUrl reports; the backlog is 50 and only the
        // loopback address is bound.
        server = ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "standin-game-server");
        // A daemon thread lets the test JVM exit while accept() is still blocked.
        acceptor.setDaemon(true);
        acceptor.start();

        pictureServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictureServer.createContext("/", this::handlePicture);
        pictureServer.start();
        // The property is set only after start, once the picture server's port is known.
        System.setProperty("facebook.standin.pictureHost", "http://127.0.0.1:" + pictureServer.getAddress().getPort());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Only the encoded public key is kept; the key pair's private half is dropped here.
        storePublicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        try (InputStream in = GameServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * A PKCS12 key store (password "standin") holding one RSA key pair with a self-signed
     * certificate under the alias, made by the JDK's keytool with the further arguments.
     */
    static KeyStore keytool(String alias, String... arguments) throws Exception {
        // A fresh random directory per call keeps two key stores for the same alias from
        // overwriting each other.
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-" + UUID.randomUUID());
        dir.mkdirs();
        File keyFile = new File(dir, alias + ".p12");
        List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12",
                "-keystore", keyFile.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)));
        // The extra arguments follow the fixed ones, so the constructor's -validity, -dname and
        // -ext flags are added to this same keytool command.
        command.addAll(List.of(arguments));
        // inheritIO shows keytool's own messages in the test output; any non-zero exit status
        // counts as a failure.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    /**
     * Synchronized so two callers never start two servers; if the constructor throws, instance
     * stays null and the next call tries again.
     */
    public static synchronized GameServer get() {
        if (instance == null) {
            try {
                instance = new GameServer();
            } catch (Exception e) {
                throw new IllegalStateException("the server stand-in did not start", e);
            }
        }
        return instance;
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getLocalPort();
    }

    public byte[] trustStore() {
        // A copy, so a caller that changes the bytes leaves later callers' trust store intact.
        return trustStore.clone();
    }

    /** The store's public key that the settings hand out (its private half is not kept). */
    public String storePublicKey() {
        return storePublicKey;
    }

    /** Each request as "METHOD path?query body", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** Makes the next request to "METHOD path" answer with this status and body. */
    public synchronized void answerOnce(String methodAndPath, int status, String body) {
        try {
            answers.put(methodAndPath, new JSONObject().put("status", status).put("body", new JSONObject(body)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Drops every session, so that the next call without one answers 401. */
    public synchronized void dropSessions() {
        // Only sessions are dropped; player tokens and passphrases stay valid.
        sessions.clear();
    }

    private static String random() {
        // 32 hex digits with the dashes removed; used for session ids, credentials, tokens and
        // passphrases.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void accept() {
        while (true) {
            try {
                // accept() throws once the socket is closed, which ends this loop and the thread.
                Socket socket = server.accept();
                // Each connection gets its own thread, so a slow client does not hold up the
                // others.
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads one HTTP/1.1 request from the connection, answers it and closes the connection. */
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            // Headers end at the first empty line; the case-insensitive map lets a lookup for
            // "Content-Length" match "content-length".
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            // A request without Content-Length is read as an empty body; a malformed value throws
            // NumberFormatException, which the catch below takes as a dropped client.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            handle(requestLine[0], URI.create(requestLine[1]), headers,
                    new String(body, StandardCharsets.UTF_8), connection.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads up to LF and drops every CR, so both CRLF and bare LF line endings give the same
        // line.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                // End of stream before LF means the client closed mid-line; serve's catch ends the
                // connection quietly.
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private void handle(String method, URI uri, Map<String, String> headers, String body, OutputStream out)
            throws IOException {
        try {
            String override = headers.get("X-HTTP-Method-Override");
            if (override != null) {
                // The override replaces the method before the key and log entry are built, so a
                // POST carrying "X-HTTP-Method-Override: PUT" is matched and recorded as PUT.
                method = override;
            }
            String path = uri.getRawPath();
            String query = uri.getRawQuery();
            String key = method + " " + path;
            synchronized (this) {
                // The request is logged before any check, so even a request refused for a missing
                // game id shows up in requests().
                requests.add(key + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
            }
            if (headers.get("X-Sakasho-Gameid") == null) {
                reply(out, 400, new JSONObject().put("error_code", "GAME_ID_MISSING"), null, null);
                return;
            }
            // A body that is not a JSON object throws JSONException here, which the outer catch
            // answers with 400 and an empty object.
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String cookie = headers.get("Cookie");
            JSONObject answer;
            String setCookie = null;
            synchronized (this) {
                // Queued answers come before the routes and the session check, so a test can force
                // any status, even on a path that needs no cookie.
                answer = answers.remove(key);
            }
            if (answer != null) {
                reply(out, answer.getInt("status"), answer.getJSONObject("body"), null, null);
                return;
            }
            switch (key) {
                case "GET /v1/session/temporary_credential":
                    reply(out, 200, new JSONObject().put("temporary_credential", random())
                            .put("request_token_session_id", random()), null, null);
                    return;
                case "POST /v1/session/session":
                    // Checks only that the body's two fields agree: temporary_credential "abc"
                    // needs oauth_verifier "verifier-abc"; player 1 then gets the session.
                    if (!json.optString("oauth_verifier").equals("verifier-" + json.optString("temporary_credential"))) {
                        reply(out, 400, new JSONObject().put("error_code", "INVALID_OAUTH_VERIFIER"), null, null);
                        return;
                    }
                    setCookie = newSession(1);
                    reply(out, 200, new JSONObject().put("player_id", 1), setCookie, null);
                    return;
                case "POST /v1/token/player":
                case "PUT /v1/token/passphrase":
                    String token = random();
                    Integer owner;
                    synchronized (this) {
                        // A new player id comes from the token's hash: hash % 100000 lies between
                        // -99999 and 99999, so the id runs from 2 to 100001 and never collides
                        // with player 1; a PUT instead looks up the passphrase's owner.
                        owner = key.startsWith("POST") ? Integer.valueOf(2 + Math.abs(token.hashCode() % 100000))
                                : passphrases.get(json.optString("passphrase"));
                        if (owner != null) {
                            playerTokens.put(token, owner);
                        }
                    }
                    if (owner == null) {
                        reply(out, 404, new JSONObject().put("error_code", "PASSPHRASE_NOT_FOUND"), null, null);
                        return;
                    }
                    reply(out, 200, new JSONObject().put("player_token", token), null, null);
                    return;
                case "POST /v1/token/session":
                    Integer player;
                    synchronized (this) {
                        player = playerTokens.get(json.optString("player_token"));
                    }
                    if (player == null) {
                        reply(out, 400, new JSONObject().put("error_code", "INVALID_PLAYER_TOKEN"), null, null);
                        return;
                    }
                    setCookie = newSession(player);
                    reply(out, 200, new JSONObject().put("player_id", player), setCookie, null);
                    return;
                default:
                    break;
            }
            // Every path below here requires a session; with no cookie or an unknown session id
            // the answer is 401.
            Integer player = player(cookie);
            if (player == null) {
                reply(out, 401, new JSONObject().put("error_code", "SESSION_NOT_FOUND"), null, null);
                return;
            }
            if (key.equals("POST /v1/passphrase")) {
                String passphrase = random();
                synchronized (this) {
                    passphrases.put(passphrase, player);
                }
                reply(out, 200, new JSONObject().put("passphrase", passphrase), null, null);
                return;
            }
            JSONObject seeded = seed.optJSONObject(key);
            if (seeded != null) {
                // The seeded body is turned into text so the placeholder can be replaced with this
                // run's public key before it is parsed again.
                String text = seeded.get("body").toString().replace("${store_public_key}", storePublicKey);
                reply(out, seeded.optInt("status", 200), new JSONObject(text), null,
                        seeded.optString("cache_control", null));
                return;
            }
            JSONObject echo = new JSONObject().put("method", method).put("path", path)
                    .put("query", query == null ? JSONObject.NULL : query)
                    .put("body", body.isEmpty() ? JSONObject.NULL : json);
            // The CDRF token is echoed only when the client sent one, so tests can check that the
            // header arrived.
            String cdrf = headers.get("X-Sakasho-CDRFToken");
            if (cdrf != null) {
                echo.put("cdrf_token", cdrf);
            }
            reply(out, 200, echo, null, null);
        } catch (JSONException e) {
            reply(out, 400, new JSONObject(), null, null);
        }
    }

    private synchronized String newSession(int player) {
        String id = random();
        sessions.put(id, player);
        // Path=/ makes the client send the cookie on every path of this server, which player()
        // then looks up.
        return "player_session_id=" + id + "; Path=/";
    }

    /** The player of the session that the cookie names, or null. */
    private synchronized Integer player(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            // Splitting on the first '=' only keeps any '=' inside the value intact.
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("player_session_id") && sessions.containsKey(pair[1])) {
                return sessions.get(pair[1]);
            }
        }
        return null;
    }

    private static void reply(OutputStream out, int status, JSONObject body, String setCookie, String cacheControl)
            throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        // The reason phrase is always "Status" whatever the code; "Connection: close" matches
        // serve closing the socket after one request.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(" Status\r\n")
                .append("Content-Type: application/json\r\nConnection: close\r\n")
                .append("Content-Length: ").append(bytes.length).append("\r\n");
        if (setCookie != null) {
            head.append("Set-Cookie: ").append(setCookie).append("\r\n");
        }
        if (cacheControl != null) {
            head.append("Cache-Control: ").append(cacheControl).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    /** A 2x2 PNG for every path that ends in .png. */
    private void handlePicture(HttpExchange exchange) throws IOException {
        // Exactly one path segment ending in .png is served: "/me.png" matches, while "/a/b.png"
        // and "/me.jpg" get 404.
        if (!exchange.getRequestURI().getPath().matches("/[^/]+\\.png")) {
            // A length of -1 sends 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGNgYPj/n4Hh/38GBgYGBgAd8gP9c5TEpwAAAABJRU5ErkJggg==");
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        exchange.getResponseBody().write(png);
        exchange.close();
    }
}
