// Stand-in for the transport server, which can't be had here: answers the driver app's calls from
// the orders in orders.txt beside this file, loaded at start and kept in memory.
// Run from the project folder with the JDK alone:
//   java stubs/server/TransportServer.java [port, 8080 by default] [data file, stubs/server/orders.txt]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransportServer {

    static class Order {
        String barcode, orderType, shipTo, shipFrom, agency, post, status, statusText, driver, terminalCode;
        int routeOrd;
    }

    static String version;
    static final Map<String, String> drivers = new LinkedHashMap<>();          // token -> name
    static final Map<String, Map<String, String>> kept = new LinkedHashMap<>(); // token -> tracker and FCM data
    static final Map<String, String> terminals = new LinkedHashMap<>();        // code -> name
    static final Map<String, Order> orders = new LinkedHashMap<>();            // barcode -> order

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/server/orders.txt"))) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "version" -> version = f[1];
                case "driver" -> drivers.put(f[1], f[2]);
                case "terminal" -> terminals.put(f[1], f[2]);
                case "order" -> {
                    Order o = new Order();
                    o.barcode = f[1]; o.orderType = f[2]; o.shipTo = f[3]; o.shipFrom = f[4]; o.agency = f[5];
                    o.post = f[6]; o.routeOrd = Integer.parseInt(f[7]); o.status = f[8]; o.statusText = f[9];
                    o.driver = f[10].isEmpty() ? null : f[10];
                    orders.put(o.barcode, o);
                }
                default -> { }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", TransportServer::page);
        server.createContext("/download/android/version.txt", ex -> send(ex, 200, "text/plain", version));
        server.createContext("/api/driver/", TransportServer::driverCall);
        server.start();
        System.out.println("Transport server on http://localhost:" + port + "/ with " + orders.size() + " orders");
    }

    /** The web page: for each driver, links that open the app's scanner in each scan mode. */
    static void page(HttpExchange ex) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>TMS</title></head><body>");
        drivers.forEach((token, name) -> {
            html.append("<h3>").append(name).append("</h3>").append(link(token, "", "", "배송출발 / 배차 가져오기"))
                    .append(link(token, "TrunkLoad", "", "POST상차"));
            terminals.forEach((code, terminal) -> html.append(link(token, "TerminalIn", code, terminal + " 센터입고"))
                    .append(link(token, "TerminalFinalIn", code, terminal + " 센터출고")));
        });
        send(ex, 200, "text/html", html.append("</body></html>").toString());
    }

    static String link(String token, String scanType, String terminalCode, String text) {
        return "<p><a href=\"javascript:Android.openScanner('" + token + "','" + scanType + "','" + terminalCode
                + "')\">" + text + "</a></p>";
    }

    static void driverCall(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String call = path.substring("/api/driver/".length());
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String token = ex.getRequestHeaders().getFirst("X-AUTH-TOKEN");
        if (!drivers.containsKey(token)) {
            error(ex, 401, "Unauthorized", "등록되지 않은 기사입니다.", path);
            return;
        }
        if (call.equals("tracker") || call.equals("registerFcmToken")) {
            Map<String, String> driverData = kept.computeIfAbsent(token, t -> new LinkedHashMap<>());
            driverData.putAll(form);
            StringBuilder json = new StringBuilder();
            driverData.forEach((k, v) -> json.append(json.length() == 0 ? "{" : ",").append(q(k)).append(':').append(q(v)));
            send(ex, 200, "application/json", json.append('}').toString());
            return;
        }
        Order o = orders.get(form.get("barcode"));
        if (o == null) {
            error(ex, 404, "Not Found", "운송장을 찾을 수 없습니다: " + form.get("barcode"), path);
            return;
        }
        switch (call) {
            case "getBarcodeInfo" -> { }
            case "barcode" -> step(o, o.orderType.equals("PICK_UP") ? "PICKUP_START" : "DLV_START",
                    o.orderType.equals("PICK_UP") ? "픽업출발" : "배송출발");
            case "changeDriver" -> {
                o.driver = token;
                step(o, "ASSIGNED", "배차완료");
            }
            case "dpTrunkLoad" -> step(o, "TRUNK_LOAD", "POST상차");
            case "terminalIn" -> {
                o.terminalCode = form.get("terminalCode");
                step(o, "TERMINAL_IN", "센터입고");
            }
            case "terminalFinalIn" -> step(o, "TERMINAL_OUT", "센터출고");
            default -> {
                error(ex, 404, "Not Found", "없는 요청입니다.", path);
                return;
            }
        }
        send(ex, 200, "application/json", "{\"tmsOrderId\":" + q(o.barcode) + ",\"orderType\":" + q(o.orderType)
                + ",\"shipTo\":" + address(o.shipTo) + ",\"shipFrom\":" + address(o.shipFrom)
                + ",\"logisAgencyName\":" + q(o.agency) + ",\"logisPostName\":" + q(o.post)
                + ",\"logisDriverName\":" + q(drivers.get(o.driver)) + ",\"routeOrd\":" + o.routeOrd
                + ",\"scanningDriver\":" + token.equals(o.driver)
                + ",\"status2\":" + q(o.status) + ",\"status2Text\":" + q(o.statusText) + "}");
    }

    static void step(Order o, String status, String statusText) {
        o.status = status;
        o.statusText = statusText;
    }

    static String address(String areas) {
        String[] a = areas.split(" ");
        return "{\"area1\":" + q(a[0]) + ",\"area2\":" + q(a[1]) + ",\"area3\":" + q(a[2]) + "}";
    }

    static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void error(HttpExchange ex, int status, String error, String message, String path) throws IOException {
        send(ex, status, "application/json", "{\"timestamp\":" + q(Instant.now().truncatedTo(ChronoUnit.MILLIS).toString())
                + ",\"status\":" + status + ",\"error\":" + q(error) + ",\"message\":" + q(message) + ",\"path\":" + q(path) + "}");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
