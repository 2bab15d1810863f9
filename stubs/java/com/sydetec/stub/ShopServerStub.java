/*
 * Stand-in for the shop's server (https://shop.example/svcs/generic/request) and its image host
 * (http://images.example/uploads/<imageFileName>), which can't be had here. The tests and the start
 * command run it in their own JVM on 127.0.0.1, ports 443 and 80; stubs/hosts points both names at
 * it. It keeps organisations, sessions, addresses and orders in memory and reads the catalogue and
 * the product images from stubs/resources/shop.
 */
package com.sydetec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sydetec.model.AppResponseCode;
import com.sydetec.model.AppUrlCode;
import com.sydetec.model.SydeTecAddress;
import com.sydetec.model.SydeTecOrder;
import com.sydetec.model.SydeTecOrderItem;
import com.sydetec.model.SydeTecProduct;
import com.sydetec.model.SydeTecSession;
import com.sydetec.model.SydeTecUom;
import com.sydetec.model.SydeTecUser;
import com.sydetec.utils.GsonSingleton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's JSON requests by their appUrlCode, and serves product images from the
 * classpath under /shop/uploads as PNG, with 404 for a missing name or one containing a slash.
 * USER_REG, LOGIN and FORGOT_PWD need no session; any other code needs a session id that login put
 * in sessions and whose validTill is still ahead, or it gets SESSION_EXPIRED. Each answer is a
 * pair of response code name and payload JSON, with empty text for no payload, wrapped into the
 * response object. Request handling, register and expireSessions all lock this one object, and
 * organisations, addresses and orders draw their ids from the same nextId counter. start must run
 * before stop.
 */
public final class ShopServerStub {

    private static final long SESSION_MILLIS = 8 * 60 * 60 * 1000L;

    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final Gson gson = GsonSingleton.getInstance().getGsonBuilder();
    private final List<SydeTecProduct> catalogue = readCatalogue();
    private final Map<String, SydeTecUser> organisations = new HashMap<>();
    private final Map<String, SydeTecSession> sessions = new HashMap<>();
    private final Map<Long, SydeTecAddress> addresses = new LinkedHashMap<>();
    private final List<SydeTecOrder> orders = new ArrayList<>();
    private long nextId = 1;
    private HttpsServer shopServer;
    private HttpServer imageServer;

