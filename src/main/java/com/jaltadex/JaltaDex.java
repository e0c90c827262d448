/*
 * Runs a Bukkit plugin that starts an embedded web server rooted at a "web" folder in the plugin's
 * data folder, with optional connection logging. Enabling loads the config and starts the server;
 * if that fails, the plugin disables itself. Disabling stops the server. The "/web reload"
 * subcommand rereads the config, stops the server, then starts it again. The start and stop
 * helpers share the webServer and connectionLogger fields, and stop resets both to null so the
 * next start begins fresh.
 */
package com.jaltadex;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class JaltaDex extends JavaPlugin {

    /**
     * Null whenever no server is running, which lets stopWebServer be called at any time.
     */
    private EmbeddedWebServer webServer;
    /**
     * Set only when log-connections is true; otherwise it stays null and is passed to the server
     * as null.
     */
    private ConnectionLogger connectionLogger;

    @Override
    public void onEnable() {
        // saveDefaultConfig copies the bundled config.yml only if none exists. reloadConfig then
        // reads the file from disk, so every later getConfig call sees the file's values.
        saveDefaultConfig();
        reloadConfig();
        getLogger().info("JaltaDex v" + getPluginMeta().getVersion() + " enabling...");
        if (startWebServer()) {
            getLogger().info("JaltaDex v" + getPluginMeta().getVersion() + " enabled.");
        } else {
            getLogger().log(Level.SEVERE, "JaltaDex failed to start and has been disabled.");
            // Disabling runs onDisable, which calls stopWebServer. That closes a connection logger
            // left over from the failed start.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        stopWebServer();
        getLogger().info("JaltaDex v" + getPluginMeta().getVersion() + " disabled.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Each branch returns true, so Bukkit never prints its own usage text on top of these
        // messages.
        if (args.length < 1) {
            sender.sendMessage(Component.text("Usage: /web reload - Restart the embedded web server")
                    .color(NamedTextColor.YELLOW));
            return true;
        }

        // Lower-casing lets "RELOAD" or "Reload" match. The error message below still echoes the
        // argument as typed.
        String sub = args[0].toLowerCase();

        if (sub.equals("reload")) {
            // Only the reload subcommand is gated by a permission. Usage and unknown-argument
            // replies go to anyone.
            if (!sender.hasPermission("jaltadex.reload")) {
                sender.sendMessage(Component.text("You do not have permission to use this command.")
                        .color(NamedTextColor.RED));
                return true;
            }
            reloadWebServer(sender);
            return true;
        }

        sender.sendMessage(Component.text("Unknown argument '/web " + args[0] + "'. Supported: /web reload (restart the embedded web server).")
                .color(NamedTextColor.RED));
        return true;
    }

    /**
     * The config is reread first so the new port is used. The old server is stopped before the new
     * one starts, which frees its port when the port is unchanged.
     */
    private void reloadWebServer(CommandSender sender) {
        reloadConfig();
        stopWebServer();
        if (startWebServer()) {
            // The port is read again with the same 8080 default, so it matches the port
            // startWebServer just used.
            sender.sendMessage(Component.text("Web server reloaded successfully on port " + getConfig().getInt("port", 8080) + ".")
                    .color(NamedTextColor.GREEN));
        } else {
            sender.sendMessage(Component.text("Failed to reload the web server. Check the console for details.")
                    .color(NamedTextColor.RED));
        }
    }

    private boolean startWebServer() {
        FileConfiguration config = getConfig();
        int port = config.getInt("port", 8080);
        boolean notifyOnConnect = config.getBoolean("notify-on-connect", true);
        boolean logConnections = config.getBoolean("log-connections", false);

        // For example, 0 or 70000 is rejected here, before any folder is created or any socket is
        // opened.
        if (port < 1 || port > 65535) {
            getLogger().log(Level.SEVERE, "Invalid port number: " + port + ". Port must be between 1 and 65535.");
            return false;
        }

        File webRoot = new File(getDataFolder(), "web");
        webRoot.mkdirs();

        // When logging is off, connectionLogger is not assigned here. After stopWebServer it is
        // null, so the server receives null.
        if (logConnections) {
            File logDir = new File(getDataFolder(), "logs");
            connectionLogger = new ConnectionLogger(logDir, getLogger());
            getLogger().info("Connection logging enabled. Logs will be written to: " + new File(logDir, "connections.log").getAbsolutePath());
        }

        try {
            // Building the server is the step that binds the port. BindException is a subclass of
            // IOException, so its catch must come first to get the specific message.
            webServer = new EmbeddedWebServer(port, webRoot, getLogger(), notifyOnConnect, connectionLogger);
            getLogger().info("Web server is accessible at http://localhost:" + port + "/");
            return true;
        } catch (BindException e) {
            // Port is already in use
            getLogger().log(Level.SEVERE, "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
            // The framed message repeats the port so the operator can find it in config.yml.
            getLogger().log(Level.SEVERE, "\u2502  PORT " + port + " IS ALREADY IN USE!                                  \u2502");
            getLogger().log(Level.SEVERE, "\u2502  Another process is already using port " + port + ".                    \u2502");
            getLogger().log(Level.SEVERE, "\u2502  This could be:                                                    \u2502");
            getLogger().log(Level.SEVERE, "\u2502    \u2022 Another instance of JaltaDex running                       \u2502");
            getLogger().log(Level.SEVERE, "\u2502    \u2022 Another plugin using the same port                            \u2502");
            getLogger().log(Level.SEVERE, "\u2502    \u2022 An external service (web server, proxy, etc.)                 \u2502");
            getLogger().log(Level.SEVERE, "\u2502  To fix this, change the port in config.yml to an unused port.    \u2502");
            getLogger().log(Level.SEVERE, "\u2502  Common alternatives: 8081, 9090, 3000, 8000                      \u2502");
            getLogger().log(Level.SEVERE, "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
            return false;
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Failed to start the embedded web server on port " + port, e);
            return false;
        }
    }

    /**
     * Stops the server before closing the logger it was given, then nulls each field so a repeat
     * call does nothing.
     */
    private void stopWebServer() {
        if (webServer != null) {
            webServer.stop();
            webServer = null;
        }
        if (connectionLogger != null) {
            connectionLogger.close();
            connectionLogger = null;
        }
    }
}
