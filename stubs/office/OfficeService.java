/*
 * Stand-in for the office's web service (mobilebarcodeexchange.asp), which can't be had here.
 * It answers the app's GET requests (logon, pswd, action, id, bc, calid, tardy) with the JSON
 * that the screens parse, from the records of office-data.txt beside it, and keeps what the
 * requests change (check-ins, closed events, loans and returns) while it runs.
 * Start: java -cp target/classes office.OfficeService [port], then point Web.urlstring at url().
 */
package office;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OfficeService {

    static final String WRONG_LOGIN = "Either the school code or the password was incorrect.";

    static class Account {
        String[] record;
        Map<String, String> students = new HashMap<String, String>();
        Map<String, Item> items = new HashMap<String, Item>();
        Map<String, Event> events = new LinkedHashMap<String, Event>();
    }

    static class Item {
        String kind, category, descrip, itemno, brand, lentTo;
    }

    static class Event {
        String calid, ename, edate, statusURL;
        boolean closed;
        Map<String, Boolean> tardyByStudent = new HashMap<String, Boolean>();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final HttpServer server;

    private OfficeService(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Listens on 127.0.0.1 at the port, or at any free one for 0. */
    public static OfficeService start(int port) throws IOException {
        return new OfficeService(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for Web.urlstring. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/service/mobilestudio/mobilebarcodeexchange.asp?";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OfficeService office = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Office web service stand-in at " + office.url());
    }

    private void load() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                OfficeService.class.getResourceAsStream("office-data.txt"), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null;) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("account")) {
                Account account = new Account();
                account.record = f;
                accounts.put(f[1], account);
                continue;
            }
            Account account = accounts.get(f[1]);
            if (f[0].equals("student")) {
                account.students.put(f[2], f[3]);
            } else if (f[0].equals("event")) {
                Event event = new Event();
                event.calid = f[2];
                event.ename = f[3];
                event.edate = f[4];
                event.statusURL = f[5];
                account.events.put(event.calid, event);
            } else {
                Item item = new Item();
                item.kind = f[0];
                item.category = f[3];
                item.descrip = f[4];
                item.itemno = f[5];
                item.brand = f[6];
                item.lentTo = f[7].isEmpty() ? null : f[7];
                account.items.put(f[2], item);
            }
        }
        reader.close();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(Map<String, String> q) {
        Account account = accounts.get(param(q, "logon"));
        if (account == null || !account.record[2].equals(param(q, "pswd"))) {
            return reply("error", WRONG_LOGIN, null, null);
        }
        String action = param(q, "action");
        String id = param(q, "id");
        String bc = param(q, "bc");
        switch (action) {
        case "[action]":
            String[] r = account.record;
            return reply("success", "Login Successful", "session", fields("hasinv", r[3],
                    "hasunif", r[4], "hasatt", r[5], "school", r[6], "tz", r[7], "teacher", r[8]));
        case "getevents":
            return events(account);
        case "markatt":
            return markAttendance(account, account.events.get(param(q, "calid")), id,
                    "Y".equals(q.get("tardy")));
        case "closeatt":
            Event event = account.events.get(param(q, "calid"));
            if (event == null || event.closed) {
                return reply("error", "Event Not Found", null, null);
            }
            event.closed = true;
            return reply("success", "Attendance Closed for " + event.ename, null, null);
        case "getstu":
            String name = account.students.get(id);
            if (name == null) {
                return reply("error", "Student Not Found", null, null);
            }
            return reply("success", "Student Found", "student", fields("name", name, "id", id));
        case "invcheckout":
            return checkout(account, "equipment", id, bc);
        case "unifcheckout":
            return checkout(account, "uniform", id, bc);
        case "invreturn":
            return giveBack(account, "equipment", bc);
        case "unifreturn":
            return giveBack(account, "uniform", bc);
        default:
            return reply("error", "Unknown action " + action, null, null);
        }
    }

    private String events(Account account) {
        List<String> open = new ArrayList<String>();
        for (Event event : account.events.values()) {
            if (event.closed) {
                continue;
            }
            open.add(event.statusURL.isEmpty()
                    ? fields("calid", event.calid, "ename", event.ename, "edate", event.edate)
                    : fields("calid", event.calid, "ename", event.ename, "edate", event.edate,
                            "statusURL", event.statusURL));
        }
        if (open.isEmpty()) {
            return reply("success", "No open attendance events", null, null);
        }
        return reply("success", "events found", "attevents", "[" + String.join(",", open) + "]");
    }

    private String markAttendance(Account account, Event event, String studentId, boolean tardy) {
        if (event == null || event.closed) {
            return reply("error", "Event Not Found", null, null);
        }
        String name = account.students.get(studentId);
        if (name == null) {
            return reply("error", "Student Not Found", null, null);
        }
        String student = fields("name", name, "id", studentId);
        if (event.tardyByStudent.containsKey(studentId)) {
            return reply("error", "Already Checked In.", "student", student);
        }
        event.tardyByStudent.put(studentId, tardy);
        return reply("success", tardy ? "Checked In - Tardy" : "Checked In", "student", student);
    }

    private String checkout(Account account, String kind, String studentId, String barcode) {
        String label = kind.equals("equipment") ? "Equipment" : "Uniform";
        String name = account.students.get(studentId);
        if (name == null) {
            return reply("error", "Student Not Found", null, null);
        }
        Item item = account.items.get(barcode);
        if (item == null || !item.kind.equals(kind)) {
            return reply("error", label + " Not Found", null, null);
        }
        if (item.lentTo != null) {
            return reply("error", label + " Already Checked Out To "
                    + account.students.get(item.lentTo), null, null);
        }
        item.lentTo = studentId;
        return reply("success", item.descrip + " Checked Out To " + name, null, null);
    }

    private String giveBack(Account account, String kind, String barcode) {
        boolean equipment = kind.equals("equipment");
        String label = equipment ? "Equipment" : "Uniform";
        Item item = account.items.get(barcode);
        if (item == null || !item.kind.equals(kind)) {
            return reply("error", label + " Not Found", null, null);
        }
        if (item.lentTo == null) {
            return reply("error", label + " Not Checked Out", null, null);
        }
        String name = account.students.get(item.lentTo);
        item.lentTo = null;
        // The equipment screens look for "Returned" and "From", the uniform screens for
        // "returned" and "from".
        String message = equipment ? "Equipment Returned From " + name : "Uniform returned from " + name;
        return reply("success", message, "item", fields("category", item.category,
                "descrip", item.descrip, "itemno", item.itemno, "brand", item.brand));
    }

    private static String param(Map<String, String> q, String key) {
        String value = q.get(key);
        return value == null ? "" : value;
    }

    private static String reply(String result, String message, String key, String value) {
        String json = "{\"result\":" + quote(result) + ",\"message\":" + quote(message);
        if (key != null) {
            json += ",\"" + key + "\":" + value;
        }
        return json + "}";
    }

    /** A JSON object of string values from key, value pairs. */
    private static String fields(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

}