    /**
     * Starts both hosts, with the self-signed certificate of the keystore named by the system
     * property stub.keystore.
     */
    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        shopServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        shopServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        shopServer.createContext("/svcs/generic/request", this::handleRequest);
        shopServer.start();
        imageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        imageServer.createContext("/uploads/", this::handleImage);
        imageServer.start();
    }

    public void stop() {
        shopServer.stop(0);
        imageServer.stop(0);
    }

    /**
     * Ends every session now, as when they run past validTill.
     */
    public synchronized void expireSessions() {
        for (SydeTecSession session : sessions.values()) {
            session.setValidTill(new Date(System.currentTimeMillis() - 1));
        }
    }

    /**
     * Registers an organisation; false when its email is taken.
     */
    public synchronized boolean register(SydeTecUser user) {
        if (organisations.containsKey(user.getOrgEmailId())) {
            return false;
        }
        user.setOrgId(nextId++);
        organisations.put(user.getOrgEmailId(), user);
        return true;
    }

    private void handleRequest(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        SydeTecSession session = request.has("session") ? gson.fromJson(request.get("session"), SydeTecSession.class) : null;
        String data = request.has("dataAsJson") ? request.get("dataAsJson").getAsString() : null;
        String[] answer;
        synchronized (this) {
            answer = answer(AppUrlCode.valueOf(request.get("appUrlCode").getAsString()), data, session);
        }
        JsonObject response = new JsonObject();
        response.addProperty("appResponseCode", answer[0]);
        response.addProperty("dataAsJson", answer[1]);
        send(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String[] answer(AppUrlCode urlCode, String data, SydeTecSession session) {
        switch (urlCode) {
            case USER_REG:
                return register(gson.fromJson(data, SydeTecUser.class)) ? success(null)
                        : failure(AppResponseCode.USER_WITH_EMAIL_ALREADY_EXISTS);
            case LOGIN:
                return login(gson.fromJson(data, SydeTecUser.class));
            case FORGOT_PWD:
                return organisations.containsKey(gson.fromJson(data, SydeTecUser.class).getOrgEmailId())
                        ? success(null) : failure(AppResponseCode.EMAIL_ID_DOES_NOT_EXISTS);
            default:
        }
        SydeTecSession known = session == null ? null : sessions.get(session.getSessionId());
        if (known == null || !known.getValidTill().after(new Date())) {
            return failure(AppResponseCode.SESSION_EXPIRED);
        }
        SydeTecUser organisation = organisations.get(known.getUser().getOrgEmailId());
        switch (urlCode) {
            case GET_USER_DETAILS:
                return success(organisation);
            case UPDATE_USER_DETAILS: {
                SydeTecUser update = gson.fromJson(data, SydeTecUser.class);
                organisation.setOrgName(update.getOrgName());
                organisation.setPrimaryContactPerson(update.getPrimaryContactPerson());
                organisation.setPrimaryContactNo(update.getPrimaryContactNo());
                return success(null);
            }
            case CHANGE_PASSWORD: {
                SydeTecUser change = gson.fromJson(data, SydeTecUser.class);
                if (!organisation.getPassword().equals(change.getOldPassword())) {
                    return failure(AppResponseCode.AUTHENTICATION_FAILED);
                }
                organisation.setPassword(change.getPassword());
                return success(null);
            }
            case CREATE_ADDRESS: {
                SydeTecAddress address = gson.fromJson(data, SydeTecAddress.class);
                address.setAddressId(nextId++);
                return saveAddress(organisation, address) ? success(address) : failure(AppResponseCode.FAILURE);
            }
            case UPDATE_ADDRESS:
                return saveAddress(organisation, gson.fromJson(data, SydeTecAddress.class))
                        ? success(null) : failure(AppResponseCode.FAILURE);
            case DELETE_ADDRESS: {
                SydeTecAddress stored = addresses.get(gson.fromJson(data, SydeTecAddress.class).getAddressId());
                if (stored == null || stored.getOrgId() != organisation.getOrgId()) {
                    return failure(AppResponseCode.FAILURE);
                }
                addresses.remove(stored.getAddressId());
                return success(null);
            }
            case GET_USER_ADDRESS_LIST: {
                List<SydeTecAddress> list = new ArrayList<>();
                for (SydeTecAddress address : addresses.values()) {
                    if (address.getOrgId() == organisation.getOrgId()) {
                        list.add(address);
                    }
                }
                return success(list);
            }
            case GET_PRODUCT_LIST:
                return success(catalogue);
            case CREATE_ORDER:
                return createOrder(organisation, gson.fromJson(data, SydeTecOrder.class));
            case GET_LAST_ORDER:
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).getBillToId() == organisation.getOrgId()) {
                        return success(orders.get(i));
                    }
                }
                return failure(AppResponseCode.FAILURE);
            default:
                return failure(AppResponseCode.FAILURE);
        }
    }

    private String[] login(SydeTecUser login) {
        SydeTecUser organisation = organisations.get(login.getOrgEmailId());
        if (organisation == null || organisation.getPassword() == null || organisation.getPassword().isEmpty()
                || !organisation.getPassword().equals(login.getPassword())) {
            return failure(AppResponseCode.AUTHENTICATION_FAILED);
        }
        SydeTecUser user = new SydeTecUser();
        user.setOrgId(organisation.getOrgId());
        user.setOrgEmailId(organisation.getOrgEmailId());
        SydeTecSession session = new SydeTecSession();
        session.setSessionId(UUID.randomUUID().toString());
        session.setUser(user);
        session.setCreatedAt(new Date());
        session.setValidTill(new Date(session.getCreatedAt().getTime() + SESSION_MILLIS));
        sessions.put(session.getSessionId(), session);
        return success(session);
    }

    /**
     * Stores a new or changed address of the organisation; a default one clears the others'.
     */
    private boolean saveAddress(SydeTecUser organisation, SydeTecAddress address) {
        SydeTecAddress stored = addresses.get(address.getAddressId());
        if (stored != null && stored.getOrgId() != organisation.getOrgId()) {
            return false;
        }
        address.setOrgId(organisation.getOrgId());
        if (address.getIsDefaultAddress()) {
            for (SydeTecAddress other : addresses.values()) {
                if (other.getOrgId() == organisation.getOrgId()) {
                    other.setIsDefaultAddress(false);
                }
            }
        }
        addresses.put(address.getAddressId(), address);
        return true;
    }

    /**
     * Prices the lines from the catalogue, numbers and dates the order and keeps it.
     */
    private String[] createOrder(SydeTecUser organisation, SydeTecOrder order) {
        if (order.getItems() == null || order.getItems().isEmpty() || order.getDeliverToAddressLine1() == null) {
            return failure(AppResponseCode.FAILURE);
        }
        double orderTotal = 0;
        for (SydeTecOrderItem item : order.getItems()) {
            SydeTecProduct product = null;
            for (SydeTecProduct candidate : catalogue) {
                if (candidate.getProductId() == item.getProductId() && candidate.getIsActive()) {
                    product = candidate;
                }
            }
            if (product == null || item.getQuantity() <= 0) {
                return failure(AppResponseCode.FAILURE);
            }
            item.setItemPrice(product.getProductPrice());
            item.setTotalAmount(item.getQuantity() * product.getProductPrice() - item.getDiscountAmount());
            orderTotal += item.getTotalAmount();
        }
        order.setOrderId(String.format("SO-%05d", nextId++));
        order.setOrderDate(new Date());
        order.setOrderStatus("PLACED");
        order.setBillToId(organisation.getOrgId());
        order.setOrderTotal(orderTotal - order.getDiscountAmount());
        orders.add(order);
        return success(order);
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/uploads/".length());
        InputStream image = name.contains("/") ? null : ShopServerStub.class.getResourceAsStream("/shop/uploads/" + name);
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try (InputStream in = image) {
            send(exchange, 200, "image/png", readAll(in));
        }
    }

    private String[] success(Object payload) {
        return new String[]{AppResponseCode.SUCCESS.name(), payload == null ? "" : gson.toJson(payload)};
    }

    private static String[] failure(AppResponseCode code) {
        return new String[]{code.name(), ""};
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static List<SydeTecProduct> readCatalogue() {
        List<SydeTecProduct> products = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ShopServerStub.class.getResourceAsStream("/shop/products.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] field = line.split("\\|");
                SydeTecProduct product = new SydeTecProduct();
                product.setProductId(Long.parseLong(field[0]));
                product.setProductName(field[1]);
                product.setProductPrice(Double.parseDouble(field[2]));
                SydeTecUom uom = new SydeTecUom();
                uom.setUomId(Long.parseLong(field[3]));
                uom.setUomDesc(field[4]);
                uom.setFractionAllowed(Boolean.parseBoolean(field[5]));
                product.setDefaultUom(uom);
                product.setIsActive(Boolean.parseBoolean(field[6]));
                product.setImageFileName(field[7]);
                products.add(product);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return products;
    }
}
