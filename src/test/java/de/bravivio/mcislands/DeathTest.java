package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

class DeathTest extends StandInTest {

    @Test
    void aPlayerWhoJoinedAfterTheStartLosesOneOfThreeLives() {
        startGame("Bob");
        run("join Carl");
        assertPrinted(run("kill Bob Carl"), "[Carl] \u2717 Carl ist gefallen! (Tod 1/10)  Noch 2 Leben.");
        assertEquals(2, plugin.getGameManager().getLives(player("Carl").getUniqueId()));
        assertNotEquals(GameMode.SPECTATOR, player("Carl").getGameMode());
    }
}
