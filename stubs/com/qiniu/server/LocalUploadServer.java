/*
 * Stand-in for Qiniu's upload server, which can't be had here: an HTTP server on this machine that
 * takes what the UploadManager stand-in sends. A token not of the upload-token form
 * (access key:signature:policy) gets 401; otherwise the bytes are stored under the key in the
 * given folder and the answer is JSON with the key and the SHA-1 hash of the bytes.
 */
package com.qiniu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalUploadServer {
    private final HttpServer server;
    private final File folder;

    /** Starts on a free port of the loopback address. */
    public LocalUploadServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the system property qiniu.upHost.<regionId>. */
    public String upHost() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String key = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("key=".length()), "UTF-8");
        try {
            if (authorization == null || !isUploadToken(authorization.substring("UpToken ".length()))) {
                answer(exchange, 401, new JSONObject().put("error", "bad token"));
                return;
            }
            File file = new File(folder, key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            answer(exchange, 200, new JSONObject().put("key", key).put("hash", sha1(body)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean isUploadToken(String token) {
        String[] parts = token.split(":", -1);
        for (String part : parts) {
            if (part.isEmpty()) {
                return false;
            }
        }
        return parts.length == 3;
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
