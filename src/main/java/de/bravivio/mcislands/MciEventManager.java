/*
 * Runs eight timed, server-wide game events, chosen at random or by number. Each event announces
 * itself with titles, chat and a sound in the first loaded world, then changes every non-spectator
 * player, the world time or weather, or spawns mobs or a loot chest. Most events then schedule a
 * delayed task that undoes the change or hands out rewards. The shared doubleKillReward flag on
 * the game manager is set by four events; the blood moon and deathmatch end tasks are kept in
 * fields so a repeat can cancel the old timer, and so every end step can recompute the flag from
 * which of those two is still pending. All delays and effect lengths are server ticks, 20 per
 * second.
 */
package de.bravivio.mcislands;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class MciEventManager {

    private final MCIslandsPlugin plugin;

    /**
     * Non-null from bloodMoon until bloodMoonEnd runs, so the other end steps read it as "blood
     * moon still running"; a new blood moon also cancels it to restart the timer.
     */
    private BukkitTask bloodMoonEndTask;
    /**
     * Plays the same role for the deathmatch: set by teamDeathmatch, nulled by teamDeathmatchEnd,
     * and read by the other events' end steps when they recompute the double-kill flag.
     */
    private BukkitTask deathmatchEndTask;
    /**
     * Only used to cancel the previous bounty's expiry when a new target is picked; it is not set
     * back to null when the task runs.
     */
    private BukkitTask bountyEndTask;
    /**
     * Set by each supply drop and read by its removal task as the sign that a drop is still live.
     */
    private Location supplyDropLocation;
    /**
     * Removed at the start of each supply drop while it still exists in the world.
     */
    private ArmorStand dropMarker;

    public MciEventManager(MCIslandsPlugin plugin) {
        this.plugin = plugin;
    }

    // =================================================================
    // RANDOM EVENT SELECTION
    // =================================================================

    public void startRandomEvent() {
        // nextInt(8) gives 0..7, so adding 1 yields 1..8, exactly the eight cases of startEvent,
        // each with chance 1/8.
        int rand = new Random().nextInt(8) + 1;
        Bukkit.broadcastMessage("");
        Bukkit.broadcastMessage("§b§l  ⚡ NEUES EVENT STARTET ⚡");
        // Every event plays its sounds at the spawn of the first loaded world and changes time and
        // weather only there.
        Bukkit.getServer().getWorlds().get(0).playSound(Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
                Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.5f);
        startEvent(rand);
    }

    /**
     * Ids outside 1..8 match no case and do nothing, since the switch has no default; the random
     * path never produces them.
     */
    public void startEvent(int id) {
        switch (id) {
            case 1 -> supplyDrop();
            case 2 -> bloodMoon();
            case 3 -> blitzkrieg();
            case 4 -> mobHorde();
            case 5 -> goldenHour();
            case 6 -> chaosZone();
            case 7 -> teamDeathmatch();
            case 8 -> bountyHunt();
        }
    }

    // =================================================================
    // EVENT 1: SUPPLY DROP
    // =================================================================

    public void supplyDrop() {
        // The isDead check skips a stand that is already gone, so at most one live marker is left
        // to remove.
        if (dropMarker != null && !dropMarker.isDead()) dropMarker.remove();

        broadcastTitle("§6§lSUPPLY DROP",
                "§eEin Versorgungspaket ist gelandet – kämpft darum!",
                Sound.ENTITY_LIGHTNING_BOLT_THUNDER);

        Bukkit.broadcastMessage("");
        Bukkit.broadcastMessage("§6§lSUPPLY DROP");
        Bukkit.broadcastMessage("§eEin Paket ist auf der Map gelandet.");
        Bukkit.broadcastMessage("§cFindet es und verteidigt es gegen alle anderen!");

        World world = Bukkit.getWorlds().get(0);
        Random rand = new Random();
        // nextInt(400) - 200 spans -200..199 on each axis (0 maps to -200, 399 to 199), so the
        // drop lands in a 400 by 400 square around the world origin.
        int x = rand.nextInt(400) - 200;
        int z = rand.nextInt(400) - 200;
        // getHighestBlockAt is the topmost solid block of the column; adding (0.5, 1, 0.5) moves
        // to the centre of the block above it, where the chest goes.
        Location dropLoc = world.getHighestBlockAt(x, z).getLocation().add(0.5, 1, 0.5);

        // Big particle beam from sky
        for (int i = 0; i < 5; i++) {
            // i from 0 to 4 puts beam points 40, 32, 24, 16 and 8 blocks above the chest; their
            // vertical spreads of 20 and 10 overlap into one column.
            Location beamPoint = dropLoc.clone().add(0, 40 - i * 8, 0);
            world.spawnParticle(Particle.FLAME, beamPoint, 500, 0.5, 20, 0.5, 0.03);
            world.spawnParticle(Particle.END_ROD, beamPoint, 200, 0.1, 10, 0.1, 0.01);
        }

        supplyDropLocation = dropLoc;
        // The block at the drop location is the one above the surface, so the chest replaces air
        // or whatever stands there.
        Block block = dropLoc.getBlock();
        block.setType(Material.CHEST);

        // The loot is written 5 ticks after the chest is placed; the type check skips filling if
        // the chest was broken or replaced in between.
        new BukkitRunnable() {
            @Override public void run() {
                if (block.getType() == Material.CHEST) {
                    Chest chest = (Chest) block.getState();
                    // Clearing first means the chest holds only the twelve listed stacks, in slots
                    // 0 to 11.
                    chest.getBlockInventory().clear();
                    chest.getBlockInventory().setItem(0, new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 1));
                    chest.getBlockInventory().setItem(1, new ItemStack(Material.NETHERITE_INGOT, 3));
                    chest.getBlockInventory().setItem(2, enchantedSword());
                    chest.getBlockInventory().setItem(3, new ItemStack(Material.GOLDEN_APPLE, 3));
                    chest.getBlockInventory().setItem(4, new ItemStack(Material.DIAMOND_HELMET, 1));
                    chest.getBlockInventory().setItem(5, new ItemStack(Material.ARROW, 32));
                    chest.getBlockInventory().setItem(6, new ItemStack(Material.DIAMOND_CHESTPLATE, 1));
                    chest.getBlockInventory().setItem(7, new ItemStack(Material.DIAMOND_LEGGINGS, 1));
                    chest.getBlockInventory().setItem(8, new ItemStack(Material.DIAMOND_BOOTS, 1));
                    chest.getBlockInventory().setItem(9, new ItemStack(Material.COOKED_BEEF, 32));
                    chest.getBlockInventory().setItem(10, new ItemStack(Material.ENDER_PEARL, 4));
                    chest.getBlockInventory().setItem(11, new ItemStack(Material.SPLASH_POTION, 3));
                    // update(true) writes the changed state back to the world, forcing it even if
                    // the block type differs at that moment.
                    chest.update(true);
                    Bukkit.broadcastMessage("§6[SUPPLY] §eKiste wurde mit Loot gefüllt!");
                }
            }
        }.runTaskLater(plugin, 5);

        // Block coordinates drop the .5 offsets; the Y shown is the chest's own block, one above
        // the surface.
        Bukkit.broadcastMessage("§6[SUPPLY] §eKoordinaten: §f" + dropLoc.getBlockX() + ", " + dropLoc.getBlockY() + ", " + dropLoc.getBlockZ());

        // Remove chest after 10 min if not claimed
        new BukkitRunnable() {
            @Override public void run() {
                // Runs 12000 ticks after the drop. The block comes from the captured dropLoc, not
                // the field, so each drop's timer acts on its own chest even after a later drop
                // has moved the field.
                if (supplyDropLocation != null) {
                    Block b = dropLoc.getBlock();
                    // Only a chest is turned to air, so a block that replaced it is left alone.
                    // The message still happens; the reset only when no later drop took its place.
                    if (b.getType() == Material.CHEST) b.setType(Material.AIR);
                    Bukkit.broadcastMessage("§8[Supply Drop] §7Die Kiste ist verschwunden!");
                    if (supplyDropLocation == dropLoc) supplyDropLocation = null;
                }
            }
        }.runTaskLater(plugin, 12000);
    }

    /**
     * A diamond sword with Sharpness IV; the true flag lets the level pass the enchantment's
     * normal limit. If getItemMeta returns null, the plain sword is returned.
     */
    private ItemStack enchantedSword() {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        if (meta != null) {
            meta.addEnchant(Enchantment.SHARPNESS, 4, true);
            sword.setItemMeta(meta);
        }
        return sword;
    }

    // =================================================================
    // EVENT 2: BLOODMOON
    // =================================================================

    public void bloodMoon() {
        // Cancelling the pending end before scheduling a new one makes a repeat blood moon run the
        // full 12000 ticks from now, rather than ending at the first one's time.
        if (bloodMoonEndTask != null) bloodMoonEndTask.cancel();

        World world = Bukkit.getWorlds().get(0);
        // 13000 ticks into the day is nightfall; the storm adds rain for the whole event.
        world.setTime(13000);
        world.setStorm(true);

        Bukkit.getServer().showTitle(Title.title(
                Component.text("☽  BLUTMOND  ☾", NamedTextColor.DARK_RED, TextDecoration.BOLD),
                Component.text("Die Nacht gehört dem Blut...", NamedTextColor.RED),
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(4), Duration.ofSeconds(1))
        ));

        world.playSound(world.getSpawnLocation(), Sound.ENTITY_WITHER_SPAWN, 2f, 0.7f);
        world.playSound(world.getSpawnLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.5f);

        Bukkit.broadcastMessage("§4§l  ☽ BLUTMOND ☾");
        Bukkit.broadcastMessage("§cStarke Mobs überrennen alle Inseln. Überlebe!");
        Bukkit.broadcastMessage("§6Kills an Spielern zählen doppelt in dieser Nacht.");
        Bukkit.broadcastMessage("§8Tipp: Treibe deine Feinde in die Mob-Horden!");

        // Particle aura for all players (blood moon aura)
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            // Lava drips appear 20 blocks above each player, spread 10 blocks sideways;
            // Player.spawnParticle shows them only to that player.
            p.spawnParticle(Particle.FALLING_LAVA, p.getLocation().add(0, 20, 0), 100, 10, 0.1, 10, 0.05);
            // 14000 ticks (about 11.7 minutes) outlasts the 12000-tick event, so the buffs run
            // past dawn; amplifier 0 is level I, and ambient with particles off hides the swirls.
            p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 14000, 0, true, false));
            p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 14000, 0, true, false));
        }

        // Spawn mobs at all player positions
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            Location loc = p.getLocation();
            // Three mobs per player at fixed offsets; spawnMobNear puts each on the surface of its
            // offset column, not at the player's height.
            spawnMobNear(loc, EntityType.ZOMBIE, 4, 0, 4);
            spawnMobNear(loc, EntityType.SKELETON, -4, 0, 3);
            spawnMobNear(loc, EntityType.WITCH, 5, 0, -5);
            // Runs right after the spawns, so the new zombies and skeletons get the buffs, along
            // with any others already within 20 blocks.
            buffNearbyMobs(loc);
        }

        // doubleKillReward is one shared flag. Blood moon, blitzkrieg, chaos zone and deathmatch
        // all set it; an end step keeps it while a blood moon or deathmatch is still pending.
        plugin.getGameManager().doubleKillReward = true;

        // 12000 ticks is 10 minutes. The stored handle both allows cancelling and marks the blood
        // moon as pending for other end steps.
        bloodMoonEndTask = new BukkitRunnable() {
            @Override public void run() { bloodMoonEnd(); }
        }.runTaskLater(plugin, 12000);
    }

    /**
     * Searches a box reaching 20 blocks each way. Zombies get Strength III and Speed II, skeletons
     * Speed III; witches and other mobs are left as they are.
     */
    private void buffNearbyMobs(Location loc) {
        for (Entity e : loc.getWorld().getNearbyEntities(loc, 20, 20, 20)) {
            if (e instanceof Zombie z) {
                z.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 14000, 2, true, false));
                z.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 14000, 1, true, false));
            } else if (e instanceof Skeleton s) {
                s.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 14000, 2, true, false));
            }
        }
    }

    public void bloodMoonEnd() {
        World world = Bukkit.getWorlds().get(0);
        // 1000 ticks is early morning, which ends the night set at the start.
        world.setTime(1000);
        world.setStorm(false);
        bloodMoonEndTask = null;
        // Nulling the field above marks the blood moon as over for later blitzkrieg and chaos-zone
        // end steps; here the flag stays true only while a deathmatch is pending.
        plugin.getGameManager().doubleKillReward = deathmatchEndTask != null;

        Bukkit.getServer().showTitle(Title.title(
                Component.text("☀ MORGENGRAUEN ☀", NamedTextColor.YELLOW, TextDecoration.BOLD),
                Component.text("Ihr habt den Blutmond überlebt!", NamedTextColor.WHITE)
        ));
        world.playSound(world.getSpawnLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);

        // Reward survivors
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            // 600 ticks (30 seconds) at amplifier 2 is Regeneration III.
            p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 600, 2, true, false));
            // What does not fit stays in the map addItem returns, so a player with a full
            // inventory gets no apple.
            p.getInventory().addItem(new ItemStack(Material.GOLDEN_APPLE, 1));
            plugin.getGameManager().spawnSimpleFirework(p.getLocation(), Color.WHITE, Color.YELLOW);
        }
        Bukkit.broadcastMessage("§6§l[EVENT END] §eBlutmond vorbei! Alle Überlebenden erhalten Regeneration + 1 Golden Apple.");
    }

    // =================================================================
    // EVENT 3: BLITZKRIEG
    // =================================================================

    public void blitzkrieg() {
        World world = Bukkit.getWorlds().get(0);
        // Thunder and storm are both turned on here and both turned off by the end task 3600 ticks
        // later.
        world.setThundering(true);
        world.setStorm(true);

        Bukkit.getServer().showTitle(Title.title(
                Component.text("⚡  BLITZKRIEG  ⚡", NamedTextColor.YELLOW, TextDecoration.BOLD),
                Component.text("Kills zählen doppelt! Niemand versteckt sich!", NamedTextColor.WHITE)
        ));

        world.playSound(world.getSpawnLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 2f, 0.8f);

        Bukkit.broadcastMessage("§e§l  ⚡ BLITZKRIEG ⚡");
        Bukkit.broadcastMessage("§fAlle Spieler leuchten auf — ihr seid alle sichtbar!");
        Bukkit.broadcastMessage("§6Kills in den nächsten 3 Minuten zählen DOPPELT!");

        // Set without checking the other events; the end task below recomputes it.
        plugin.getGameManager().doubleKillReward = true;

        // Give all players glow effect
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            // 3600 ticks is the 3 minutes the message announces, and the same delay as the end
            // task; Speed amplifier 1 is level II.
            p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 3600, 0, true, false));
            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 3600, 1, true, false));
            p.spawnParticle(Particle.ELECTRIC_SPARK, p.getLocation().add(0,3,0), 100, 3, 3, 3, 0.1);
            // strikeLightningEffect shows the bolt without damage or fire; the offsets place it 5
            // to 7 blocks from the player.
            world.strikeLightningEffect(p.getLocation().add(5,0,5));
            world.strikeLightningEffect(p.getLocation().add(-6,0,3));
        }

        new BukkitRunnable() {
            @Override public void run() {
                world.setThundering(false);
                world.setStorm(false);
                // Recomputed rather than set to false, so a running blood moon or deathmatch keeps
                // double kills. For example, a blitzkrieg ending 3 minutes into a 10-minute blood
                // moon leaves the flag true.
                plugin.getGameManager().doubleKillReward = bloodMoonEndTask != null || deathmatchEndTask != null;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Only Glowing is removed; the Speed from this event runs out by itself at the
                    // same tick count.
                    if (p.getGameMode() != GameMode.SPECTATOR) p.removePotionEffect(PotionEffectType.GLOWING);
                }
                Bukkit.broadcastMessage("§b[EVENT] §7Das Gewitter hat sich verzogen.");
            }
        }.runTaskLater(plugin, 3600);
    }

    // =================================================================
    // EVENT 4: MOB HORDE
    // =================================================================

    public void mobHorde() {
        Bukkit.getServer().showTitle(Title.title(
                Component.text("☠  HORDEN-ANGRIFF  ☠", NamedTextColor.DARK_RED, TextDecoration.BOLD),
                Component.text("Die Untoten überrennen die Inseln!", NamedTextColor.RED)
        ));
        Bukkit.getServer().getWorlds().get(0).playSound(Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
                Sound.ENTITY_ZOMBIE_AMBIENT, 2f, 0.6f);

        Bukkit.broadcastMessage("§4§l☠ HORDEN-ANGRIFF! §cÜberlebe den Ansturm!");

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            Location loc = p.getLocation();
            // Six mobs per player, 5 to 8 blocks away on each side, each placed on its column's
            // surface.
            spawnMobNear(loc, EntityType.ZOMBIE, 5, 0, 5);
            spawnMobNear(loc, EntityType.ZOMBIE, -5, 0, 3);
            spawnMobNear(loc, EntityType.ZOMBIE, 3, 0, -5);
            spawnMobNear(loc, EntityType.SKELETON, 8, 0, 0);
            spawnMobNear(loc, EntityType.SKELETON, -8, 0, 0);
            spawnMobNear(loc, EntityType.SPIDER, 0, 0, 8);
        }

        // The reward comes after 3600 ticks whether or not the spawned mobs are dead; every
        // non-spectator online at that moment gets it.
        new BukkitRunnable() {
            @Override public void run() {
                Bukkit.getServer().showTitle(Title.title(
                        Component.text("HORDE BESIEGT!", NamedTextColor.GREEN, TextDecoration.BOLD),
                        Component.text("Die Überlebenden werden belohnt!", NamedTextColor.YELLOW)
                ));
                Bukkit.getServer().getWorlds().get(0).playSound(Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
                        Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getGameMode() == GameMode.SPECTATOR) continue;
                    p.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 8));
                    p.getInventory().addItem(new ItemStack(Material.GOLDEN_APPLE, 1));
                    p.getInventory().addItem(new ItemStack(Material.COOKED_BEEF, 8));
                }
                Bukkit.broadcastMessage("§a§l[EVENT END] §2Horde besiegt! Überlebende erhalten Items.");
            }
        }.runTaskLater(plugin, 3600);
    }

    // =================================================================
    // EVENT 5: GOLDENE STUNDE
    // =================================================================

    public void goldenHour() {
        World world = Bukkit.getWorlds().get(0);
        // 6000 ticks is noon, and the storm is turned off so the event takes place in daylight.
        world.setTime(6000);
        world.setStorm(false);

        Bukkit.getServer().showTitle(Title.title(
                Component.text("☀  GOLDENE STUNDE  ☀", NamedTextColor.GOLD, TextDecoration.BOLD),
                Component.text("Buffs + Items für alle Überlebenden!", NamedTextColor.YELLOW)
        ));
        world.playSound(world.getSpawnLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.9f);

        Bukkit.broadcastMessage("§6§l  ☀ GOLDENE STUNDE ☀");
        Bukkit.broadcastMessage("§eItems und Buffs für alle lebenden Spieler!");

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 1200, 1, true, false));
            // Saturation at amplifier 255 for 200 ticks (10 seconds) fills hunger and saturation
            // almost at once.
            p.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 200, 255, true, false));
            p.getInventory().addItem(new ItemStack(Material.GOLDEN_APPLE, 2));
            p.getInventory().addItem(new ItemStack(Material.ARROW, 16));
            p.spawnParticle(Particle.END_ROD, p.getLocation().add(0,3,0), 60, 2, 2, 2, 0.05);
            plugin.getGameManager().spawnSimpleFirework(p.getLocation(), Color.YELLOW, Color.WHITE);
        }
    }

    // =================================================================
    // EVENT 6: CHAOS-ZONE
    // =================================================================

    public void chaosZone() {
        Bukkit.getServer().showTitle(Title.title(
                Component.text("💥  CHAOS-ZONE  💥", NamedTextColor.DARK_RED, TextDecoration.BOLD),
                Component.text("Niemand ist sicher — kämpft oder sterbt!", NamedTextColor.RED)
        ));
        Bukkit.getServer().getWorlds().get(0).playSound(Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
                Sound.ENTITY_GENERIC_EXPLODE, 2f, 0.8f);

        Bukkit.broadcastMessage("§4§l  💥 CHAOS-ZONE 💥");
        Bukkit.broadcastMessage("§cAlle Spieler werden zusammengewürfelt!");
        Bukkit.broadcastMessage("§6Kills in den nächsten 60 Sekunden: +2 Kill-Reward!");

        // Teleport all players to a random one's position
        List<Player> alive = Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.getGameMode() != GameMode.SPECTATOR).collect(Collectors.toList());
        // With no living players, nobody is moved and no anchor is picked, but the double-kill
        // window below still opens.
        if (!alive.isEmpty()) {
            Player anchor = alive.get(new Random().nextInt(alive.size()));
            // The anchor location is captured once before the loop, so every player, the anchor
            // included, goes to the same point while the others arrive.
            Location anchorLoc = anchor.getLocation();
            for (Player p : alive) {
                p.teleport(anchorLoc);
                // After the teleport, p.getLocation() is the anchor point, so every player sees
                // the burst there.
                p.spawnParticle(Particle.EXPLOSION_EMITTER, p.getLocation().add(0,1,0), 1, 0.5, 0.5, 0.5, 0);
                p.spawnParticle(Particle.CLOUD, p.getLocation(), 30, 3, 0.1, 3, 0.1);
                p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 1200, 1, true, false));
                p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1200, 0, true, false));
                p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 2, true, false));
            }
        }

        // The window lasts 1200 ticks, the 60 seconds announced above; the end task recomputes the
        // flag instead of clearing it.
        plugin.getGameManager().doubleKillReward = true;
        new BukkitRunnable() {
            @Override public void run() {
                plugin.getGameManager().doubleKillReward = bloodMoonEndTask != null || deathmatchEndTask != null;
                Bukkit.getWorlds().get(0).setStorm(false);
                Bukkit.broadcastMessage("§b[EVENT] §7Das Chaos hat sich gelegt.");
            }
        }.runTaskLater(plugin, 1200);
    }

    // =================================================================
    // EVENT 7: TEAM DEATHMATCH
    // =================================================================

    public void teamDeathmatch() {
        // Cancelling the old end task makes a repeat deathmatch run a fresh 6000 ticks.
        if (deathmatchEndTask != null) deathmatchEndTask.cancel();

        Bukkit.getServer().showTitle(Title.title(
                Component.text("⚔  TEAM DEATHMATCH  ⚔", NamedTextColor.RED, TextDecoration.BOLD),
                Component.text("5 Minuten Chaos! Doppelte Rewards!", NamedTextColor.YELLOW)
        ));
        Bukkit.getServer().getWorlds().get(0).playSound(Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
                Sound.ENTITY_WITHER_SPAWN, 1f, 1f);

        plugin.getGameManager().doubleKillReward = true;

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            // 6000 ticks is the 5 minutes in the subtitle and the same delay as the end task.
            p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 6000, 0, true, false));
            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 6000, 0, true, false));
            p.spawnParticle(Particle.FLAME, p.getLocation(), 50, 1, 2, 1, 0.05);
        }

        // The stored handle marks the deathmatch as pending, which the blood moon, blitzkrieg and
        // chaos-zone end steps read.
        deathmatchEndTask = new BukkitRunnable() {
            @Override public void run() { teamDeathmatchEnd(); }
        }.runTaskLater(plugin, 6000);
    }

    public void teamDeathmatchEnd() {
        deathmatchEndTask = null;
        // Once the deathmatch is over, the flag stays true only while a blood moon is still
        // pending.
        plugin.getGameManager().doubleKillReward = bloodMoonEndTask != null;
        Bukkit.getServer().showTitle(Title.title(
                Component.text("⚔ DEATHMATCH ENDE ⚔", NamedTextColor.GOLD, TextDecoration.BOLD),
                Component.text("Die Kills werden gezählt...", NamedTextColor.YELLOW)
        ));
        Bukkit.getServer().getWorlds().get(0).playSound(Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
                Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.9f);

        Bukkit.broadcastMessage("§6§l  ⚔ DEATHMATCH ERGEBNIS ⚔");
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Removal applies to every online player, spectators included, and to every Strength
            // or Speed effect, whatever event gave it.
            p.removePotionEffect(PotionEffectType.STRENGTH);
            p.removePotionEffect(PotionEffectType.SPEED);
            if (p.getGameMode() != GameMode.SPECTATOR) {
                p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 400, 1, true, false));
                // Each non-spectator gets one result line with their team prefix and PvP kill
                // count, both taken from the game manager.
                String prefix = plugin.getGameManager().getTeamPrefix(p);
                Bukkit.broadcastMessage(prefix + p.getName() + " §7Kills: §c" + plugin.getGameManager().getPvpKills(p.getUniqueId()));
            }
        }
    }

    // =================================================================
    // EVENT 8: KOPFGELD
    // =================================================================

    public void bountyHunt() {
        // The target is whoever the game manager's getTopKillPlayer returns.
        Optional<? extends Player> topKiller = plugin.getGameManager().getTopKillPlayer();
        // Without a top killer, nothing else happens: no target is set, and no title, buffs or end
        // task are given. A previous bounty keeps its expiry.
        if (topKiller.isEmpty()) {
            Bukkit.broadcastMessage("§8[Bounty] §7Kein geeignetes Ziel gefunden.");
            return;
        }
        // Cancelled only once a target exists, so a new bounty replaces the old expiry. The
        // cancelled task no longer removes the old target's glow.
        if (bountyEndTask != null) bountyEndTask.cancel();
        Player target = topKiller.get();
        // Stored by UUID in the game manager; the end task compares against this value.
        plugin.getGameManager().setBountyTarget(target.getUniqueId());

        Bukkit.getServer().showTitle(Title.title(
                Component.text("💀  KOPFGELD  💀", NamedTextColor.DARK_RED, TextDecoration.BOLD),
                Component.text("Der mächtigste Krieger ist markiert!", NamedTextColor.RED)
        ));
        Bukkit.getServer().getWorlds().get(0).playSound(Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
                Sound.ENTITY_WITHER_SPAWN, 2f, 0.7f);

        Bukkit.broadcastMessage("§4§l  💀 KOPFGELD-EVENT 💀");
        Bukkit.broadcastMessage("§cDer Spieler mit den meisten Kills wird zum Ziel!");
        Bukkit.broadcastMessage("§6Ziel: §e§l" + target.getName() + " §6— töte ihn für epische Belohnungen!");

        // Give target buffs
        target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 6000, 0, true, false));
        // Same 6000 ticks as the end task: the target glows for others to find, and gets Strength
        // II and Resistance I.
        target.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 6000, 1, true, false));
        target.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 6000, 0, true, false));
        target.spawnParticle(Particle.FLAME, target.getLocation().add(0,2,0), 40, 0.5, 1, 0.5, 0.05);

        bountyEndTask = new BukkitRunnable() {
            @Override public void run() {
                // Glowing is removed whether or not the bounty was claimed, but only when the
                // target is online.
                if (target.isOnline()) target.removePotionEffect(PotionEffectType.GLOWING);
                // A claimed bounty was already cleared by handlePvpKill: then the target did not
                // survive.
                if (!target.getUniqueId().equals(plugin.getGameManager().getBountyTarget())) return;
                // Clearing the target ends the bounty before the expiry is announced.
                plugin.getGameManager().setBountyTarget(null);
                Bukkit.getServer().showTitle(Title.title(
                        Component.text("KOPFGELD ABGELAUFEN", NamedTextColor.DARK_GRAY, TextDecoration.BOLD),
                        Component.text("Das Ziel hat überlebt!", NamedTextColor.GRAY)
                ));
                Bukkit.broadcastMessage("§8[BOUNTY END] §7Das Kopfgeld ist abgelaufen. Das Ziel hat überlebt!");
            }
        }.runTaskLater(plugin, 6000);
    }

    // =================================================================
    // HELPERS
    // =================================================================

    private void broadcastTitle(String title, String subtitle, Sound sound) {
        // Title and subtitle carry section-sign colour codes; the sound plays at the first world's
        // spawn.
        Bukkit.getServer().showTitle(Title.title(LegacyComponentSerializer.legacySection().deserialize(title),
                LegacyComponentSerializer.legacySection().deserialize(subtitle)));
        // Played at full volume and normal pitch, unlike most events, which set their own.
        Bukkit.getServer().getWorlds().get(0).playSound(Bukkit.getServer().getWorlds().get(0).getSpawnLocation(), sound, 1f, 1f);
    }

    /**
     * dy is added but then overwritten by the new Y, so it has no effect. Example: base (10, 64,
     * 10) with dx 4 and dz 4 gives column (14, 14); if its highest block is at Y 70, the mob
     * spawns at Y 71.
     */
    private void spawnMobNear(Location base, EntityType type, int dx, int dy, int dz) {
        Location loc = base.clone().add(dx, dy, dz);
        // Replacing Y puts the mob on top of the column's highest block, so a player under a roof
        // or in a cave gets mobs on the surface above, not beside them.
        loc.setY(loc.getWorld().getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ()) + 1);
        loc.getWorld().spawnEntity(loc, type);
    }
}
