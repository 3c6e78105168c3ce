/*
 * Stand-in of the app's back end server, which can't be had here. It answers the paths and
 * parameters of ApiService with {code, msg, data} and keeps its records in memory; shops, goods
 * and borrow records come from stubs/backend/data.json. The SMS of getcode is printed on the
 * console. Payment is billing and is not done: orders stay unpaid.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private final JsonObject catalogue;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> usersById = new HashMap<>();
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    private BackendServer() throws IOException {
        catalogue = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8), JsonObject.class);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("back end stand-in on http://localhost:" + (args.length > 0 ? args[0] : "8090") + "/");
    }

    /** Starts the stand-in on localhost; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            String call = exchange.getRequestURI().getPath().substring(1);
            JsonElement data = answer(call, params(exchange));
            reply.addProperty("code", 200);
            if (data instanceof JsonPrimitive) {
                reply.addProperty("msg", data.getAsString());
            } else {
                reply.addProperty("msg", "ok");
                reply.add("data", data);
            }
        } catch (RuntimeException e) {
            reply.addProperty("code", 400);
            reply.addProperty("msg", e.getMessage());
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's fields; a signed request's data fields are checked and added. */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if (params.containsKey("data")) {
            TreeMap<String, String> data = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : new Gson().fromJson(params.get("data"), JsonObject.class).entrySet()) {
                data.put(e.getKey(), e.getValue().getAsString());
            }
            StringBuilder signed = new StringBuilder();
            data.forEach((k, v) -> signed.append(signed.length() > 0 ? "&" : "").append(k).append('=').append(v));
            if (!md5(signed.toString()).equals(params.get("signature"))) {
                throw new IllegalArgumentException("bad signature");
            }
            params.putAll(data);
        }
        return params;
    }

    private static void readMultipart(String body, String boundary, Map<String, String> params) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (filename.find()) {
                params.put("file:" + filename.group(1), String.valueOf(content.length()));
            } else if (name.find()) {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private JsonElement answer(String call, Map<String, String> p) {
        JsonObject user = p.containsKey("token") ? find(usersByToken, p.get("token"), "unknown token")
                : p.containsKey("userId") ? find(usersById, p.get("userId"), "unknown user") : null;
        switch (call) {
            case "getcode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("mobile"), code);
                System.out.println("SMS to " + p.get("mobile") + ": your code is " + code);
                return text("code sent");
            }
            case "register": {
                if (!p.get("code").equals(codes.get(p.get("username")))) {
                    throw new IllegalArgumentException("wrong code");
                }
                if (users.containsKey(p.get("PlateID") + "/" + p.get("username"))) {
                    throw new IllegalArgumentException("name taken");
                }
                codes.remove(p.get("username"));
                JsonObject account = new JsonObject();
                account.addProperty("userId", String.valueOf(++lastId));
                account.addProperty("username", p.get("username"));
                account.addProperty("password", p.get("password"));
                account.addProperty("address", "");
                account.add("banks", new JsonArray());
                account.add("orders", new JsonArray());
                users.put(p.get("PlateID") + "/" + p.get("username"), account);
                usersById.put(String.valueOf(lastId), account);
                return text("registered");
            }
            case "login": {
                JsonObject account = users.get(p.get("PlateID") + "/" + p.get("username"));
                if (account == null || !account.get("password").getAsString().equals(p.get("password"))) {
                    throw new IllegalArgumentException("wrong name or password");
                }
                String token = UUID.randomUUID().toString();
                usersByToken.put(token, account);
                JsonObject signedIn = fields(account, "userId");
                signedIn.addProperty("token", token);
                return signedIn;
            }
            case "setAdress":
                user.addProperty("address", p.get("address"));
                return text("address saved");
            case "showUserInfo":
                return fields(user, "userId", "username", "address");
            case "showMagasinList":
                return select(catalogue.getAsJsonArray("shops"), "PlateID", p.get("PlateID"));
            case "showMarchandiseList":
                return select(catalogue.getAsJsonArray("goods"), "MagID", p.get("MagID"));
            case "acheter": {
                JsonObject goods = first(catalogue.getAsJsonArray("goods"), "marid", p.get("marid"), "unknown goods");
                JsonObject order = new JsonObject();
                order.addProperty("OrderID", "O" + (++lastId));
                order.add("marid", goods.get("marid"));
                order.add("amount", goods.get("price"));
                order.addProperty("status", "unpaid");
                user.getAsJsonArray("orders").add(order);
                orders.put(order.get("OrderID").getAsString(), order);
                return fields(order, "OrderID", "amount", "status");
            }
            case "payer":
                return fields(find(orders, p.get("OrderID"), "unknown order"), "OrderID", "amount", "status");
            case "showOrderList":
                return user.get("orders");
            case "getBorrowDetail":
                for (JsonElement borrow : catalogue.getAsJsonArray("borrows")) {
                    if (p.entrySet().stream().allMatch(e -> borrow.getAsJsonObject().has(e.getKey())
                            && borrow.getAsJsonObject().get(e.getKey()).getAsString().equals(e.getValue()))) {
                        return borrow;
                    }
                }
                throw new IllegalArgumentException("unknown borrow");
            case "checkBankNo": {
                JsonObject result = new JsonObject();
                result.addProperty("bankno", p.get("bankno"));
                result.addProperty("valid", luhn(p.get("bankno")));
                return result;
            }
            case "submitBank": {
                if (!luhn(p.get("bankno"))) {
                    throw new IllegalArgumentException("invalid card number");
                }
                // With an Id the existing card takes the new number; else a card is added.
                JsonObject bank;
                if (p.containsKey("Id")) {
                    bank = bank(user, "id", p.get("Id"));
                } else {
                    bank = new JsonObject();
                    bank.addProperty("id", ++lastId);
                    user.getAsJsonArray("banks").add(bank);
                }
                bank.addProperty("bankno", p.get("bankno"));
                bank.addProperty("signed", false);
                return text(p.containsKey("Id") ? "card changed" : "card added");
            }
            case "getMyBank":
                return user.get("banks");
            case "delBank":
                user.getAsJsonArray("banks").remove(bank(user, "id", p.get("id")));
                return text("card removed");
            case "getBankData": {
                JsonObject bankData = fields(bank(user, "bankno", p.get("bankno")), "bankno");
                bankData.add("user_id", user.get("userId"));
                user.add("binding", bankData.get("bankno"));
                return bankData;
            }
            case "signBank":
                if (!user.get("userId").getAsString().equals(p.get("user_id")) || p.get("result_sign") == null
                        || p.get("result_sign").isEmpty() || !user.has("binding")) {
                    throw new IllegalArgumentException("binding refused");
                }
                bank(user, "bankno", user.remove("binding").getAsString()).addProperty("signed", true);
                return text("card bound");
            case "submitCert": {
                JsonObject cert = new JsonObject();
                cert.addProperty("certno", p.get("certno"));
                cert.addProperty("realname", p.get("realname"));
                JsonObject files = new JsonObject();
                p.forEach((k, v) -> {
                    if (k.startsWith("file:")) {
                        files.addProperty(k.substring(5), Long.parseLong(v));
                    }
                });
                cert.add("files", files);
                user.add("cert", cert);
                return cert;
            }
            case "getUserCert":
                if (!user.has("cert")) {
                    throw new IllegalArgumentException("no certification");
                }
                return user.get("cert");
            default:
                throw new IllegalArgumentException("unknown call " + call);
        }
    }

    private static JsonObject find(Map<String, JsonObject> map, String key, String refusal) {
        if (key == null || !map.containsKey(key)) {
            throw new IllegalArgumentException(refusal);
        }
        return map.get(key);
    }

    private static JsonObject bank(JsonObject user, String key, String value) {
        return first(user.getAsJsonArray("banks"), key, value, "unknown card");
    }

    private static JsonObject first(JsonArray rows, String key, String value, String refusal) {
        JsonArray found = select(rows, key, value);
        if (found.size() == 0) {
            throw new IllegalArgumentException(refusal);
        }
        return found.get(0).getAsJsonObject();
    }

    private static JsonArray select(JsonArray rows, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static JsonObject fields(JsonObject from, String... names) {
        JsonObject copy = new JsonObject();
        for (String name : names) {
            copy.add(name, from.get(name));
        }
        return copy;
    }

    private static JsonElement text(String message) {
        return new JsonPrimitive(message);
    }

    private static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
