/*
 * Checks the two repeating timers. The action bar shows living players their counts every 20
 * ticks. The auto-event runs every 24000 ticks but only starts an event with at least five players
 * still in the game.
 */
package de.bravivio.mcislands;

import org.junit.jupiter.api.Test;

class TimersTest extends StandInTest {

    @Test
    void theActionBarShowsEachLivingPlayerTheirCountsEverySecond() {
        run("join Alice op", "join Bob");
        // Before a game starts no action bar is sent.
        assertNotPrinted(run("tick 20"), "action bar");
        run("Alice /mcistart", "tick 120", "kill Alice Bob");
        String bar = run("tick 20");
        // After the kill Bob shows 2 lives and 1 death, while Alice shows 3 lives and 1 kill.
        assertPrinted(bar, "[Bob action bar] ", "Leben: 2  |  Tode: 1/10  |  Kills: 0", "Leben: 3  |  Tode: 0/10  |  Kills: 1");
        repeat(9, "die Bob");
        // Once eliminated by his tenth death, Bob gets no action bar.
        assertNotPrinted(run("tick 20"), "[Bob action bar]");
    }

    @Test
    void theAutoEventNeedsFivePlayersStillInTheGame() {
        startGame("Bob", "Carl", "Dave", "Eve");
        repeat(10, "die Eve");
        // With Eve eliminated only 4 of the 5 players needed remain, so the auto-event is skipped;
        // Fay joining makes five.
        String fewer = run("tick 24000");
        assertPrinted(fewer, "[Alice] [AUTO-EVENT] Zu wenig Spieler (4/5 ben\u00f6tigt).");
        assertNotPrinted(fewer, "NEUES EVENT STARTET");
        run("join Fay");
        assertPrinted(run("tick 24000"), "[Fay]   \u26a1 NEUES EVENT STARTET \u26a1");
    }
}
