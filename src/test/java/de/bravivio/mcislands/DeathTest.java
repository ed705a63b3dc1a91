/*
 * Checks how deaths are counted once a game runs. A PvP kill costs the victim one of three lives
 * and rewards the killer with items and a scoreboard point. Any other death only raises the death
 * count. Running out of lives or reaching ten deaths eliminates a player into spectator mode. Each
 * test starts a game through startGame and then feeds "kill killer victim" or "die name" lines.
 */
package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DeathTest extends StandInTest {

    @Test
    void aPvpDeathCostsALifeAndRewardsTheKiller() {
        startGame("Bob");
        String death = run("kill Alice Bob");
        // On a PvP kill the default death message is expected not to appear, only the plugin's
        // own.
        assertNotPrinted(death, "was slain by");
        assertPrinted(death, "[Bob] \u2717 Bob ist gefallen! (Tod 1/10)  Noch 2 Leben.", "[Alice title] KILL! | +1 Golden Apple \u00b7 +8 Arrows");
        Player alice = player("Alice");
        assertEquals(2, plugin.getGameManager().getLives(player("Bob").getUniqueId()));
        // PvP kills are read from the main scoreboard's mci_pvpkills objective under the killer's
        // name.
        assertEquals(1, Bukkit.getScoreboardManager().getMainScoreboard().getObjective("mci_pvpkills").getScore("Alice").getScore());
        assertEquals(1, count(alice, Material.GOLDEN_APPLE));
        assertEquals(8, count(alice, Material.ARROW));
        // The respawn title comes one tick after the death.
        assertPrinted(run("tick 1"), "[Bob title] RESPAWN | Leben: 2  |  Tode: 1/10");
    }

    @Test
    void anyOtherDeathIsCountedAndShown() {
        startGame("Bob");
        String death = run("die Bob");
        assertPrinted(death, "[Alice] Bob died", "[Bob title] GESTORBEN | Tode: 1/10  |  Leben: 3");
        // A player killing himself counts like a non-PvP death: the death count rises to 2 and Bob
        // keeps all 3 lives.
        assertPrinted(run("kill Bob Bob"), "[Bob title] GESTORBEN | Tode: 2/10  |  Leben: 3");
        assertEquals(3, plugin.getGameManager().getLives(player("Bob").getUniqueId()));
    }

    @Test
    void livesRunOutOrTheTenthDeathEliminatesWithOneMessage() {
        startGame("Bob", "Carl", "Dave");
        // Three PvP kills take Bob from 3 lives to 0.
        assertPrinted(repeat(3, "kill Alice Bob"), "[ELIMINATED] Bob hat keine Leben mehr!");
        assertEquals(GameMode.SPECTATOR, player("Bob").getGameMode());
        String tenth = repeat(10, "die Carl");
        assertPrinted(tenth, "[Carl title] GESTORBEN | Tode: 10/10  |  Leben: 3", "[ELIMINATED] Carl hat 10 Tode erreicht!");
        assertEquals(GameMode.SPECTATOR, player("Carl").getGameMode());
        // Last life and tenth death on the same kill: the death limit is named, once.
        repeat(7, "die Dave");
        repeat(2, "kill Alice Dave");
        // Seven deaths and two kills leave Dave at 9 deaths and 1 life, so this kill reaches 10
        // deaths and 0 lives at once, and only the death limit is expected in the message.
        String both = run("kill Alice Dave");
        assertPrinted(both, "[Alice] [ELIMINATED] Dave hat 10 Tode erreicht!");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of matches, here exactly one.
        assertEquals(1, both.split("\\[Alice\\] \\[ELIMINATED\\]", -1).length - 1);
    }

    @Test
    void killRewardsDoubleDuringEventsAndMilestonesCome5And10() {
        startGame("Bob", "Carl", "Dave", "Eve");
        // Event 3 turns on double kill rewards, so the first kill pays 2 apples and 16 arrows.
        run("Alice /mci event 3");
        assertPrinted(run("kill Alice Bob"), "[Alice title] KILL! | +2 Golden Apples \u00b7 +16 Arrows  \u00a7e(2x!)");
        Player alice = player("Alice");
        assertEquals(2, count(alice, Material.GOLDEN_APPLE));
        assertEquals(16, count(alice, Material.ARROW));
        // After 3600 ticks the event is over and single rewards apply again; three more kills make
        // four in total, and the fifth brings the PENTA KILL milestone.
        run("tick 3600");
        String four = run("kill Alice Bob", "kill Alice Carl", "kill Alice Carl");
        assertNotPrinted(four, "PENTA KILL!");
        assertPrinted(run("kill Alice Dave"), "[Eve title] PENTA KILL! | Alice hat 5 Spieler besiegt!");
        assertEquals(1, count(alice, Material.ENCHANTED_GOLDEN_APPLE));
        assertEquals(2, count(alice, Material.DIAMOND));
        // Four more kills reach nine without a milestone; the tenth brings GODLIKE and a netherite
        // ingot.
        String nine = run("kill Alice Dave", "kill Alice Eve", "kill Alice Eve", "kill Alice Dave");
        assertNotPrinted(nine, "PENTA KILL!", "G O D L I K E");
        assertPrinted(run("kill Alice Eve"), "[Bob title] \u2620 G O D L I K E \u2620 | Alice ist unaufhaltsam!");
        assertEquals(1, count(alice, Material.NETHERITE_INGOT));
    }

    @Test
    void aPlayerWhoJoinedAfterTheStartLosesOneOfThreeLives() {
        startGame("Bob");
        // Carl joins after GO and is still expected to start with three lives, losing only one
        // here and staying out of spectator mode.
        run("join Carl");
        assertPrinted(run("kill Bob Carl"), "[Carl] \u2717 Carl ist gefallen! (Tod 1/10)  Noch 2 Leben.");
        assertEquals(2, plugin.getGameManager().getLives(player("Carl").getUniqueId()));
        assertNotEquals(GameMode.SPECTATOR, player("Carl").getGameMode());
    }
}
