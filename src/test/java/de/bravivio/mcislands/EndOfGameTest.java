/*
 * Covers how a game ends once teams are knocked out. The result is checked 40 ticks after the
 * deciding death. One team left wins a ceremony that stops the game. Two teams left play on, and
 * none left ends in a draw.
 */
package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class EndOfGameTest extends StandInTest {

    @Test
    void theLastTeamStandingWinsTheCeremony() {
        // Bob is marked elite, so Alice alone makes up Team Blau; Carl joins only after GO.
        run("join Alice op", "join Bob", "Alice /mci elite add Bob", "Alice /mcistart", "tick 120", "join Carl");
        run("kill Alice Bob", "kill Alice Bob", "kill Alice Bob");
        String ceremony = run("tick 40");
        assertPrinted(ceremony, "[Alice title] SIEGER-TEAM! | Team Blau hat gewonnen!", "[Bob]     Team Blau\n",
            "[Bob]     Team-Kills: 3  | Leben \u00fcbrig: 3");
        // Only the display name "Team Blau" should be printed, never the word "blue".
        assertNotPrinted(ceremony, "blue");
        assertFalse(plugin.getGameManager().isGameRunning());
        assertEquals(1, count(player("Alice"), Material.NETHER_STAR));
        // Sixty ticks after the ceremony the game-over message follows; Carl, who did not win, is
        // put into spectator mode, while winner Alice stays in survival.
        assertPrinted(run("tick 60"), "[Carl] [GAME OVER] Das Spiel ist beendet! F\u00fcr neuen Start: /mcistart");
        assertEquals(GameMode.SPECTATOR, player("Carl").getGameMode());
        assertEquals(GameMode.SURVIVAL, player("Alice").getGameMode());
    }

    @Test
    void twoTeamsLeftPlayOnAndNoTeamLeftIsADraw() {
        startGame("Bob");
        // Nine deaths leave Alice one short of the limit, and two kills leave Bob one life, so
        // both teams survive and the game goes on.
        repeat(9, "die Alice");
        run("kill Alice Bob", "kill Alice Bob");
        assertNotPrinted(run("tick 40"), "SIEGER-TEAM", "UNENTSCHIEDEN");
        assertTrue(plugin.getGameManager().isGameRunning());
        // Bob's last life and Alice's tenth death empty both teams in one step, which counts as a
        // draw.
        run("kill Alice Bob", "die Alice");
        String end = run("tick 40");
        assertPrinted(end, "[Bob title] UNENTSCHIEDEN | Alle Krieger sind gefallen.",
            "[Alice] [GAME OVER] Alle Spieler eliminiert \u2013 Unentschieden!");
        assertNotPrinted(end, "SIEGER-TEAM");
        assertFalse(plugin.getGameManager().isGameRunning());
    }
}
