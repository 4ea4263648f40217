package dalnerix.dalnerix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on a free loopback
 * port. "tennis_key" answers its key, AES-encrypted and hex-encoded as the app expects; "page"
 * answers a section page computed from the request: the section's name for curr_type, the panel
 * colour for panel_style, the current time shifted by time_zone, and a modal that tells the app
 * through its JavaScript interface when it opens, with the hide_modal() that closes it.
 */
public final class AppServerStandIn {
    private static final String[] SECTIONS = {"0", "Live matches", "1", "Finished matches today",
            "2", "Finished matches yesterday", "3", "Schedule today", "4", "Schedule tomorrow",
            "5", "Draws", "6", "Video highlights", "8", "Compare ATP players", "9", "Compare WTA players",
            "10", "ATP players", "11", "WTA players", "12", "ATP ranking", "13", "WTA ranking",
            "Rank_ATP_Race", "ATP race", "Rank_ATP_Double", "ATP doubles ranking",
            "Rank_WTA_Race", "WTA race", "Rank_WTA_Double", "WTA doubles ranking", "20", "Bets",
            "21", "Bets log", "22", "Active bets", "23", "Bets score", "24", "Live log",
            "25", "Calendar", "Manage_Alarm", "Manage alarms", "AboutApp", "About the app",
            "Privacy", "Privacy"};
    private static final Map<String, String> PANELS = Map.of("R1", "#EF9A9A", "R2", "#90CAF9",
            "R3", "#A5D6A7", "R4", "#FFE082", "R5", "#CE93D8", "R6", "#B0BEC5");

    private final HttpServer server;

    public AppServerStandIn(String key) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tennis_key", exchange -> {
            try {
                answer(exchange, MCrypt.bytesToHex(new MCrypt().encrypt(key)));
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.createContext("/page", exchange -> answer(exchange, page(query(exchange))));
        server.start();
    }

    /** The address to give the app's server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static String sectionName(String currType) {
        for (int i = 0; i < SECTIONS.length; i += 2) {
            if (SECTIONS[i].equals(currType)) {
                return SECTIONS[i + 1];
            }
        }
        return "Unknown section";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String page(Map<String, String> query) {
        int offset = Integer.parseInt(query.getOrDefault("time_zone", "0"));
        String time = ZonedDateTime.now(ZoneOffset.ofHours(offset)).format(DateTimeFormatter.ofPattern("HH:mm"));
        return "<html><head><script>"
                + "function show_modal(){document.getElementById('modal').style.display='block';Android.modal_open();}"
                + "function hide_modal(){document.getElementById('modal').style.display='none';}"
                + "</script></head><body style=\"background:" + PANELS.getOrDefault(query.get("panel_style"), "#FFFFFF") + "\">"
                + "<h1>" + sectionName(query.get("curr_type")) + "</h1><p>Updated " + time + " (UTC" + (offset < 0 ? "" : "+") + offset + ")</p>"
                + "<button onclick=\"show_modal()\">Details</button>"
                + "<div id=\"modal\" style=\"display:none\">Match details</div></body></html>";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
