/*
 * Stand-in for the app server, for the tests and the example: an HTTP server on 127.0.0.1 that
 * records each request it gets (the location and token posts with their form bodies, file
 * requests with their Range) and serves the files of one folder, honouring "Range: bytes=N-M"
 * unless rangeIgnored is set.
 */
package com.quavodor.mnframework.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubAppServer {

    /** "POST /location latitude=1.5&longitude=2.5", "GET /file.bin bytes=0-" and so on. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Set, file requests get 200 and the whole file, with no length, as some servers answer. */
    public volatile boolean rangeIgnored;
    private final File folder;
    private final HttpServer server;

    public StubAppServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST")) {
            received.add("POST " + path + " " + new String(readAll(exchange.getRequestBody()), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        received.add("GET " + path + " " + range);
        File file = new File(folder, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int statusCode = 200;
        if (range != null && range.startsWith("bytes=") && !rangeIgnored) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            // Only a first-byte form is parsed here. A suffix range such as bytes=-500, which HTTP
            // allows, leaves bounds[0] empty so that parseLong throws, and a list of ranges is not
            // split.
            start = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1]));
            }
            statusCode = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        // With rangeIgnored set, a length of 0 makes HttpServer send the body chunked, so the
        // client sees no Content-Length even though the whole file follows.
        exchange.sendResponseHeaders(statusCode, rangeIgnored ? 0 : end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[(int) (end - start + 1)];
            in.readFully(buffer);
            out.write(buffer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
