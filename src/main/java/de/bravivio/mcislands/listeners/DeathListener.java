/*
 * Counts every player death while a game runs, hands kills by another player to the game manager's
 * PvP handling with the vanilla death message removed, shows the victim a death title otherwise,
 * and eliminates the victim once their total deaths reach the death limit.
 */
package de.bravivio.mcislands.listeners;

import de.bravivio.mcislands.GameManager;
import de.bravivio.mcislands.MCIslandsPlugin;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {

    private final MCIslandsPlugin plugin;

    public DeathListener(MCIslandsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH priority means this handler runs after any LOW and NORMAL handlers for the same death
     * event.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Deaths outside a running game are neither counted nor shown.
        if (!plugin.getGameManager().isGameRunning()) return;

        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        UUID vid = victim.getUniqueId();

        // Tode immer zählen
        int newTotalDeaths = plugin.getGameManager().incrementTotalDeaths(vid);

        // Deaths with no killer and self-inflicted kills both take the title branch.
        if (killer != null && !killer.equals(victim)) {
            // Passing null clears the death message for this event.
            event.deathMessage(null);
            plugin.getGameManager().handlePvpKill(killer, victim);
        } else {
            // Kein PvP-Tod: Titel anzeigen
            int currentLives = plugin.getGameManager().getLives(vid);
            // The death count shown is the value returned by the increment above, so it already
            // includes this death.
            victim.showTitle(Title.title(
                Component.text("GESTORBEN", NamedTextColor.RED, TextDecoration.BOLD),
                Component.text("Tode: " + newTotalDeaths + "/" + GameManager.MAX_DEATHS + "  |  Leben: " + currentLives, NamedTextColor.GRAY)
            ));
        }

        // Todesgrenze prüfen
        if (newTotalDeaths >= GameManager.MAX_DEATHS) {
            // The check runs after both branches, so a PvP death can also eliminate; with a limit
            // of 10, the tenth death returns 10 and triggers it.
            plugin.getGameManager().eliminatePlayer(victim, true);
        }
    }
}
