// Stand-in for the app's backend server, which can't be had: Hessian over HTTP on 127.0.0.1
// (/forum/hessianservice), stored uploads (/files/...) and the update descriptor (/update.txt).
package forumbackend;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianInputFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.renranor.asforum.server.UserLogAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The running server. {@code ForumBackend.start(0)} binds a free loopback port; tests point the app's
 * ServerDao at {@link #serviceUrl()} and UpdateConfig at {@link #baseUrl()}.
 */
public class ForumBackend {

    public static final int DEFAULT_PORT = 18080;
    public static final String SERVICE_PATH = "/forum/hessianservice";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final ForumService service;

    private ForumBackend(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.store = new Store(baseUrl());
        this.service = new ForumService(store);
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static ForumBackend start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            http.setExecutor(executor);
            ForumBackend b = new ForumBackend(http, executor);
            b.install();
            http.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the forum backend on port " + port, e);
        }
    }

    private void install() {
        final HessianSkeleton skeleton = new HessianSkeleton(service, UserLogAPI.class);
        http.createContext(SERVICE_PATH, exchange -> {
            try (InputStream is = exchange.getRequestBody()) {
                AbstractHessianInput in;
                switch (new HessianInputFactory().readHeader(is)) {
                    case CALL_1_REPLY_1: case CALL_1_REPLY_2: in = new HessianInput(is); break;
                    case HESSIAN_2: in = new Hessian2Input(is); in.readCall(); break;
                    default: throw new java.io.IOException("not a Hessian call");
                }
                exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream os = exchange.getResponseBody()) {
                    Hessian2Output out = new Hessian2Output(os);
                    skeleton.invoke(in, out);
                    out.close();
                }
            } catch (Exception e) { throw new java.io.IOException(e); } finally { exchange.close(); }
        });
        http.createContext("/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            byte[] body;
            synchronized (store) { body = store.files.get(name); }
            if (body == null && name.matches("seed/[^/]+\\.png")) body = solidPng(name.hashCode() * 0x9E3779B9);
            if (body == null) send(exchange, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, contentType(name, body), body);
        });
        // UpdateChecker fetches UpdateConfig.baseUrl + "/update.txt"; any prefix is accepted.
        http.createContext("/", exchange -> {
            String line = updateLine();
            if (exchange.getRequestURI().getPath().endsWith("/update.txt") && line != null)
                send(exchange, 200, "text/plain; charset=utf-8", line.getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** The seed's pictures (files/seed/*.png), which no upload stored: a 64x64 PNG of the colour its name picks. */
    private static byte[] solidPng(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String contentType(String name, byte[] b) {
        if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "image/jpeg";
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:port" */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** "http://127.0.0.1:port/forum/hessianservice" */
    public String serviceUrl() { return baseUrl() + SERVICE_PATH; }

    /** The in-memory store; synchronize on it when reading while calls may run. */
    public Store store() { return store; }

    /** The service object itself, for calls that skip HTTP. */
    public UserLogAPI service() { return service; }

    /** The last SMS code GetCode created for this phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) { return store.lastCodeByPhone.get(phone); }
    }

    /** The line served as update.txt ("x&versionCode&versionName&info&downloadUrl"; "{base}" = baseUrl()); null: no file. */
    public String updateLine() {
        synchronized (store) { return store.updateLine == null ? null : store.updateLine.replace("{base}", baseUrl()); }
    }

    /** Replaces the update descriptor (null serves no file), e.g. "v&99&9.9&notes&" + baseUrl() + "/files/apk/asforum.apk". */
    public void setUpdate(String line) {
        synchronized (store) { store.updateLine = line; }
    }

    public void close() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ForumBackend b = start(port);
        System.out.println("forum backend stand-in: " + b.serviceUrl());
        System.out.println("update descriptor:      " + b.baseUrl() + "/update.txt");
        Thread.currentThread().join();
    }
}
