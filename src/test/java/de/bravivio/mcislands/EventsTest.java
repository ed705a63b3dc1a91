package de.bravivio.mcislands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class EventsTest extends StandInTest {

    @Test
    void supplyDropPlacesAChestFilledFiveTicksLaterThatGoesAfter12000Ticks() {
        startGame("Bob");
        String drop = run("Alice /mci event 1");
        assertPrinted(drop, "[Bob title] SUPPLY DROP | Ein Versorgungspaket ist gelandet \u2013 k\u00e4mpft darum!");
        String[] at = drop.split("\\[SUPPLY\\] Koordinaten: ")[1].split("\\R")[0].split(", ");
        int x = Integer.parseInt(at[0]), y = Integer.parseInt(at[1]), z = Integer.parseInt(at[2]);
        World world = Bukkit.getWorlds().get(0);
        assertEquals(world.getHighestBlockYAt(x, z), y);
        assertEquals(y - 1, World.GROUND);
        Chest chest = (Chest) world.getBlockAt(x, y, z).getState();
        assertPrinted(run("tick 5"), "[Bob] [SUPPLY] Kiste wurde mit Loot gef\u00fcllt!");
        assertEquals(12, Arrays.stream(chest.getBlockInventory().getContents()).filter(Objects::nonNull).count());
        assertPrinted(run("tick 11995"), "[Bob] [Supply Drop] Die Kiste ist verschwunden!");
        assertEquals(Material.AIR, world.getBlockAt(x, y, z).getType());
    }

    @Test
    void bountyHuntMarksTheTopKillerAndPaysWhoeverKillsThem() {
        startGame("Bob", "Carl");
        run("kill Alice Carl", "Alice /mci event 8");
        Player alice = player("Alice");
        assertEquals(alice.getUniqueId(), plugin.getGameManager().getBountyTarget());
        assertNotNull(alice.getPotionEffect(PotionEffectType.GLOWING));
        assertNotNull(alice.getPotionEffect(PotionEffectType.STRENGTH));
        assertNotNull(alice.getPotionEffect(PotionEffectType.RESISTANCE));
        assertPrinted(run("kill Bob Alice"), "[Carl] [\uD83D\uDC80 BOUNTY] Bob hat das Kopfgeld eingel\u00f6st!");
        assertEquals(1, count(player("Bob"), Material.TOTEM_OF_UNDYING));
        assertNull(plugin.getGameManager().getBountyTarget());
        assertNotPrinted(run("tick 6000"), "KOPFGELD ABGELAUFEN", "Das Kopfgeld ist abgelaufen");
    }
}
