/*
 * Drives the /mci and /mcistart commands by feeding the host text lines and checking what gets
 * printed. Each test works through run(), which returns everything printed since the previous
 * call. A line such as "join Alice op" adds an admin, "Alice /mci ..." runs a command as Alice,
 * and "tick N" advances the server clock. "tab ..." asks for tab completion. Admin commands are
 * expected to work only for the op player, and marks made with /mci elite only take effect when
 * /mcistart runs.
 */
package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class CommandsTest extends StandInTest {

    @Test
    void eliteAddMarksAnOnlinePlayerForTheEliteTeam() {
        // The "op" suffix is what makes Alice an admin; Bob, joined without it, is refused admin
        // commands in the last test.
        run("join Alice op", "join Bob");
        assertPrinted(run("Alice /mci elite add Bob"), "[Alice] [Elite] Bob als Elitekrieger vorgemerkt.",
            "[Bob] [Elite] Du wurdest als Elitekrieger vorgemerkt!");
        // The mark only shows once /mcistart runs, when Bob gets the elite title and the console
        // lists him in the elite team.
        assertPrinted(run("Alice /mcistart"), "[Bob title] ELITEKRIEGER | ", "[console] [*] Team Elitekrieger: Bob");
    }

    @Test
    void eliteRemoveUnmarksAndTellsWhenThePlayerWasNotMarked() {
        run("join Alice op", "join Bob", "Alice /mci elite add Bob");
        assertPrinted(run("Alice /mci elite remove Bob"), "[Alice] [Elite] Bob aus Elitekrieger entfernt.");
        // A second remove of the same name hits the not-marked branch instead of failing.
        assertPrinted(run("Alice /mci elite remove Bob"), "[Alice] [Elite] Bob war kein Elitekrieger.");
        assertPrinted(run("Alice /mcistart"), "[console] [*] Team Elitekrieger: (leer)");
    }

    @Test
    void eliteListShowsMarkedPlayersAndTheFourTeams() {
        // With Alice marked elite, Bob is the only regular player and is expected in Team Blau,
        // the first of the four teams.
        run("join Alice op", "join Bob", "Alice /mci elite add Alice", "Alice /mcistart");
        assertPrinted(run("Alice /mci elite list"), "[Alice] === Team-\u00dcbersicht ===",
            "[Alice] [*] Elitekrieger (vorgemerkt): Alice", "[Alice] [B] Team Blau:  Bob",
            "[Alice] [R] Team Rot:   (leer)", "[Alice] [G] Team Gr\u00fcn:  (leer)", "[Alice] [Y] Team Gelb:  (leer)");
    }

    @Test
    void eliteResetClearsAllMarks() {
        run("join Alice op", "join Bob", "Alice /mci elite add Bob", "Alice /mci elite add Alice");
        assertPrinted(run("Alice /mci elite reset"), "[Alice] [Elite] Alle Elite-Vormerkungen entfernt.");
        // After a reset the elite line ends straight after the colon, while an empty team line
        // reads "(leer)", as in the previous test.
        assertPrinted(run("Alice /mci elite list"), "[Alice] [*] Elitekrieger (vorgemerkt): \n");
    }

    @Test
    void stopEndsTheGameAndANewStartResetsTheCounts() {
        // The kill gives Bob a death, Alice a kill and costs Bob a life, so the checks at the end
        // can tell whether a new start resets these counts.
        startGame("Bob");
        run("kill Alice Bob");
        assertPrinted(run("Alice /mci stop"), "[Bob] [MCI] Spiel wurde von Alice gestoppt.");
        assertFalse(plugin.getGameManager().isGameRunning());
        assertPrinted(run("Alice /mci stop"), "[Alice] [MCI] Kein Spiel aktiv.");
        // Only 40 of the 120 countdown ticks pass before the stop; the following 100 ticks would
        // reach the GO point, so no GO shows the countdown was cancelled too.
        run("Alice /mcistart", "tick 40");
        assertPrinted(run("Alice /mci stop"), "[Bob] [MCI] Spiel wurde von Alice gestoppt.");
        assertNotPrinted(run("tick 100"), "GO!");
        assertFalse(plugin.getGameManager().isGameRunning());
        run("Alice /mcistart", "tick 120");
        // After a full fresh start the counts are back to 3 lives, 0 deaths and 0 kills.
        assertEquals(3, plugin.getGameManager().getLives(player("Bob").getUniqueId()));
        assertEquals(0, plugin.getGameManager().getTotalDeaths(player("Bob").getUniqueId()));
        assertEquals(0, plugin.getGameManager().getPvpKills(player("Alice").getUniqueId()));
    }

    @Test
    void statusShowsTheGameLivingPlayersAndTeams() {
        startGame("Bob", "Carl");
        // Ten deaths eliminate Carl, so only Alice and Bob count as living.
        repeat(10, "die Carl");
        assertPrinted(run("Alice /mci status"), "[Alice] Spiel aktiv: \u00a7aJA", "[Alice] Lebende Spieler: \u00a7e2",
            "[Alice] === Team-\u00dcbersicht ===");
    }

    @Test
    void testStartsTheSupplyDropWithoutAGame() {
        run("join Alice op");
        // The test command runs the supply drop with no game running, and the host is expected to
        // report the chest block being placed.
        assertPrinted(run("Alice /mci test"), "[Alice] [TEST] Starte Event-Test 1 (Supply Drop)...",
            "[Alice title] SUPPLY DROP | ", " is now CHEST");
    }

    @Test
    void noOrAnUnknownSubcommandShowsTheHelp() {
        run("join Alice op");
        assertPrinted(run("Alice /mci"), "[Alice] === MC Islands Befehle ===", "[Alice] /mci status \u2014 Status anzeigen");
        // An unknown subcommand falls back to the same help as no subcommand at all.
        assertPrinted(run("Alice /mci fly"), "[Alice] === MC Islands Befehle ===");
    }

    @Test
    void tabCompletionOffersSubcommandsActionsEventsAndPlayers() {
        run("join Alice op", "join Bob");
        // Bob is no admin, yet tab completion still offers him the subcommands.
        assertPrinted(run("tab Bob /mci"), "[Bob tab] elite, event, stop, status, test");
        assertPrinted(run("tab Alice /mci elite"), "[Alice tab] add, remove, list, reset");
        assertPrinted(run("tab Alice /mci event"), "[Alice tab] 1, 2, 3, 4, 5, 6, 7, 8");
        // The third argument of elite remove completes with the names of online players.
        assertPrinted(run("tab Alice /mci elite remove"), "[Alice tab] Alice, Bob");
    }

    @Test
    void commandsAreRefusedToConsoleNonAdminsAndBadArguments() {
        run("join Alice op", "join Bob");
        assertPrinted(run("console /mci status"), "[console] [MCI] Nur von einem Spieler ausf\u00fchrbar.");
        assertPrinted(run("Bob /mci status"), "[Bob] [MCI] Keine Berechtigung.");
        assertPrinted(run("Alice /mci elite add"), "[Alice] [Elite] Spielername angeben!");
        assertPrinted(run("Alice /mci elite add Zed"), "[Alice] [Elite] Spieler nicht online: Zed");
        // Events need a running game, so the start that follows is needed before the bad-argument
        // checks.
        assertPrinted(run("Alice /mci event 2"), "[Alice] [MCI] Kein Spiel aktiv.");
        run("Alice /mcistart", "tick 120");
        // 0 and 9 fall outside 1 to 8 and "moon" is not a number; each should print the usage box
        // and start no event.
        for (String bad : new String[] {"0", "9", "moon"}) {
            String help = run("Alice /mci event " + bad);
            assertPrinted(help, "[Alice]   \u2551  /mci event <1-8>");
            assertNotPrinted(help, "Starte Event");
        }
    }
}
