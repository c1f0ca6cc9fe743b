// Stand-in for the app's host, app-host.example, which can't be reached here: serves the
// files under a folder over plain HTTP on loopback at a free port, and routes this JVM's
// requests for https://app-host.example/... to it. Any other https host is refused.
package pk.calvimex.team;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AppHost {

    private static HttpServer server;
    private static Path root;

    // Serves folder from now on; starts the server and routes to it once.
    public static synchronized void serve(Path folder) throws IOException {
        root = folder;
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!BuildConfig.HOST.equals(url.getHost())) throw new ConnectException("refused: " + url);
                InetSocketAddress local = server.getAddress();
                return new URL("http", local.getHostString(), local.getPort(), url.getFile()).openConnection();
            }
        });
    }
}
