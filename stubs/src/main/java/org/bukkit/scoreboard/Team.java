// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;

/** A team's entries are player names. */
public class Team {

    public enum Option { COLLISION_RULE, NAME_TAG_VISIBILITY }
    public enum OptionStatus { ALWAYS, NEVER }

    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private Component prefix = Component.empty();
    private NamedTextColor color;
    private boolean friendlyFire = true;

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    /**
     * Unlike Paper, where later calls on an unregistered team throw IllegalStateException, this
     * team stays fully usable after removal.
     */
    public void unregister() { board.teams.remove(name); }

    public void prefix(Component prefix) {
        this.prefix = prefix;
        System.out.println("[scoreboard] team " + name + " prefix " + Server.plain(prefix));
    }

    public void color(NamedTextColor color) {
        this.color = color;
        System.out.println("[scoreboard] team " + name + " colour " + color);
    }

    public void setAllowFriendlyFire(boolean enabled) { friendlyFire = enabled; }
    public void setOption(Option option, OptionStatus status) { options.put(option, status); }
    public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
    public boolean hasPlayer(OfflinePlayer player) { return entries.contains(player.getName()); }
    public void addPlayer(OfflinePlayer player) { addEntry(player.getName()); }

    public void addEntry(String entry) {
        // The entry also stays on any other team here, whereas Paper takes it off its previous
        // team first.
        entries.add(entry);
        System.out.println("[scoreboard] team " + name + " + " + entry);
    }

    public boolean removeEntry(String entry) {
        boolean removed = entries.remove(entry);
        if (removed) System.out.println("[scoreboard] team " + name + " - " + entry);
        return removed;
    }
}
