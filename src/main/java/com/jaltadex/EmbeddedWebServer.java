/*
 * Serves files under the web root over HTTP, starting in the constructor and stopping at once in
 * stop. Each request is announced on the logger if notifyOnConnect is set and recorded by the
 * connection logger if one is given. It is then mapped to a file, and anything outside the root or
 * not a regular file gets 404.
 */
package com.jaltadex;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

/** Serves the files of the web root over the JDK's HTTP server, announcing and logging each visit. */
public class EmbeddedWebServer {

    private final HttpServer server;

    public EmbeddedWebServer(int port, File webRoot, Logger logger, boolean notifyOnConnect, ConnectionLogger connectionLogger) throws IOException {
        Path root = webRoot.toPath().normalize();
        // A backlog of 0 means the system default, and a port already in use makes the constructor
        // throw.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String address = exchange.getRemoteAddress().getHostString();
            String path = exchange.getRequestURI().getPath();
            if (notifyOnConnect) {
                logger.info("Web request from " + address + ": " + path);
            }
            if (connectionLogger != null) {
                connectionLogger.log(address, exchange.getRequestMethod(), path);
            }
            // A path out of the web root, such as /../config.yml, answers 404.
            Path file = root.resolve("." + path).normalize();
            // A directory answers with its index.html, so / serves root/index.html.
            if (Files.isDirectory(file)) {
                file = file.resolve("index.html");
            }
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = Files.probeContentType(file);
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                // The content length is the file's size, sent before the bytes are copied.
                exchange.sendResponseHeaders(200, Files.size(file));
                Files.copy(file, exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
