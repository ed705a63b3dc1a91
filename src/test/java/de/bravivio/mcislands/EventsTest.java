/*
 * Runs each of the eight events through "/mci event N" during a running game and checks its
 * effects on the world, the players and the game manager. Where an event has an end, the test
 * advances the clock by that event's length and checks the cleanup. Events that turn on
 * doubleKillReward are expected to turn it off again when they end. The supply drop is checked by
 * reading its printed coordinates back and inspecting the block there.
 */
package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class EventsTest extends StandInTest {

    @Test
    void supplyDropPlacesAChestFilledFiveTicksLaterThatGoesAfter12000Ticks() {
        startGame("Bob");
        String drop = run("Alice /mci event 1");
        assertPrinted(drop, "[Bob title] SUPPLY DROP | Ein Versorgungspaket ist gelandet \u2013 k\u00e4mpft darum!");
        // The drop's position is only known from its message, so it is parsed back out.
        int[] at = dropCoordinates(drop);
        int x = at[0], y = at[1], z = at[2];
        World world = Bukkit.getWorlds().get(0);
        // The chest is expected to be the highest block at its column, one block above
        // World.GROUND.
        assertEquals(world.getHighestBlockYAt(x, z), y);
        assertEquals(y - 1, World.GROUND);
        Chest chest = (Chest) world.getBlockAt(x, y, z).getState();
        // The chest is placed empty and gets its loot five ticks later.
        assertPrinted(run("tick 5"), "[Bob] [SUPPLY] Kiste wurde mit Loot gef\u00fcllt!");
        // Counting non-null slots gives the number of loot stacks, expected to be 12.
        assertEquals(12, Arrays.stream(chest.getBlockInventory().getContents()).filter(Objects::nonNull).count());
        // 5 + 5995 = 6000 ticks after the first drop, a second one lands; 6000 more ticks reach
        // 12000 for the first chest, which goes, while the second, only 6000 ticks old, stays
        // until the next 6000.
        int[] second = dropCoordinates(run("tick 5995", "Alice /mci event 1"));
        assertPrinted(run("tick 6000"), "[Bob] [Supply Drop] Die Kiste ist verschwunden!");
        assertEquals(Material.AIR, world.getBlockAt(x, y, z).getType());
        assertEquals(Material.CHEST, world.getBlockAt(second[0], second[1], second[2]).getType());
        run("tick 6000");
        assertEquals(Material.AIR, world.getBlockAt(second[0], second[1], second[2]).getType());
    }

    /** The x, y and z that a supply drop printed. */
    private static int[] dropCoordinates(String output) {
        // Takes the text after the coordinates label up to the line end, splits "x, y, z" on ", "
        // and parses each part; if no drop was printed, the index [1] throws.
        return Arrays.stream(output.split("\\[SUPPLY\\] Koordinaten: ")[1].split("\\R")[0].split(", "))
            .mapToInt(Integer::parseInt).toArray();
    }

    @Test
    void bountyHuntMarksTheTopKillerAndPaysWhoeverKillsThem() {
        startGame("Bob", "Carl");
        // Alice's kill makes her the top killer before the bounty event marks a target.
        run("kill Alice Carl", "Alice /mci event 8");
        Player alice = player("Alice");
        assertEquals(alice.getUniqueId(), plugin.getGameManager().getBountyTarget());
        assertNotNull(alice.getPotionEffect(PotionEffectType.GLOWING));
        assertNotNull(alice.getPotionEffect(PotionEffectType.STRENGTH));
        assertNotNull(alice.getPotionEffect(PotionEffectType.RESISTANCE));
        // Bob, killing the marked Alice, should get a totem and clear the bounty, so no expiry
        // message may follow 6000 ticks later.
        assertPrinted(run("kill Bob Alice"), "[Carl] [\uD83D\uDC80 BOUNTY] Bob hat das Kopfgeld eingel\u00f6st!");
        assertEquals(1, count(player("Bob"), Material.TOTEM_OF_UNDYING));
        assertNull(plugin.getGameManager().getBountyTarget());
        assertNotPrinted(run("tick 6000"), "KOPFGELD ABGELAUFEN", "Das Kopfgeld ist abgelaufen");
    }

    private static long spawned(EntityType type) {
        // Counts entities of one type in the first world.
        return Bukkit.getWorlds().get(0).getEntities().stream().filter(e -> e.getType() == type).count();
    }

    @Test
    void bloodMoonBringsNightMobsAndDoubleRewardsUntilMorning() {
        startGame("Bob");
        run("Alice /mci event 2");
        World world = Bukkit.getWorlds().get(0);
        // The blood moon is expected to set time 13000, bring a storm and night vision, and spawn
        // two each of zombies, skeletons and witches.
        assertEquals(13000, world.getTime());
        assertTrue(world.hasStorm());
        assertNotNull(player("Bob").getPotionEffect(PotionEffectType.NIGHT_VISION));
        assertEquals(List.of(2L, 2L, 2L), List.of(spawned(EntityType.ZOMBIE), spawned(EntityType.SKELETON), spawned(EntityType.WITCH)));
        Zombie zombie = (Zombie) world.getEntities().stream().filter(e -> e instanceof Zombie).findFirst().get();
        // An amplifier of 2 means Strength III.
        assertEquals(2, zombie.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        assertTrue(plugin.getGameManager().doubleKillReward);
        // Morning comes 12000 ticks later: time 1000, double rewards off, and a golden apple with
        // Regeneration for the survivors.
        assertPrinted(run("tick 12000"), "[Bob title] \u2600 MORGENGRAUEN \u2600 | Ihr habt den Blutmond \u00fcberlebt!");
        assertEquals(1000, world.getTime());
        assertFalse(plugin.getGameManager().doubleKillReward);
        assertEquals(1, count(player("Bob"), Material.GOLDEN_APPLE));
        assertNotNull(player("Bob").getPotionEffect(PotionEffectType.REGENERATION));
    }

    @Test
    void blitzkriegMakesEveryoneGlowWithDoubleRewardsFor3600Ticks() {
        startGame("Bob");
        // Blitzkrieg is expected to strike a lightning effect, printed by the world.
        assertPrinted(run("Alice /mci event 3"), "[world] lightning effect at ");
        World world = Bukkit.getWorlds().get(0);
        assertTrue(world.isThundering());
        assertNotNull(player("Bob").getPotionEffect(PotionEffectType.GLOWING));
        assertNotNull(player("Bob").getPotionEffect(PotionEffectType.SPEED));
        assertTrue(plugin.getGameManager().doubleKillReward);
        assertPrinted(run("tick 3600"), "[Bob] [EVENT] Das Gewitter hat sich verzogen.");
        assertFalse(world.isThundering());
        assertNull(player("Bob").getPotionEffect(PotionEffectType.GLOWING));
        assertFalse(plugin.getGameManager().doubleKillReward);
    }

    @Test
    void mobHordeSpawnsNearLivingPlayersAndRewardsSurvivors() {
        startGame("Bob", "Carl");
        // Carl is eliminated first so the test can check that only living players get the horde
        // rewards.
        repeat(10, "die Carl");
        run("Alice /mci event 4");
        assertEquals(List.of(6L, 4L, 2L), List.of(spawned(EntityType.ZOMBIE), spawned(EntityType.SKELETON), spawned(EntityType.SPIDER)));
        assertPrinted(run("tick 3600"), "[Bob] [EVENT END] Horde besiegt! \u00dcberlebende erhalten Items.");
        // Surviving the 3600 ticks should give Bob 8 iron ingots, a golden apple and 8 cooked
        // beef.
        assertEquals(List.of(8, 1, 8), List.of(count(player("Bob"), Material.IRON_INGOT),
            count(player("Bob"), Material.GOLDEN_APPLE), count(player("Bob"), Material.COOKED_BEEF)));
        assertEquals(0, count(player("Carl"), Material.IRON_INGOT));
    }

    @Test
    void goldenHourGivesBuffsAndItems() {
        startGame("Bob");
        // The golden hour is expected to set time 6000, give Saturation and hand out 2 golden
        // apples and 16 arrows.
        assertPrinted(run("Alice /mci event 5"), "[Bob title] \u2600  GOLDENE STUNDE  \u2600 | ", "[world] FIREWORK_ROCKET spawned");
        assertEquals(6000, Bukkit.getWorlds().get(0).getTime());
        assertNotNull(player("Bob").getPotionEffect(PotionEffectType.SATURATION));
        assertEquals(List.of(2, 16), List.of(count(player("Bob"), Material.GOLDEN_APPLE), count(player("Bob"), Material.ARROW)));
    }

    @Test
    void chaosZoneGathersEveryLivingPlayerAtOneOfThem() {
        startGame("Bob", "Carl");
        // Bob is moved away first so that gathering everyone at one spot is visible; the players'
        // locations are then compared as printed strings.
        player("Bob").teleport(new Location(Bukkit.getWorlds().get(0), 80, 65, -30));
        run("Alice /mci event 6");
        assertEquals(1, Stream.of("Alice", "Bob", "Carl").map(n -> player(n).getLocation().toString()).distinct().count());
        assertNotNull(player("Carl").getPotionEffect(PotionEffectType.RESISTANCE));
        assertTrue(plugin.getGameManager().doubleKillReward);
        assertPrinted(run("tick 1200"), "[Bob] [EVENT] Das Chaos hat sich gelegt.");
        assertFalse(plugin.getGameManager().doubleKillReward);
    }

    @Test
    void teamDeathmatchBroadcastsEachLivingPlayersKillsAfter6000Ticks() {
        startGame("Bob");
        // Bob's kill before event 7 gives the result line something to count: after 6000 ticks Bob
        // should show 1 kill and Alice 0.
        run("kill Bob Alice", "Alice /mci event 7");
        assertNotNull(player("Alice").getPotionEffect(PotionEffectType.STRENGTH));
        assertTrue(plugin.getGameManager().doubleKillReward);
        String end = run("tick 6000");
        assertPrinted(end, "[Alice]   \u2694 DEATHMATCH ERGEBNIS \u2694", "] Bob Kills: 1\n", "] Alice Kills: 0\n");
        assertFalse(plugin.getGameManager().doubleKillReward);
        assertNull(player("Alice").getPotionEffect(PotionEffectType.STRENGTH));
    }

    @Test
    void aBountyExpiresWhenItsTargetSurvivesAndNeedsSomeoneToMark() {
        startGame("Bob");
        // Event 8 should find a target even with no kills yet, and 6000 ticks later the bounty
        // runs out with no one having claimed it.
        run("Alice /mci event 8");
        assertPrinted(run("tick 6000"), "[Bob title] KOPFGELD ABGELAUFEN | Das Ziel hat \u00fcberlebt!");
        assertNull(plugin.getGameManager().getBountyTarget());
        // With both players eliminated, no one is left to mark.
        repeat(10, "die Alice");
        repeat(10, "die Bob");
        assertPrinted(run("Alice /mci event 8"), "[Alice] [Bounty] Kein geeignetes Ziel gefunden.");
    }
}
