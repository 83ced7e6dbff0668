/*
 * Stand-in for the company's server (AppData.requestCommandsUrl and AppData.activeGlassUrl), which
 * cannot be had here: a small HTTP server on 127.0.0.1 that answers from a data file of companies.
 * getAllPassword: the JSON array of all passwords. activation (form field "password"): that company's
 * app array, or a JSON object with an error for an unknown password.
 * Start: mvn -q compile exec:java -Dexec.args="PORT [DATA_FILE]"
 */
package companyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyServer {
    public static final String DATA_FILE = "stubs/companyserver/companies.json";

    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/home/f/sys/company/getAllPassword", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONArray passwords = new JSONArray();
                JSONArray companies = readCompanies(dataFile);
                for (int i = 0; i < companies.length(); i++) {
                    passwords.put(companies.optJSONObject(i).optString("password"));
                }
                reply(exchange, passwords.toString());
            }
        });
        server.createContext("/home/f/sys/company/activation", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String password = formField(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8), "password");
                JSONArray companies = readCompanies(dataFile);
                for (int i = 0; i < companies.length(); i++) {
                    JSONObject company = companies.optJSONObject(i);
                    if (company.optString("password").equals(password)) {
                        reply(exchange, company.optJSONArray("apps").toString());
                        return;
                    }
                }
                reply(exchange, "{\"error\":\"unknown password\"}");
            }
        });
        server.start();
        return server;
    }

    private static JSONArray readCompanies(String dataFile) throws IOException {
        try {
            return new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage(), e);
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String dataFile = args.length > 1 ? args[1] : DATA_FILE;
        start(port, dataFile);
        System.out.println("company server stand-in on http://127.0.0.1:" + port + " (" + dataFile + ")");
    }
}
