// Stand-in for the REST server that RfidService calls, which cannot be had here: a small working
// server on localhost. Its state (accounts, stores, categories with products, cards, moves, gifts,
// QR bar orders, device tokens) is loaded from stubs/backend.json and changed by the calls; every
// answer is the RestBody envelope {success, response, error{code, message}}.
package com.calvirix.rfid.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** The data file; -Drfid.backend.data names another. */
    public static final Path DATA = Paths.get(System.getProperty("rfid.backend.data", "../stubs/backend.json"));

    /** Move type codes, as com.calvirix.rfid.entity.Move keeps them. */
    static final int TYPE_COLLECT = 0, TYPE_LOAD = 1, TYPE_ORDER = 2, TYPE_ORDER_GIFT = 3;

    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)");

    private final JsonObject mState;
    private final HttpServer mServer;

    /** A call the server refuses: answered as success false with this message. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private Backend(JsonObject state, int port) throws IOException {
        mState = state;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts on 127.0.0.1 at port, or a free one for 0. */
    public static Backend start(Path data, int port) throws IOException {
        return new Backend(new JsonParser().parse(Files.readString(data)).getAsJsonObject(), port);
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The live state, e.g. state().getAsJsonArray("cards"). */
    public JsonObject state() {
        return mState;
    }

    /** The card with this id. */
    public synchronized JsonObject card(int id) {
        return find("cards", "id", id);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Paths.get(args[0]) : DATA, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Backend stand-in at " + backend.url() + " (-Drfid.base_url=" + backend.url() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath().substring(1);

        JsonObject body = new JsonObject();
        int status = 200;
        synchronized (this) {
            try {
                body.add("response", call(path, params));
                body.addProperty("success", true);
                body.add("error", JsonNull.INSTANCE);
            } catch (Refused refused) {
                body.add("response", JsonNull.INSTANCE);
                body.addProperty("success", false);
                JsonObject error = new JsonObject();
                error.addProperty("code", 1);
                error.addProperty("message", refused.getMessage());
                body.add("error", error);
            } catch (UnsupportedOperationException unknown) {
                status = 404;
            }
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JsonElement call(String path, Map<String, String> p) throws Refused {
        JsonObject account = find("accounts", "access_token", p.get("access_token"));
        if (account == null) {
            throw new Refused("Sesion invalida, vuelva a ingresar");
        }
        JsonElement storeId = account.get("store_id");
        switch (path) {
            case "store/get-current": {
                JsonObject store = storeId.isJsonNull() ? null : find("stores", "id", storeId.getAsInt());
                if (store == null) {
                    throw new Refused("No tienes ninguna tienda asignada");
                }
                return store;
            }
            case "rfid/get-categories":
                return where("categories", "store_id", storeId);
            case "rfid/register-device": {
                JsonObject device = new JsonObject();
                device.addProperty("access_token", p.get("access_token"));
                device.addProperty("token", p.get("token"));
                mState.getAsJsonArray("devices").add(device);
                return new JsonPrimitive(true);
            }
            case "rfid/register-card": {
                if (find("cards", "code", p.get("code")) != null) {
                    throw new Refused("La tarjeta ya se encuentra registrada");
                }
                JsonObject card = new JsonObject();
                card.addProperty("id", next("cards", "id"));
                card.add("store_id", storeId);
                card.addProperty("user_id", 0);
                card.addProperty("num", next("cards", "num"));
                card.addProperty("title", "Tarjeta #" + card.get("num"));
                card.addProperty("amount", 0.0);
                card.addProperty("code", p.get("code"));
                mState.getAsJsonArray("cards").add(card);
                return card;
            }
            case "rfid/status-card":
                return card(p);
            case "rfid/load-money": {
                JsonObject card = card(p);
                double amount = Double.parseDouble(p.get("amount"));
                card.addProperty("amount", card.get("amount").getAsDouble() + amount);
                move(card, TYPE_LOAD, amount, p.get("date")).addProperty("type_two", p.get("type_two"));
                return card;
            }
            case "rfid/collect-money": {
                JsonObject card = card(p);
                double amount = Double.parseDouble(p.get("amount"));
                charge(card, amount);
                move(card, TYPE_COLLECT, amount, p.get("date"));
                return card;
            }
            case "rfid/send-order": {
                JsonObject card = card(p);
                double total = price(items(p));
                charge(card, total);
                move(card, TYPE_ORDER, total, now());
                return card;
            }
            case "rfid/send-order-gift": {
                JsonObject card = card(p);
                Map<Integer, Integer> items = items(p);
                for (Map.Entry<Integer, Integer> item : items.entrySet()) {
                    JsonObject gift = gift(card, item.getKey());
                    if (gift == null || gift.get("quantity").getAsInt() < item.getValue()) {
                        throw new Refused("La tarjeta no tiene esas cortesias");
                    }
                }
                for (Map.Entry<Integer, Integer> item : items.entrySet()) {
                    JsonObject gift = gift(card, item.getKey());
                    gift.addProperty("quantity", gift.get("quantity").getAsInt() - item.getValue());
                }
                move(card, TYPE_ORDER_GIFT, price(items), now());
                return card;
            }
            case "rfid/add-gift-with-app": {
                JsonObject card = card(p);
                Map<Integer, Integer> items = items(p);
                price(items);
                for (Map.Entry<Integer, Integer> item : items.entrySet()) {
                    JsonObject gift = gift(card, item.getKey());
                    if (gift == null) {
                        gift = new JsonObject();
                        gift.addProperty("id", next("gifts", "id"));
                        gift.add("account_id", card.get("id"));
                        gift.addProperty("product_id", item.getKey());
                        gift.addProperty("quantity", 0);
                        mState.getAsJsonArray("gifts").add(gift);
                    }
                    gift.addProperty("quantity", gift.get("quantity").getAsInt() + item.getValue());
                }
                return card;
            }
            case "rfid/get-gifts": {
                JsonArray gifts = new JsonArray();
                for (JsonElement e : where("gifts", "account_id", card(p).get("id"))) {
                    JsonObject gift = e.getAsJsonObject().deepCopy();
                    if (gift.get("quantity").getAsInt() > 0) {
                        gift.add("product", product(gift.get("product_id").getAsInt()));
                        gifts.add(gift);
                    }
                }
                return gifts;
            }
            case "rfid/last-moves-card": {
                JsonArray moves = where("moves", "account_id", card(p).get("id"));
                JsonArray newestFirst = new JsonArray();
                for (int i = moves.size() - 1; i >= 0; i--) {
                    newestFirst.add(moves.get(i));
                }
                return newestFirst;
            }
            case "pedidos-qr-bar": {
                JsonArray orders = new JsonArray();
                for (JsonElement order : where("qr_orders", "store_id", storeId)) {
                    orders.add(withDetails(order.getAsJsonObject()));
                }
                return orders;
            }
            case "scan-qr-bar":
                return withDetails(order(p));
            case "register-qr-item": {
                JsonObject detail = null;
                for (JsonElement e : order(p).getAsJsonArray("details")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(p.get("product_id"))) {
                        detail = e.getAsJsonObject();
                    }
                }
                if (detail == null) {
                    throw new Refused("El pedido no tiene ese producto");
                }
                boolean delivered = "1".equals(p.get("status"));
                detail.addProperty("status", delivered ? 1 : 0);
                detail.add("updated_at", delivered ? new JsonPrimitive(now()) : JsonNull.INSTANCE);
                return new JsonPrimitive(true);
            }
            case "pay-cash-qr-bar": {
                JsonObject order = order(p);
                if (order.get("status").getAsInt() != 0) {
                    throw new Refused("El pedido ya se encuentra pagado");
                }
                order.addProperty("status", 1);
                return new JsonPrimitive(true);
            }
            default:
                throw new UnsupportedOperationException(path);
        }
    }

    /** The card named by card_id: the app sends the id alone, or the whole card text "id;balance". */
    private JsonObject card(Map<String, String> p) throws Refused {
        Matcher number = LEADING_NUMBER.matcher(String.valueOf(p.get("card_id")));
        JsonObject card = number.find() ? find("cards", "id", Integer.parseInt(number.group(1))) : null;
        if (card == null) {
            throw new Refused("Tarjeta no encontrada");
        }
        return card;
    }

    private static void charge(JsonObject card, double amount) throws Refused {
        double balance = card.get("amount").getAsDouble();
        if (amount > balance) {
            throw new Refused("No posee suficiente saldo");
        }
        card.addProperty("amount", balance - amount);
    }

    private JsonObject move(JsonObject card, int type, double amount, String date) {
        JsonObject move = new JsonObject();
        move.addProperty("id", next("moves", "id"));
        move.add("account_id", card.get("id"));
        move.addProperty("amount", amount);
        move.addProperty("need_update", 0);
        move.addProperty("type", type);
        move.addProperty("user_id", 0);
        move.addProperty("created_at", date);
        move.addProperty("updated_at", date);
        mState.getAsJsonArray("moves").add(move);
        return move;
    }

    /** "id:quantity;id:quantity;" as RfidRest encodes an order. */
    private static Map<Integer, Integer> items(Map<String, String> p) throws Refused {
        Map<Integer, Integer> items = new LinkedHashMap<>();
        for (String item : String.valueOf(p.get("products")).split(";")) {
            String[] pair = item.split(":");
            if (pair.length != 2) {
                continue;
            }
            items.merge(Integer.parseInt(pair[0].trim()), Integer.parseInt(pair[1].trim()), Integer::sum);
        }
        if (items.isEmpty()) {
            throw new Refused("No se ha seleccionado ningun producto");
        }
        return items;
    }

    private double price(Map<Integer, Integer> items) throws Refused {
        double total = 0;
        for (Map.Entry<Integer, Integer> item : items.entrySet()) {
            JsonObject product = product(item.getKey());
            if (product == null) {
                throw new Refused("Producto no encontrado");
            }
            total += product.get("price").getAsDouble() * item.getValue();
        }
        return total;
    }

    private JsonObject product(int id) {
        for (JsonElement category : mState.getAsJsonArray("categories")) {
            for (JsonElement product : category.getAsJsonObject().getAsJsonArray("products")) {
                if (product.getAsJsonObject().get("id").getAsInt() == id) {
                    return product.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject gift(JsonObject card, int productId) {
        for (JsonElement gift : where("gifts", "account_id", card.get("id"))) {
            if (gift.getAsJsonObject().get("product_id").getAsInt() == productId) {
                return gift.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject order(Map<String, String> p) throws Refused {
        JsonObject order = find("qr_orders", "qrcode", p.get("code"));
        if (order == null) {
            throw new Refused("Pedido no encontrado");
        }
        return order;
    }

    /** The order with each item's product and the total priced from them. */
    private JsonObject withDetails(JsonObject order) {
        JsonObject copy = order.deepCopy();
        double total = 0;
        for (JsonElement e : copy.getAsJsonArray("details")) {
            JsonObject detail = e.getAsJsonObject();
            JsonObject product = product(detail.get("product_id").getAsInt());
            detail.add("product", product);
            total += product.get("price").getAsDouble() * detail.get("quantity").getAsInt();
        }
        copy.addProperty("total", total);
        return copy;
    }

    private JsonArray where(String table, String field, JsonElement value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : mState.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(field).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonObject find(String table, String field, Object value) {
        for (JsonElement row : mState.getAsJsonArray(table)) {
            JsonElement e = row.getAsJsonObject().get(field);
            if (e != null && !e.isJsonNull() && value != null
                    && (value instanceof Number ? e.getAsInt() == ((Number) value).intValue() : e.getAsString().equals(value))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private int next(String table, String field) {
        int max = 0;
        for (JsonElement row : mState.getAsJsonArray(table)) {
            max = Math.max(max, row.getAsJsonObject().get(field).getAsInt());
        }
        return max + 1;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
