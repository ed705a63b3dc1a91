package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/**
 * Starts the stand-in server with the plug-in loaded from target/classes, read through its
 * plugin.yml as the host loads the jar, and feeds it the host's input lines (see README).
 */
abstract class StandInTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;
    Host host;
    MCIslandsPlugin plugin;

    @BeforeEach
    void startServer() throws Exception {
        console = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        host = new Host();
        plugin = (MCIslandsPlugin) host.load(new File("target/classes"));
    }

    @AfterEach
    void restoreConsole() {
        System.setOut(console);
    }

    /** Feeds the lines to the host; returns what the server printed since the last call. */
    String run(String... lines) {
        for (String line : lines) host.handle(line);
        String output = printed.toString(StandardCharsets.UTF_8);
        printed.reset();
        return output;
    }

    /** Feeds the line the given number of times. */
    String repeat(int times, String line) {
        return run(Collections.nCopies(times, line).toArray(String[]::new));
    }

    /** Admin Alice and the other players join, and /mcistart runs through the countdown to GO. */
    String startGame(String... others) {
        run("join Alice op");
        for (String other : others) run("join " + other);
        return run("Alice /mcistart", "tick 120");
    }

    static Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    static int count(Player player, Material type) {
        return Arrays.stream(player.getInventory().getContents())
            .filter(item -> item != null && item.getType() == type).mapToInt(item -> item.getAmount()).sum();
    }

    static void assertPrinted(String output, String... lines) {
        for (String line : lines) assertTrue(output.contains(line), () -> "not printed: " + line + "\n" + output);
    }

    static void assertNotPrinted(String output, String... lines) {
        for (String line : lines) assertTrue(!output.contains(line), () -> "printed: " + line + "\n" + output);
    }
}
