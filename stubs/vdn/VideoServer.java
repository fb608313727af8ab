// Stand-in for the app's video server (the vdn_url setting), which can't be had here: serves
// the files of a folder over HTTP on this machine, catalog/<app_name_for_path>.json and
// <app_name_for_path>/<file>, with their length, and 404 for what the folder lacks.
// Run alone: java -cp target/classes vdn.VideoServer <folder> <vdn_url>
package vdn;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class VideoServer {

    public static HttpServer start(final File folder, String vdnUrl) throws Exception {
        URI uri = URI.create(vdnUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            if (path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args[1]);
        System.out.println("Serving " + args[0] + " at " + args[1]);
    }
}
