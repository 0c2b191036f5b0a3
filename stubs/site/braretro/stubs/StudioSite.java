package site.braretro.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the studio's website, which can't be reached from here: an HTTP server on loopback
 * with a free port, serving the bytes it is given at the paths asked for and 404 for any other
 * path. https URLs of the site's host reach it through a URLStreamHandlerFactory installed once
 * per JVM, which reads the server's address from the setting studio.site.address; every other URL
 * is left to the JDK's own handlers.
 */
public final class StudioSite implements AutoCloseable {
    private static final String HOST = "studioesempio.example", ADDRESS = "studio.site.address";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StudioSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        routeSiteHere();
        System.setProperty(ADDRESS, server.getAddress().getHostString() + ":" + server.getAddress().getPort());
    }

    public void serve(String path, byte[] body) { files.put(path, body); }

    @Override public void close() { server.stop(0); }

    private static synchronized void routeSiteHere() throws IOException {
        if (System.getProperty(ADDRESS) != null) return;
        URL jdkHttps = new URL("https://" + HOST + "/"); // made before the factory, so it keeps the JDK's handler
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL u) throws IOException {
                if (!u.getHost().equals(HOST)) return new URL(jdkHttps, u.toExternalForm()).openConnection();
                return new URL("http://" + System.getProperty(ADDRESS) + u.getFile()).openConnection();
            }
        });
    }
}
