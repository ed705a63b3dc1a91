/*
 * Follows /mcistart from the command through its countdown to GO. Teams are filled in round-robin
 * order, skipping players marked elite. Players are held with effects until GO. The start is
 * refused to the console, to non-admins and while a game runs.
 */
package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.Test;

class StartGameTest extends StandInTest {

    @Test
    void adminStartsTheGameThroughTheCountdownToGo() {
        run("join Alice op", "join Bob", "join Carl");
        String start = run("Alice /mcistart");
        // The PvP-kill scoreboard shows each player at 0 from the start, before the countdown
        // ends.
        assertPrinted(start, "[Alice title] MC ISLANDS | Season 2 \u2013 Nur einer \u00fcberlebt.",
            "[scoreboard] \u2694 PvP Kills: Carl = 0", "[console] [*] Team Elitekrieger: (leer)");
        GameManager game = plugin.getGameManager();
        // Three regular players go round robin into three different teams.
        assertEquals(3, Set.copyOf(Stream.of("Alice", "Bob", "Carl").map(n -> game.getTeamOf(player(n))).toList()).size());
        Player bob = player("Bob");
        // A Slowness amplifier of 255 holds players in place during the countdown.
        assertEquals(255, bob.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertNotNull(bob.getPotionEffect(PotionEffectType.RESISTANCE));

        // The first 20 ticks bring only "5"; the next 80 bring 4 down to 1, one every 20 ticks,
        // and the last 20 bring GO, 120 ticks in all, the count startGame uses.
        String countdown = run("tick 20");
        assertPrinted(countdown, "[Bob title] 5 | ");
        assertNotPrinted(countdown, "[Bob title] 4 | ");
        assertPrinted(run("tick 80"), "[Bob title] 4 | ", "[Bob title] 3 | ", "[Bob title] 2 | ", "[Bob title] 1 | ");
        assertFalse(game.isGameRunning());

        String go = run("tick 20");
        assertTrue(game.isGameRunning());
        assertPrinted(go, "[Bob title] GO! | M\u00f6gen die besten Krieger gewinnen!",
            "[Bob]   \u2605 START \u2605  Die Spiele haben begonnen! Viel Erfolg.", "[world] FIREWORK_ROCKET spawned");
        // At GO Slowness is removed and Slow Falling is given.
        assertNull(bob.getPotionEffect(PotionEffectType.SLOWNESS));
        assertNotNull(bob.getPotionEffect(PotionEffectType.SLOW_FALLING));
        // The action bar task and now the auto-event timer.
        assertEquals(2, Bukkit.getServer().getScheduler().getPendingTasks().size());
    }

    @Test
    void startIsRefusedForConsoleNonAdminsAndARunningGame() {
        startGame("Bob");
        assertPrinted(run("console /mcistart"), "[console] [MCI] Nur von einem Spieler ausf\u00fchrbar.");
        assertPrinted(run("Bob /mcistart"), "[Bob] [MCI] Keine Berechtigung.");
        // A running game is refused with a hint to stop it first.
        assertPrinted(run("Alice /mcistart"), "[Alice] [MCI] Spiel l\u00e4uft bereits! Benutze /mci stop.");
    }

    @Test
    void teamsAreFilledRoundRobinWithMarkedElitePlayersLeftOut() {
        // Of seven players Bob is marked elite, so six go round robin into four teams: 2, 2, 1 and
        // 1.
        run("join Alice op", "join Bob", "join Carl", "join Dave", "join Eve", "join Fay", "join Gus");
        run("Alice /mci elite add Bob", "Alice /mcistart");
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        assertEquals(Set.of("Bob"), board.getTeam("mci_elite").getEntries());
        assertEquals(List.of(2, 2, 1, 1), Stream.of("mci_team1", "mci_team2", "mci_team3", "mci_team4")
            .map(t -> board.getTeam(t).getEntries().size()).toList());
    }
}
