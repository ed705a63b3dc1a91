// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/** A player; whatever they are shown or given is printed as one line. */
public class Player extends LivingEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final UUID id;
    private final boolean op;
    private final Inventory inventory;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Player killer;

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
        // Each name always gets the UUID that an offline-mode server derives from it, never an
        // online account's UUID.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new Inventory(36, name);
    }

    @Override public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    /** Every permission falls to operators, as mcislands.admin does by its default in plugin.yml. */
    public boolean hasPermission(String permission) { return op; }
    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }
    public Inventory getInventory() { return inventory; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        System.out.println("[" + name + "] game mode " + mode);
    }

    @Override
    public void sendMessage(Component message) { System.out.println("[" + name + "] " + Server.plain(message)); }

    @Override
    public void sendActionBar(Component message) { System.out.println("[" + name + " action bar] " + Server.plain(message)); }

    @Override
    public void showTitle(Title title) {
        System.out.println("[" + name + " title] " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    /**
     * Prints only the sound's name; the location, volume and pitch are ignored, while Bukkit plays
     * the sound to this player at that location.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] hears " + sound);
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
        System.out.println("[" + name + "] sees " + count + " " + particle + " particles at " + location);
    }
}
