/*
 * Stand-in for the app's log server, which is not part of this source. It takes each report POSTed
 * to it (an error code, or the usage record as JSON), stores it as one line in its file and answers
 * 200. Run it with: java stubs/LogServer.java [port] [file]   (defaults: 8765, target/log-server.txt)
 * The app's string log_server_url points at http://127.0.0.1:8765/log.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LogServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File file = new File(args.length > 1 ? args[1] : "target/log-server.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String report;
            try (InputStream in = exchange.getRequestBody()) {
                report = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace('\n', ' ');
            }
            synchronized (file) {
                try (Writer out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                    out.write(report + "\n");
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Log server on http://127.0.0.1:" + port + "/, storing reports in " + file.getAbsolutePath());
    }
}
