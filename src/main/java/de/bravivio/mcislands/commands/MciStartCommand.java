/*
 * Lets a player with mcislands.admin start a game through /mcistart. Console senders and players
 * without the permission only get a message, and any arguments are ignored. Everything beyond the
 * checks happens in GameManager.startGame.
 */
package de.bravivio.mcislands.commands;

import de.bravivio.mcislands.MCIslandsPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /mcistart – Startet das Spiel.
 * Nur mit Permission mcislands.admin.
 */
public class MciStartCommand implements CommandExecutor {

    private final MCIslandsPlugin plugin;

    public MciStartCommand(MCIslandsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("[MCI] Nur von einem Spieler ausführbar.");
            return true;
        }
        if (!player.hasPermission("mcislands.admin")) {
            player.sendMessage(Component.text("[MCI] Keine Berechtigung.", NamedTextColor.RED));
            return true;
        }
        // The issuing player is passed on, and true is returned on every path so Bukkit shows no
        // usage message.
        plugin.getGameManager().startGame(player);
        return true;
    }
}
