/*
 * Handles /mci for players who hold mcislands.admin. The first argument picks a branch (elite,
 * event, stop, status, test); each branch forwards to the game manager or the event manager, and
 * an unknown word prints the help. The elite branch reads a second action, and for add and remove
 * it resolves an online player by exact name before delegating. onTabComplete offers the same
 * words by argument position, so a new subcommand needs an entry in both places. Every path of
 * onCommand returns true, so Bukkit never prints its own usage text.
 */
package de.bravivio.mcislands.commands;

import de.bravivio.mcislands.MCIslandsPlugin;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /mci Befehlsmodul
 * Alle Befehle unter dem Namespace /mci zusammengefasst.
 *
 * Elite-Befehle:
 *   /mci elite add <Spieler>     – Spieler als Elitekrieger vormerken
 *   /mci elite remove <Spieler>  – Vormerkung entfernen
 *   /mci elite list              – Alle Team-Mitglieder anzeigen
 *   /mci elite reset             – Alle Vormerkungen löschen
 */
public class MciCommand implements CommandExecutor, TabCompleter {

    /**
     * Used only to reach the managers when a command runs; each call looks them up again instead
     * of caching them.
     */
    private final MCIslandsPlugin plugin;

    public MciCommand(MCIslandsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are rejected before the permission check, since every branch
        // below needs a Player to reply to or to pass on as the acting player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("[MCI] Nur von einem Spieler ausführbar.");
            return true;
        }

        if (!player.hasPermission("mcislands.admin")) {
            player.sendMessage(Component.text("[MCI] Keine Berechtigung.", NamedTextColor.RED));
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // toLowerCase makes subcommands case-insensitive, so /mci ELITE list behaves like /mci
        // elite list.
        switch (args[0].toLowerCase()) {

            case "elite" -> {
                if (args.length < 2) {
                    player.sendMessage(Component.text(
                        "[Elite] Verwendung: /mci elite add|remove|list|reset [Spieler]",
                        NamedTextColor.RED));
                    return true;
                }
                switch (args[1].toLowerCase()) {
                    case "add" -> {
                        if (args.length < 3) {
                            player.sendMessage(Component.text("[Elite] Spielername angeben!", NamedTextColor.RED));
                            return true;
                        }
                        // getPlayerExact matches a whole name only, with no prefix matching. An
                        // offline or misspelled name returns null and ends the command here.
                        Player target = Bukkit.getPlayerExact(args[2]);
                        if (target == null) {
                            player.sendMessage(Component.text("[Elite] Spieler nicht online: " + args[2], NamedTextColor.RED));
                            return true;
                        }
                        // No confirmation is sent after this call, unlike the reset branch, which
                        // sends its own message.
                        plugin.getGameManager().addPreElite(target, player);
                    }
                    case "remove" -> {
                        if (args.length < 3) {
                            player.sendMessage(Component.text("[Elite] Spielername angeben!", NamedTextColor.RED));
                            return true;
                        }
                        Player target = Bukkit.getPlayerExact(args[2]);
                        if (target == null) {
                            player.sendMessage(Component.text("[Elite] Spieler nicht online: " + args[2], NamedTextColor.RED));
                            return true;
                        }
                        plugin.getGameManager().removePreElite(target, player);
                    }
                    case "list" -> plugin.getGameManager().listTeams(player);
                    case "reset" -> {
                        plugin.getGameManager().resetPreElite();
                        player.sendMessage(Component.text("[Elite] Alle Elite-Vormerkungen entfernt.", NamedTextColor.GRAY));
                    }
                    default -> player.sendMessage(Component.text("[Elite] Unbekannte Aktion. Nutze: add|remove|list|reset", NamedTextColor.RED));
                }
            }

            case "event" -> {
                // Events are refused unless a game is running; the test branch below skips this
                // check.
                if (!plugin.getGameManager().isGameRunning()) {
                    player.sendMessage(Component.text("[MCI] Kein Spiel aktiv.", NamedTextColor.RED));
                    return true;
                }
                if (args.length < 2) { sendEventHelp(player); return true; }
                try {
                    int id = Integer.parseInt(args[1]);
                    // Only 1 to 8 are accepted, matching sendEventHelp and the tab completions.
                    // For example, "9" or "0" shows the help, and "abc" reaches the catch below,
                    // which shows the same help.
                    if (id < 1 || id > 8) { sendEventHelp(player); return true; }
                    player.sendMessage(Component.text("[MCI] Starte Event #" + id + "...", NamedTextColor.AQUA));
                    plugin.getEventManager().startEvent(id);
                } catch (NumberFormatException e) {
                    sendEventHelp(player);
                }
            }

            case "stop" -> {
                // Stopping is allowed during the countdown as well as during the game; it is
                // refused only when neither is running.
                if (!plugin.getGameManager().isGameRunning() && !plugin.getGameManager().isCountdownRunning()) {
                    player.sendMessage(Component.text("[MCI] Kein Spiel aktiv.", NamedTextColor.RED));
                    return true;
                }
                plugin.getGameManager().stopGame(player);
            }

            case "status" -> {
                player.sendMessage(Component.text("=== MC Islands Status ===", NamedTextColor.GOLD));
                player.sendMessage(Component.text("Spiel aktiv: " + (plugin.getGameManager().isGameRunning() ? "§aJA" : "§cNEIN"), NamedTextColor.GRAY));
                // Counts every online player who is not in spectator mode. With 5 online and 2
                // spectating it shows 3, and online players outside the game are counted as well.
                long alive = Bukkit.getOnlinePlayers().stream()
                        .filter(p -> p.getGameMode() != GameMode.SPECTATOR)
                        .count();
                player.sendMessage(Component.text("Lebende Spieler: §e" + alive, NamedTextColor.GRAY));
                plugin.getGameManager().listTeams(player);
            }

            case "test" -> {
                player.sendMessage(Component.text("[TEST] Starte Event-Test 1 (Supply Drop)...", NamedTextColor.AQUA));
                // Starts event 1 directly, without the running-game check or the range check used
                // by the event branch.
                plugin.getEventManager().startEvent(1);
            }

            default -> sendHelp(player);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // args.length is the position being typed: 1 while completing the subcommand, 2 for the
        // elite action or event number, 3 for a player name.
        if (args.length == 1) {
            return Arrays.asList("elite", "event", "stop", "status", "test");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("elite")) {
            return Arrays.asList("add", "remove", "list", "reset");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("event")) {
            return Arrays.asList("1","2","3","4","5","6","7","8");
        }
        // Only the second word is checked here, so any first word followed by add or remove gets
        // online player names as suggestions.
        if (args.length == 3 && (args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("remove"))) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        }
        // This is an empty list, not null, so Bukkit shows no suggestions instead of falling back
        // to its default list of player names.
        return List.of();
    }

