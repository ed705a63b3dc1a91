/*
 * Checks the plug-in's load and shutdown. On enable it is expected to bind its two commands, set
 * up the PvP-kill sidebar and start a scheduled task. A started game adds a second task, and
 * stopping the host should cancel only that one.
 */
package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.bravivio.mcislands.commands.MciCommand;
import de.bravivio.mcislands.commands.MciStartCommand;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

class LoadTest extends StandInTest {

    @Test
    void theServerEnablesThePluginAndItsStopCancelsTheAutoEventTimer() {
        // run() with no lines just collects what loading printed.
        assertPrinted(run(), "[MCIslands] MC Islands v2 geladen! /mcistart zum Starten.");
        assertInstanceOf(MciStartCommand.class, plugin.getCommand("mcistart").getExecutor());
        assertInstanceOf(MciCommand.class, plugin.getCommand("mci").getTabCompleter());
        assertEquals("\u2694 PvP Kills", Server.plain(Bukkit.getScoreboardManager().getMainScoreboard()
            .getObjective(DisplaySlot.SIDEBAR).displayName()));
        startGame("Bob");
        // After GO two tasks are pending: the action bar task and the auto-event timer.
        assertEquals(2, Bukkit.getServer().getScheduler().getPendingTasks().size());
        // Stopping the host disables the plug-in, whose message the empty run() then picks up.
        host.stop();
        assertPrinted(run(), "[MCIslands] MC Islands v2 deaktiviert.");
        // Only the action bar task is left.
        assertEquals(1, Bukkit.getServer().getScheduler().getPendingTasks().size());
    }
}
