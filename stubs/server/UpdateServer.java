/*
 * Stand-in for the app's data server, which cannot be had here. It answers the update request
 * (POST /insect/p/kc/api) with the date of the package it is given and serves that package.
 *
 *   java stubs/server/UpdateServer.java <package.zip> <port>
 *
 * It listens on 127.0.0.1 only. The app reaches it with -Dinsect.url.base=http://127.0.0.1:<port>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

    static final String API = "/insect/p/kc/api";
    static final String DOWNLOAD = "/insect/p/kc/download/";
    static final Pattern UPDATE_DATE = Pattern.compile("\"updateDate\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        final File zip = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext(API, exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher matcher = UPDATE_DATE.matcher(request);
            String asked = matcher.find() ? matcher.group(1) : "";
            System.out.println("update request with updateDate \"" + asked + "\"");
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(zip.lastModified()));
            String json = "{\"header\":{\"subservice\":\"update\",\"service\":\"base\",\"application\":\"kc\"},"
                    + "\"body\":{\"status\":{\"code\":\"0\"},\"data\":[{\"name\":\"" + zip.getName() + "\","
                    + "\"url\":\"" + DOWNLOAD + zip.getName() + "\",\"updateDate\":\"" + date + "\","
                    + "\"isUpdate\":" + !date.equals(asked) + "}]}}";
            send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(DOWNLOAD + zip.getName(), exchange ->
                send(exchange, "application/zip", Files.readAllBytes(zip.toPath())));
        server.start();
        System.out.println("update server on 127.0.0.1:" + args[1] + " serving " + zip);
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
