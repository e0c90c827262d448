// Stand-in for the Paper server, which is not served here: runs plugin.yml's plugin from the console.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

public class StandInHost implements Server, PluginManager, CommandSender {
    public final JavaPlugin plugin;
    private final Map<?, ?> commands;
    private boolean enabled = true;

    public StandInHost(File pluginsFolder) throws Exception {
        Map<?, ?> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<?, ?>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.server = this;
        plugin.dataFolder = new File(pluginsFolder, name);
        plugin.meta = () -> (String) description.get("version");
        plugin.logger = Logger.getLogger(name);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInHost host = new StandInHost(new File("plugins"));
        Scanner console = new Scanner(System.in);
        for (String line; console.hasNextLine() && !(line = console.nextLine().trim()).equals("stop"); ) {
            host.dispatch(host, line);
        }
        host.disablePlugin(host.plugin);
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" +");
        if (enabled && commands.containsKey(words[0])) {
            // The boolean that onCommand returns is dropped, whereas Bukkit sends the command's
            // usage when it is false.
            plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        } else {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public void disablePlugin(Plugin plugin) {
        if (enabled) {
            enabled = false;
            plugin.onDisable();
        }
    }

    public void sendMessage(Component message) {
        // Prints only the top-level text, dropping the colour and child components that a real
        // console shows.
        System.out.println(((TextComponent) message).content());
    }

    public boolean hasPermission(String permission) {
        return true;
    }
}
