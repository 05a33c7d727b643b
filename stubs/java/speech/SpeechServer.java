// Stand-in for the pronunciation service that the native GetSound asks (Const.TTS_URL): a small
// HTTP server on 127.0.0.1 that answers ?tl=<lang>&q=<word> with a WAV that Debian's espeak-ng
// speaks for the word in that language (en, ta), and 404 when the word is empty.
// Run it alone with: java stubs/java/speech/SpeechServer.java [port]
package speech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SpeechServer {
    private final HttpServer server;

    /** Port 0 takes any free port; getUrl() tells which. */
    public SpeechServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tts", this::answer);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tts";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String word = query.getOrDefault("q", "");
        byte[] wav = word.isEmpty() ? new byte[0] : speak(word, query.getOrDefault("tl", "en"));
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(wav.length > 0 ? 200 : word.isEmpty() ? 404 : 500, wav.length > 0 ? wav.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wav);
        }
    }

    private static byte[] speak(String word, String lang) throws IOException {
        Process espeak = new ProcessBuilder("espeak-ng", "-v", lang, "--stdout").start();
        try (OutputStream in = espeak.getOutputStream()) {
            in.write(word.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        try (InputStream out = espeak.getInputStream()) {
            out.transferTo(wav);
        }
        try {
            return espeak.waitFor() == 0 ? wav.toByteArray() : new byte[0];
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new byte[0];
        }
    }

    public static void main(String[] args) throws IOException {
        SpeechServer server = new SpeechServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Speech stand-in at " + server.getUrl());
    }
}
