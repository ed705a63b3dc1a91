// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class Objective {

    private final Scoreboard board;
    private final String name;
    private final Component displayName;
    private DisplaySlot slot;
    final Map<String, Integer> scores = new HashMap<>();

    Objective(Scoreboard board, String name, Component displayName) {
        this.board = board;
        this.name = name;
        this.displayName = displayName;
    }

    public Component displayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public Score getScore(String entry) { return new Score(this, entry); }

    public void setDisplaySlot(DisplaySlot slot) {
        // Unlike Paper, where a slot shows one objective at a time, another objective already in
        // this slot keeps it here.
        this.slot = slot;
        System.out.println("[scoreboard] " + Server.plain(displayName) + " shown in " + slot);
    }

    public void unregister() {
        board.objectives.remove(name);
        if (slot != null) System.out.println("[scoreboard] " + Server.plain(displayName) + " removed");
    }
}
