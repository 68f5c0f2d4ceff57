// Stand-in for the app's own API server (not available): a small HTTP server on 127.0.0.1 that
// answers the app's form POSTs with {"code","message","body"} from in-memory state.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.server.accounts.Account;
import standin.server.accounts.AccountArea;
import standin.server.accounts.AccountState;
import standin.server.accounts.TrialArea;
import standin.server.app.AppArea;
import standin.server.app.AppReleaseState;
import standin.server.home.HomeArea;
import standin.server.contacts.ContactsArea;
import standin.server.home.AdvertState;
import standin.server.meet.MeetArea;
import standin.server.meet.MeetState;
import standin.server.files.FileArea;
import standin.server.files.StorageArea;
import standin.server.mail.MailConfigArea;
import standin.server.mail.MailConfigState;
import standin.server.mail.ThemeArea;
import standin.server.home.StartPageArea;
import standin.server.logs.LogUploadArea;
import standin.server.discover.DiscoverArea;
import standin.server.discover.DiscoverState;
import standin.server.discover.ShopState;
import standin.server.window.WindowLinkArea;
import standin.server.web.AdArea;

/**
 * The app's API server, on 127.0.0.1. Each path has a Route; the areas (accounts, home …) add
 * theirs. Replies are JSON envelopes {"code":0,"message":"success","body":…}; an ApiException
 * gives {"code":…,"message":…}. Paths under /secret/ and paths added with secureRoute need the
 * token issued by /loginEmail (the access_token parameter or header): a missing, unknown or
 * replaced token gets 600, a disabled account 105.
 * <p>
 * Start it with {@code main} (port as the first argument, 18080 by default) or from a test with
 * {@code new ApiServer().start(0)}, which returns the port, and {@code stop()}. Point the app at
 * it with the system property hiibook.server = baseUrl().
 */
public class ApiServer {

    public static final int CODE_OK = 0;
    public static final int CODE_BAD_AUTHORISATION = 104;
    public static final int CODE_ACCOUNT_DISABLED = 105;
    public static final int CODE_LOGIN_EXPIRED = 600;
    public static final int CODE_NOT_LOGGED_IN = 601;

    /**
     * Every path under /secret/ needs the token, as secureRoute's paths do.
     */
    public static final String SECRET_PREFIX = "/secret/";

    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, Boolean> secure = new ConcurrentHashMap<String, Boolean>();
    private final List<String> handledPaths = Collections.synchronizedList(new ArrayList<String>());
    private final Gson gson = new Gson();
    private final AccountState accounts = new AccountState();
    private final AdvertState adverts = new AdvertState();
    private final AppReleaseState releases = new AppReleaseState();
    private final MeetState meets = new MeetState();
    private final FileArea files = new FileArea();
    private final MailConfigState mailConfigs = new MailConfigState();
    private final StartPageArea startPage = new StartPageArea();
    private final LogUploadArea logUploads = new LogUploadArea();
    private final DiscoverState discover = new DiscoverState();
    private final ShopState shop = new ShopState();
    private final WindowLinkArea windowLinks = new WindowLinkArea();
    private final ThemeArea themes = new ThemeArea();
    private final AdArea ads = new AdArea();
    private final TrialArea trials = new TrialArea(accounts);
    private HttpServer httpServer;
    private ExecutorService executor;

    public ApiServer() {
        register(new AccountArea(accounts));
        register(new HomeArea(adverts));
        register(new AppArea(releases));
        register(new MeetArea(meets));
        register(files);
        register(new MailConfigArea(mailConfigs));
        register(startPage);
        register(logUploads);
        register(new ContactsArea(accounts));
        register(new DiscoverArea(discover, shop));
        register(windowLinks);
        register(new StorageArea(files));
        register(themes);
        register(ads);
        register(trials);
    }

    public void register(Area area) {
        area.register(this);
    }

    /** The route registered for a path so far, or null. */
    public Route routeAt(String path) {
        return routes.get(path);
    }

    /**
     * A path anyone may call.
     */
    public void route(String path, Route route) {
        routes.put(path, route);
        secure.remove(path);
    }

    /**
     * A path that needs a valid token; the route finds the caller in request.account().
     */
    public void secureRoute(String path, Route route) {
        routes.put(path, route);
        secure.put(path, Boolean.TRUE);
    }

    public AccountState accounts() {
        return accounts;
    }

    public AdvertState adverts() {
        return adverts;
    }

    public AppReleaseState releases() {
        return releases;
    }

    public MeetState meets() {
        return meets;
    }

    public FileArea files() {
        return files;
    }

    public MailConfigState mailConfigs() {
        return mailConfigs;
    }

    public StartPageArea startPage() {
        return startPage;
    }

    public LogUploadArea logUploads() {
        return logUploads;
    }

    public DiscoverState discover() {
        return discover;
    }

    public ShopState shop() {
        return shop;
    }

    public WindowLinkArea windowLinks() {
        return windowLinks;
    }

    public ThemeArea themes() {
        return themes;
    }

    public AdArea ads() {
        return ads;
    }

    public TrialArea trials() {
        return trials;
    }

    /**
     * The paths called so far, in order (also the unknown ones).
     */
    public List<String> handledPaths() {
        synchronized (handledPaths) {
            return new ArrayList<String>(handledPaths);
        }
    }

    /**
     * Starts listening on 127.0.0.1:port (0 picks a free port) and returns the port.
     */
    public synchronized int start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        httpServer.start();
        return httpServer.getAddress().getPort();
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized int getPort() {
        return httpServer.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:port", the value for the hiibook.server property.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        ApiRequest request = new ApiRequest(exchange);
        handledPaths.add(request.path());
        Route route = routes.get(request.path());
        Object body;
        try {
            // The token is checked before the path is looked up.
            if (secure.containsKey(request.path()) || request.path().startsWith(SECRET_PREFIX)) {
                request.account = authorise(request.token());
            }
            if (route == null) {
                send(exchange, 404, envelope(404, "no such path: " + request.path(), null));
                return;
            }
            body = route.handle(request);
        } catch (ApiException e) {
            send(exchange, 200, envelope(e.getCode(), e.getMessage(), null));
            return;
        } catch (RuntimeException e) {
            send(exchange, 500, envelope(500, String.valueOf(e), null));
            return;
        }
        if (body instanceof RawReply) {
            RawReply raw = (RawReply) body;
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
            writeBytes(exchange, raw.status, raw.bytes);
            return;
        }
        send(exchange, 200, envelope(CODE_OK, "success", body));
    }

    private Account authorise(String token) throws ApiException {
        Account account = accounts.accountForToken(token);
        if (account == null) {
            throw new ApiException(CODE_LOGIN_EXPIRED, "用户登录账户已过期");
        }
        if (account.isDisabled()) {
            throw new ApiException(CODE_ACCOUNT_DISABLED, "用户账户被禁用");
        }
        return account;
    }

    private String envelope(int code, String message, Object body) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (body != null) {
            json.add("body", gson.toJsonTree(body));
        }
        return gson.toJson(json);
    }

    private void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        writeBytes(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeBytes(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Runs the server until the process ends: {@code java standin.server.ApiServer [port]}.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ApiServer server = new ApiServer();
        server.start(port);
        System.out.println("API stand-in listening on " + server.baseUrl());
    }
}
