// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The host's part of the stand-in: loads a plug-in jar as a server does, then reads lines from
 * standard input until they end (see the README for the lines it takes).
 */
public class Host {

    private final Server server = new Server();
    private JavaPlugin plugin;
    private boolean stopped;

    public Host() { Bukkit.setServer(server); }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Host host = new Host();
        host.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            try {
                host.handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        host.stop();
    }

    /** Reads the plugin.yml in the jar (or classes folder), creates the main class and enables it. */
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, description);
        System.out.println("[server] Enabling " + description.get("name") + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    /** One input line: a join, a command, a tab completion, a death, ticks or the stop. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return;
        // The words of a typed command, after its slash.
        String[] typed = line.substring(line.indexOf('/') + 1).trim().split("\\s+");
        if (words.length > 1 && words[1].startsWith("/")) {
            CommandSender sender = words[0].equals("console") ? server.getConsoleSender() : player(words[0]);
            command(sender, typed);
            return;
        }
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "tab" -> tab(player(words[1]), typed);
            case "kill" -> die(player(words[2]), player(words[1]));
            case "die" -> die(player(words[1]), null);
            case "tick" -> {
                // These ticks run back to back with no wait, where Paper spaces ticks about 50
                // milliseconds apart.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) server.tick();
            }
            case "stop" -> stop();
            default -> System.out.println("[server] Unknown line: " + line);
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("No player online named " + name);
        return player;
    }

    private void command(CommandSender sender, String[] words) {
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes the word after the ones typed. */
    private void tab(Player player, String[] words) {
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length + 1);
        args[args.length - 1] = "";
        System.out.println("[" + player.getName() + " tab] "
            + (command == null ? "" : String.join(", ", command.tabComplete(player, words[0], args))));
    }

    private void die(Player victim, Player killer) {
        victim.setKiller(killer);
        PlayerDeathEvent event = new PlayerDeathEvent(victim, Component.text(victim.getName()
            + (killer == null ? " died" : " was slain by " + killer.getName())));
        server.getPluginManager().callEvent(event);
        if (event.deathMessage() != null) server.broadcast(event.deathMessage());
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        // Prints the main class's simple name, where Paper logs the plugin.yml name and version as
        // it does when enabling.
        System.out.println("[server] Disabling " + plugin.getClass().getSimpleName());
        plugin.onDisable();
        System.out.println("[server] Stopped");
    }
}
