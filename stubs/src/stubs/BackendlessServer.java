package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import weborb.message.Body;
import weborb.message.Header;
import weborb.message.Message;
import weborb.reader.*;
import weborb.types.IAdaptingType;
import weborb.util.io.Serializer;
import weborb.v3types.AckMessage;

/**
 * Stand-in for the Backendless server, on this machine. It answers the persistence calls that the
 * real SDK sends (AMF, POST <url>/<appId>/<key>/binary) from rows kept in memory, and serves
 * GET <url>/<appId>/<key>/files/<path> from a folder. A row is a map whose "___class" names its
 * type, so that the SDK reads it as the app's class.
 */
public class BackendlessServer {
    /**
     * Rows live only in memory and vanish with the server, unlike Backendless, which stores them.
     */
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final File files;
    private final HttpServer http;

    public BackendlessServer(int port, File files) throws IOException {
        this.files = files;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Map<String, Object>> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** Stores the row under its objectId, replacing the row stored there; a new row gets one. */
    public synchronized Map<String, Object> save(String table, Map<String, Object> row) {
        List<Map<String, Object>> rows = rows(table);
        row.put("___class", table);
        rows.removeIf(stored -> stored.get("objectId").equals(row.get("objectId")));
        row.putIfAbsent("objectId", UUID.randomUUID().toString());
        rows.add(row);
        return row;
    }

    /** One page of the rows that match each "field = 'value'" of the where clause, joined by AND. */
    public synchronized List<Map<String, Object>> find(String table, String where, int pageSize, int offset) {
        List<Map<String, Object>> found = new ArrayList<>(rows(table));
        // Only field = 'value' tests joined by AND are understood; Backendless takes full SQL-like
        // where clauses with other operators.
        for (String condition : where == null || where.isBlank() ? new String[0] : where.split("(?i)\\s+and\\s+")) {
            String[] fieldValue = condition.trim().split("\\s*=\\s*'", 2);
            found.removeIf(row -> !fieldValue[1].equals(row.get(fieldValue[0]) + "'"));
        }
        return found.subList(Math.min(offset, found.size()), Math.min(offset + pageSize, found.size()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 5);
        File file = new File(files, path.length == 5 ? path[4] : "");
        byte[] reply = path[3].equals("binary") ? call(exchange) : file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        // An empty reply gives 404, so an empty file reads as missing, whereas a file server would
        // send it with 200.
        exchange.sendResponseHeaders(reply.length > 0 ? 200 : 404, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    @SuppressWarnings("unchecked")
    private byte[] call(HttpExchange exchange) throws IOException {
        try {
            Body body = new MessageDataReader().readMessage(exchange.getRequestBody()).getRequestBodies()[0];
            Object data = plain(body.getDataObject());
            Map<String, Object> remoting = (Map<String, Object>) (data instanceof List ? ((List<?>) data).get(0) : data);
            List<Object> args = (List<Object>) remoting.get("body");
            Object result = answer((String) remoting.get("operation"), args);
            exchange.getResponseHeaders().add("Content-type", "application/x-amf");
            Body reply = new Body(body.getExternalResponseURI() + "/onResult", "null", -1,
                    new AckMessage((String) remoting.get("messageId"), remoting.get("clientId"), result, null));
            return Serializer.toBytes(new Message(3, new Header[0], new Body[]{reply}), 1);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Object answer(String operation, List<Object> args) {
        String table = (String) args.get(0);
        Map<String, Object> argument = (Map<String, Object>) args.get(1);
        switch (operation) {
            case "create":
            case "save":
            case "update":
                return save(table, argument);
            case "find":
                Object pageSize = argument.get("pageSize"), offset = argument.get("offset");
                return find(table, (String) argument.get("whereClause"), pageSize == null ? 10 : ((Number) pageSize).intValue(),
                        offset == null ? 0 : ((Number) offset).intValue()).toArray();
            default:
                // Any operation other than create, save, update and find fails here, while
                // Backendless' persistence service offers more, such as removal.
                throw new UnsupportedOperationException("Unsupported operation: " + operation);
        }
    }

    /** The request's value as maps, lists, strings and numbers. */
    @SuppressWarnings("unchecked")
    private static Object plain(Object value) {
        if (value instanceof NamedObject) return plain(((NamedObject) value).getTypedObject());
        if (value instanceof ArrayType) value = ((ArrayType) value).getArray();
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Object[]) value) list.add(plain(element));
            return list;
        }
        if (!(value instanceof AnonymousObject)) return value instanceof IAdaptingType ? ((IAdaptingType) value).defaultAdapt() : value;
        Map<String, Object> map = new HashMap<>();
        ((Map<String, Object>) ((AnonymousObject) value).getProperties()).forEach((key, property) -> map.put(key, plain(property)));
        return map;
    }
}
