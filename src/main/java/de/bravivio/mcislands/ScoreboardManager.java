/*
 * Keeps one sidebar objective on the server's main scoreboard that shows a number per player.
 * setup must run before updateKills or removePlayer do anything, because both return early while
 * the objective field is null. Scores are keyed by player name, so an entry follows the name and
 * not the player object.
 */
package de.bravivio.mcislands;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Verwaltet das Scoreboard: PvP-Kills der Spieler in der Sidebar.
 */
public class ScoreboardManager {

    private final MCIslandsPlugin plugin;
    private Objective killObjective;

    public ScoreboardManager(MCIslandsPlugin plugin) {
        this.plugin = plugin;
    }

    /** Einmalig beim Plugin-Start; legt den Sidebar-Objective an. */
    public void setup() {
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        // Bestehenden Objective löschen
        Objective existing = board.getObjective("mci_pvpkills");
        if (existing != null) existing.unregister();

        killObjective = board.registerNewObjective(
                "mci_pvpkills",
                Criteria.DUMMY,
                Component.text("⚔ PvP Kills", NamedTextColor.GOLD, TextDecoration.BOLD)
        );
        killObjective.setDisplaySlot(DisplaySlot.SIDEBAR);
    }

    /** Setzt den Kill-Count eines Spielers im Scoreboard. */
    public void updateKills(Player player, int kills) {
        if (killObjective == null) return;
        Score score = killObjective.getScore(player.getName());
        score.setScore(kills);
    }

    /** Entfernt einen Spieler aus dem Scoreboard. */
    public void removePlayer(Player player) {
        if (killObjective == null) return;
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        // resetScores clears this name from every objective on the main scoreboard, not only from
        // the kill objective.
        board.resetScores(player.getName());
    }
}
