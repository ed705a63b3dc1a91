// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.Inventory;

/**
 * A flat world: grass up to y = 64, air above, except for the blocks that were set. Chests keep
 * their inventory with their block.
 */
public class World {

    public static final int GROUND = 64;
    private static final int BOTTOM = -64;

    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, Inventory> chests = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long time;
    private boolean storm, thundering;

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Location getSpawnLocation() { return new Location(this, 0.5, GROUND + 1, 0.5); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y <= GROUND ? Material.GRASS_BLOCK : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        if (type == Material.CHEST) chests.put(List.of(x, y, z), new Inventory(27, "chest"));
        else chests.remove(List.of(x, y, z));
        System.out.println("[" + name + "] block " + x + ", " + y + ", " + z + " is now " + type);
    }

    public Inventory getChestInventory(int x, int y, int z) { return chests.get(List.of(x, y, z)); }

    public int getHighestBlockYAt(int x, int z) {
        int y = GROUND;
        for (List<Integer> key : blocks.keySet())
            if (key.get(0) == x && key.get(2) == z) y = Math.max(y, key.get(1));
        while (y > BOTTOM && getType(x, y, z) == Material.AIR) y--;
        return y;
    }

    public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }

    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        Entity entity = switch (type) {
            case ZOMBIE -> new Zombie(at);
            case SKELETON -> new Skeleton(at);
            case ARMOR_STAND -> new ArmorStand(at);
            case FIREWORK_ROCKET -> new Firework(at);
            default -> new LivingEntity(type, at);
        };
        entities.add(entity);
        System.out.println("[" + name + "] " + type + " spawned at " + at);
        return entity;
    }

    /** Spawned entities that were not removed (players are not among them). */
    public List<Entity> getEntities() { return entities; }

    /** Entities and online players in this world within the box around the location. */
    public List<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(Bukkit.getOnlinePlayers());
        all.removeIf(e -> {
            Location l = e.getLocation();
            return l.getWorld() != this || Math.abs(l.getX() - location.getX()) > dx
                || Math.abs(l.getY() - location.getY()) > dy || Math.abs(l.getZ() - location.getZ()) > dz;
        });
        return all;
    }

    /**
     * Keeps the time exactly as set, so after setTime(30000) this reads back 30000, whereas Bukkit
     * keeps the time of day within 0 to 23999 and would read back 6000.
     */
    public long getTime() { return time; }
    public boolean hasStorm() { return storm; }
    public boolean isThundering() { return thundering; }

    public void setTime(long time) {
        this.time = time;
        System.out.println("[" + name + "] time " + time);
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
        System.out.println("[" + name + "] storm " + storm);
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
        System.out.println("[" + name + "] thundering " + thundering);
    }

    /**
     * Only prints a line, while Bukkit shows a harmless lightning strike to the players who can
     * see it.
     */
    public void strikeLightningEffect(Location location) {
        System.out.println("[" + name + "] lightning effect at " + location);
    }

    /**
     * Volume is ignored here, while Bukkit uses it for how far the sound carries.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound + " at " + location + String.format(Locale.ROOT, " (pitch %.1f)", pitch));
    }

    /**
     * The offsets and the extra value are ignored here, while Bukkit uses them to spread the
     * particles.
     */
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
        System.out.println("[" + name + "] " + count + " " + particle + " particles at " + location);
    }
}
