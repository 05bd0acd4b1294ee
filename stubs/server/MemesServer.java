// Replacement of the memes server, for running and testing the app on this machine. The memes are
// the image files in a folder, oldest first; the app reaches it through the JVM's proxy setting.
// Run: java stubs/server/MemesServer.java PORT FOLDER
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemesServer {

    static final int itemsPerPage = 50;

    final File folder;
    final HttpServer http;
    // GETs of each image since the server started
    final Map<String, Integer> fetches = new ConcurrentHashMap<>();

    public MemesServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/funnymemes/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new MemesServer(Integer.parseInt(args[0]), new File(args[1]));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The image files in the folder, oldest first (modification time, then name). */
    public List<File> memes() {
        File[] files = folder.listFiles((dir, name) -> name.matches("(?i).+\\.(png|jpe?g|gif|webp|bmp)"));
        List<File> memes = new ArrayList<>(Arrays.asList(files));
        memes.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return memes;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/funnymemes/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        List<File> memes = memes();
        int status = 200;
        byte[] answer = new byte[0];
        if (path.startsWith("img/") && memes.contains(new File(folder, path.substring(4)))) {
            fetches.merge(path.substring(4), 1, Integer::sum);
            answer = Files.readAllBytes(new File(folder, path.substring(4)).toPath());
        } else if (path.equals("ws_funnymemes.php")) {
            int from = Math.min(memes.size(), Integer.parseInt(field(body, "pagina")) * itemsPerPage);
            answer = list(memes.subList(from, Math.min(memes.size(), from + itemsPerPage)));
        } else if (path.equals("ws_funnymemes_latest.php")) {
            Collections.reverse(memes);
            answer = list(memes);
        } else if (path.equals("ws_funnymemes_popular.php")) {
            memes.sort(Comparator.comparing((File meme) -> fetches.getOrDefault(meme.getName(), 0)).reversed());
            answer = list(memes);
        } else if (path.equals("ws_last.php")) {
            answer = String.valueOf(memes.size()).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("ws_funnymemes_new_picture.php") && body.length > 0) {
            File picture = new File(folder, "sent-" + System.currentTimeMillis() + (body[0] == (byte) 0x89 ? ".png" : ".jpg"));
            Files.write(picture.toPath(), body);
            long newest = memes.isEmpty() ? 0 : memes.get(memes.size() - 1).lastModified();
            picture.setLastModified(Math.max(picture.lastModified(), newest + 1000));
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** A form field of an urlencoded body. */
    static String field(byte[] body, String name) {
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "0";
    }

    /** Up to a page of memes in the app's shape: {"funnymemes":[{"funnymemes":{"wp_name":...}},...]}. */
    static byte[] list(List<File> memes) {
        StringBuilder json = new StringBuilder("{\"funnymemes\":[");
        for (File meme : memes.subList(0, Math.min(memes.size(), itemsPerPage))) {
            String name = meme.getName().replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"funnymemes\":{\"wp_name\":\"").append(name).append("\"}}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }
}
