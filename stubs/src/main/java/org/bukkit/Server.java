// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.ForwardingAudience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The server: online players, one flat world, the main scoreboard, a plugin manager and a tick
 * driven scheduler. As an audience it forwards to its online players.
 */
public class Server implements ForwardingAudience {

    private final List<Player> players = new ArrayList<>();
    private final List<World> worlds = List.of(new World("world"));
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(Component message) { System.out.println("[console] " + plain(message)); }
    };

    /** Renders a component as the one plain line that a run prints. */
    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Reads the section-sign colour codes of a legacy string. */
    public static Component legacy(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(text);
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op, worlds.get(0).getSpawnLocation());
        players.add(player);
        broadcastMessage("\u00a7e" + name + " joined the game");
        return player;
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() { scheduler.tick(); }

    @Override public Iterable<? extends Audience> audiences() { return players; }
    @Override public void showTitle(Title title) { players.forEach(p -> p.showTitle(title)); }

    public Collection<? extends Player> getOnlinePlayers() { return players; }
    public List<World> getWorlds() { return worlds; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }

    public Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A player never seen here has no name. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : players) if (p.getUniqueId().equals(id)) return p;
        return () -> null;
    }

    /** Reaches every online player and the console. */
    public void broadcast(Component message) {
        sendMessage(message);
        console.sendMessage(message);
    }

    public void broadcastMessage(String message) { broadcast(legacy(message)); }
}
