// Stand-in for the app's version server, which can't be had here: answers every request under
// /version/ with the newest version code given on the command line, at the address that the
// version_url setting (src/main/res/values/strings.xml) names on this machine.
// Run: java stubs/VersionServer.java 6

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {
    public static void main(String[] args) throws Exception {
        final byte[] body = args[0].getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/version/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("version server answers " + args[0] + " at http://127.0.0.1:8765/version/");
    }
}