    /**
     * Uses legacy section-sign color codes in plain strings instead of Adventure components.
     */
    private void sendHelp(Player p) {
        p.sendMessage("§6§l=== MC Islands Befehle ===");
        p.sendMessage("§e/mcistart §7— Spiel starten (Teams + Countdown)");
        p.sendMessage("§e/mci elite add <Spieler> §7— Spieler als Elitekrieger vormerken");
        p.sendMessage("§e/mci elite remove <Spieler> §7— Elitekrieger-Vormerkung entfernen");
        p.sendMessage("§e/mci elite list §7— Alle Teams anzeigen");
        p.sendMessage("§e/mci elite reset §7— Alle Vormerkungen löschen");
        p.sendMessage("§e/mci event <1-8> §7— Event manuell starten");
        p.sendMessage("§e/mci stop §7— Spiel stoppen");
        p.sendMessage("§e/mci status §7— Status anzeigen");
    }

    private void sendEventHelp(Player p) {
        // The empty first line separates the box from earlier chat lines.
        p.sendMessage("");
        p.sendMessage("§b  ╔══ EVENT TRIGGER ═══════════════╗");
        p.sendMessage("§b  ║  §e/mci event <1-8>");
        p.sendMessage("§b  ╠════════════════════════════════╣");
        p.sendMessage("§b  ║  §61 §f= 📦  Supply Drop");
        p.sendMessage("§b  ║  §62 §f= ☽   Blutmond");
        p.sendMessage("§b  ║  §63 §e= ⚡  Blitzkrieg (PvP)");
        p.sendMessage("§b  ║  §64 §f= ☠   Mob-Horde");
        p.sendMessage("§b  ║  §65 §f= ☀   Goldene Stunde");
        p.sendMessage("§b  ║  §66 §c= 💥  Chaos-Zone (PvP)");
        p.sendMessage("§b  ║  §67 §f= ⚔   Team Deathmatch");
        p.sendMessage("§b  ║  §68 §f= 💀  Kopfgeld-Hunt");
        p.sendMessage("§b  ╚════════════════════════════════╝");
    }
}
