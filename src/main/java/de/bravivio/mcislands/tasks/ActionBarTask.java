/*
 * Builds one status line per online player from the game manager's team prefix, lives, total
 * deaths against the death limit, and PvP kills, and sends it to that player's action bar. Each
 * run rebuilds every line from current values, so the display stays current only while the task
 * keeps being run. No state is held besides the plugin reference.
 */
package de.bravivio.mcislands.tasks;

import de.bravivio.mcislands.GameManager;
import de.bravivio.mcislands.MCIslandsPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Shows each player's team prefix, lives, deaths and kills in their action bar.
 */
public class ActionBarTask extends BukkitRunnable {

    private final MCIslandsPlugin plugin;

    public ActionBarTask(MCIslandsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // While no game runs nothing is sent, so bars are no longer refreshed.
        if (!plugin.getGameManager().isGameRunning()) return;
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            // Players in spectator mode are skipped and get no status line.
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            // The prefix is added as an unstyled text component, so it keeps the default colour.
            String prefix = plugin.getGameManager().getTeamPrefix(p);
            int lives = plugin.getGameManager().getLives(p.getUniqueId());
            int deaths = plugin.getGameManager().getTotalDeaths(p.getUniqueId());
            int kills = plugin.getGameManager().getPvpKills(p.getUniqueId());
            // Renders, for example, "Leben: 3  |  Tode: 4/10  |  Kills: 2" after the team prefix.
            Component bar =
                    Component.text(prefix)
                        .append(Component.text("Leben: ", NamedTextColor.DARK_RED))
                        .append(Component.text(lives, NamedTextColor.RED))
                        .append(Component.text("  |  ", NamedTextColor.DARK_GRAY))
                        .append(Component.text("Tode: ", NamedTextColor.DARK_GRAY))
                        .append(Component.text(deaths, NamedTextColor.YELLOW))
                        .append(Component.text("/" + GameManager.MAX_DEATHS, NamedTextColor.DARK_GRAY))
                        .append(Component.text("  |  ", NamedTextColor.DARK_GRAY))
                        .append(Component.text("Kills: ", NamedTextColor.DARK_GRAY))
                        .append(Component.text(kills, NamedTextColor.GOLD));
            // Each player is sent a separate component built from their own values, so nobody sees
            // another player's counts.
            p.sendActionBar(bar);
        }
    }
}
