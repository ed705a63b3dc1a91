package de.bravivio.mcislands;

import org.junit.jupiter.api.Test;

class EndOfGameTest extends StandInTest {

    @Test
    void theLastTeamStandingWinsTheCeremony() {
        run("join Alice op", "join Bob", "Alice /mci elite add Bob", "Alice /mcistart", "tick 120");
        run("kill Alice Bob", "kill Alice Bob", "kill Alice Bob");
        String ceremony = run("tick 40");
        assertPrinted(ceremony, "[Alice title] SIEGER-TEAM! | Team Blau hat gewonnen!", "[Bob]     Team Blau\n",
            "[Bob]     Team-Kills: 3  | Leben \u00fcbrig: 3");
        assertNotPrinted(ceremony, "blue");
    }
}
