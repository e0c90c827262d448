/*
 * Appends one timestamped line per request to a log file that is opened once, in the constructor;
 * if opening fails, a warning is logged and log and close then do nothing.
 */
package com.jaltadex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Appends one line for each web request to connections.log in the given folder. */
public class ConnectionLogger {

    private PrintWriter writer;

    public ConnectionLogger(File logDir, Logger logger) {
        logDir.mkdirs();
        try {
            // Append mode keeps earlier lines, and autoflush writes each println out at once.
            writer = new PrintWriter(new FileWriter(new File(logDir, "connections.log"), true), true);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not open the connection log in " + logDir, e);
        }
    }

    /**
     * Synchronized so that lines from concurrent callers do not interleave.
     */
    public synchronized void log(String address, String method, String path) {
        if (writer != null) {
            writer.println(LocalDateTime.now() + " " + address + " " + method + " " + path);
        }
    }

    public synchronized void close() {
        if (writer != null) {
            writer.close();
        }
    }
}
