package com.jaltadex;

import static net.kyori.adventure.text.Component.text;
import static net.kyori.adventure.text.format.NamedTextColor.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.StandInHost;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// The test is a player, holding jaltadex.reload while op is set.
class JaltaDexTest implements CommandSender {

    @TempDir
    Path plugins;
    StandInHost host;
    boolean op;
    List<Component> replies = new ArrayList<>();

    public void sendMessage(Component message) {
        replies.add(message);
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    void config(String yaml) throws IOException {
        Files.createDirectories(plugins.resolve("JaltaDex"));
        Files.writeString(plugins.resolve("JaltaDex/config.yml"), yaml);
    }

    void start(String yaml) throws Exception {
        config(yaml);
        // Building the host enables the plugin, so config.yml must be written first.
        host = new StandInHost(plugins.toFile());
    }

    @AfterEach
    void stop() {
        host.disablePlugin(host.plugin);
    }

    int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    HttpURLConnection open(int port, String path) throws IOException {
        return (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
    }

    @Test
    void webAnswersEverySenderAndReloadsOnTheNewPortForPermittedOnes() throws Exception {
        int old = freePort();
        int port = freePort();
        start("port: " + old);
        // Rewritten after start, so only a reload can move the server to port.
        config("port: " + port);
        host.dispatch(this, "web");
        host.dispatch(this, "web foo");
        host.dispatch(this, "web reload");
        // After the unpermitted reload, the server still answers on old.
        assertEquals(404, open(old, "/").getResponseCode());
        op = true;
        host.dispatch(this, "web reload");
        // Order: bare web yellow, unknown subcommand and unpermitted reload red, permitted reload
        // green.
        assertEquals(List.of(YELLOW, RED, RED, GREEN), replies.stream().map(Component::color).toList());
        assertEquals(text("Web server reloaded successfully on port " + port + ".", GREEN), replies.get(3));
        assertEquals(404, open(port, "/").getResponseCode());
        // Nothing listens on old any more after the reload.
        assertThrows(ConnectException.class, () -> open(old, "/").getResponseCode());
    }

    @Test
    void badOrTakenPortDisablesThePlugin() throws Exception {
        // 70000 exceeds 65535, the highest TCP port, so the server cannot bind.
        start("port: 70000");
        host.dispatch(this, "web");
        assertFalse(Files.exists(plugins.resolve("JaltaDex/web")));
        // The open socket keeps its port taken while the plugin starts.
        try (ServerSocket taken = new ServerSocket(0)) {
            start("port: " + taken.getLocalPort());
        }
        host.dispatch(this, "web");
        // Each failed start left the plugin disabled, so both web commands get the host's
        // unknown-command reply.
        assertEquals(Collections.nCopies(2, text("Unknown command. Type \"/help\" for help.")), replies);
    }

    @Test
    void servesTheWebFolderAndLogsEachVisit() throws Exception {
        int port = freePort();
        start("port: " + port + "\nlog-connections: true");
        List<String> console = new Vector<>();
        // Records every log message; add returns true, so the records still reach the console.
        host.plugin.getLogger().setFilter(record -> console.add(record.getMessage()));
        Files.writeString(plugins.resolve("JaltaDex/web/index.html"), "hello");
        assertEquals("hello", new String(open(port, "/").getInputStream().readAllBytes()));
        // The announcement ends with the requested path.
        assertTrue(console.get(0).endsWith(" /"));
        assertTrue(Files.readString(plugins.resolve("JaltaDex/logs/connections.log")).endsWith(" GET /\n"));
        assertEquals(404, open(port, "/../config.yml").getResponseCode());
    }
}
