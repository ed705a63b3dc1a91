/*
 * Runs one round of a team elimination game on a Bukkit server: it builds five scoreboard teams,
 * starts a five-second countdown, then tracks lives, kills and deaths per player UUID until one
 * team is left. Kill handling drives the flow: each kill gives the killer rewards, may claim the
 * bounty, takes a life from the victim, may eliminate the victim to spectator mode, and two
 * seconds later asks checkWinner whether one team or none remains. While a round runs, a per-tick
 * timer starts a random event every 24000 ticks if enough players are in play. The running flag is
 * shared by the kill handler, the winner check, the timer and the end ceremonies, which clear it
 * so later calls do nothing.
 */
package de.bravivio.mcislands;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class GameManager {

    /**
     * Starting lives per round, and the value getLives reports for a player with no entry.
     */
    public static final int MAX_LIVES  = 3;
    /**
     * Death count at or above which a victim is eliminated even with lives left.
     */
    public static final int MAX_DEATHS = 10;

    private final MCIslandsPlugin plugin;

    private boolean gameRunning = false;
    /**
     * Read on each kill; when true the kill reward is doubled (2 apples and 16 arrows instead of 1
     * and 8).
     */
    public  boolean doubleKillReward = false;

    /**
     * All three maps are keyed by player UUID and refilled for online players at each startGame;
     * entries of players who are offline at that moment keep their old values.
     */
    private final Map<UUID, Integer> lives       = new HashMap<>();
    private final Map<UUID, Integer> pvpKills    = new HashMap<>();
    private final Map<UUID, Integer> totalDeaths = new HashMap<>();

    /**
     * Players marked for the elite team; unlike the maps it is never cleared by a start or stop,
     * only by resetPreElite or removePreElite.
     */
    private final Set<UUID> preElitePlayers = new HashSet<>();

    /**
     * Cleared by handlePvpKill when this player is killed, so a bounty can be claimed once.
     */
    private UUID bountyTarget = null;

    /**
     * Non-null exactly while the countdown is pending; startGame treats that as a game in
     * progress.
     */
    private BukkitTask countdownTask;
    private BukkitTask autoEventTask;
    /**
     * Tick counter of the auto-event timer, reset to 0 at launch and after each 24000-tick cycle.
     */
    private int autoEventTicks = 0;

    private static final String TEAM_ELITE = "mci_elite";
    private static final String TEAM_BLUE  = "mci_team1";
    private static final String TEAM_RED   = "mci_team2";
    private static final String TEAM_GREEN = "mci_team3";
    private static final String TEAM_YELLOW = "mci_team4";

    /**
     * Set by setupTeams; all code that reads team membership goes through these five handles.
     */
    private Team teamElite, teamBlue, teamRed, teamGreen, teamYellow;

    /**
     * Teams are built right away, so any team left on the main scoreboard by a previous run is
     * replaced.
     */
    public GameManager(MCIslandsPlugin plugin) {
        this.plugin = plugin;
        setupTeams();
    }

    /**
     * Rebuilds all five teams on the server's main scoreboard; because each old team is
     * unregistered, every entry it held is dropped too.
     */
    public void setupTeams() {
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();

        teamElite = recreateTeam(board, TEAM_ELITE,
            Component.text("[*] ", NamedTextColor.GOLD, TextDecoration.BOLD),
            NamedTextColor.GOLD);
        teamBlue = recreateTeam(board, TEAM_BLUE,
            Component.text("[B] ", NamedTextColor.BLUE, TextDecoration.BOLD),
            NamedTextColor.BLUE);
        teamRed = recreateTeam(board, TEAM_RED,
            Component.text("[R] ", NamedTextColor.RED, TextDecoration.BOLD),
            NamedTextColor.RED);
        teamGreen = recreateTeam(board, TEAM_GREEN,
            Component.text("[G] ", NamedTextColor.GREEN, TextDecoration.BOLD),
            NamedTextColor.GREEN);
        teamYellow = recreateTeam(board, TEAM_YELLOW,
            Component.text("[Y] ", NamedTextColor.YELLOW, TextDecoration.BOLD),
            NamedTextColor.YELLOW);
    }

    /**
     * Unregistering first is needed because registerNewTeam fails on a name that is already
     * registered; the new team has friendly fire off, no collision and always-visible name tags.
     */
    private Team recreateTeam(Scoreboard board, String name, Component prefix, NamedTextColor color) {
        Team t = board.getTeam(name);
        if (t != null) t.unregister();
        t = board.registerNewTeam(name);
        t.prefix(prefix);
        t.color(color);
        t.setAllowFriendlyFire(false);
        t.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
        t.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.ALWAYS);
        return t;
    }

    /**
     * Refuses while a game or a countdown is running; otherwise it resets every online player's
     * stats, assigns teams, freezes everyone and starts a timer whose sixth run calls launchGame.
     */
    public void startGame(Player initiator) {
        if (gameRunning || countdownTask != null) {
            initiator.sendMessage(Component.text("[MCI] Spiel l\u00e4uft bereits! Benutze /mci stop.", NamedTextColor.RED));
            return;
        }

        // Only players online now get fresh entries; a later joiner has none and the getters and
        // handlePvpKill fall back to defaults.
        for (Player p : Bukkit.getOnlinePlayers()) {
            UUID id = p.getUniqueId();
            lives.put(id, MAX_LIVES);
            pvpKills.put(id, 0);
            totalDeaths.put(id, 0);
            plugin.getScoreboardManager().updateKills(p, 0);
        }

        assignTeams();

        for (Player p : Bukkit.getOnlinePlayers()) {
            // 300 ticks is 15 seconds at 20 ticks per second, longer than the countdown, so
            // players are held in place and unhurt until launchGame lifts the slowness.
            p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,   300, 255, true, false));
            p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 300, 255, true, false));
        }

        Bukkit.getServer().showTitle(Title.title(
            Component.text("MC ISLANDS", NamedTextColor.DARK_RED, TextDecoration.BOLD),
            Component.text("Season 2 \u2013 Nur einer \u00fcberlebt.", NamedTextColor.GOLD)
        ));
        // Sounds here and below play at the spawn of the first world in the server's list.
        Bukkit.getServer().getWorlds().get(0).playSound(
            Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
            Sound.ENTITY_WITHER_SPAWN, 1f, 0.8f
        );

        // First run after 20 ticks, then every 20: runs with count 5 to 1 show a number, the sixth
        // run launches, about six seconds after the start.
        countdownTask = new BukkitRunnable() {
            int count = 5;
            @Override public void run() {
                if (count > 0) {
                    // 5, 4 and 3 are red, 2 is yellow and 1 is green.
                    NamedTextColor col = count >= 3 ? NamedTextColor.RED
                                       : count == 2 ? NamedTextColor.YELLOW
                                                    : NamedTextColor.GREEN;
                    Bukkit.getServer().showTitle(Title.title(
                        Component.text(String.valueOf(count), col, TextDecoration.BOLD),
                        Component.empty(),
                        Title.Times.times(Duration.ZERO, Duration.ofMillis(1200), Duration.ofMillis(200))
                    ));
                    // Pitch rises by 0.1 per step: count 5 gives 0.8, count 3 gives 1.0, count 1
                    // gives 1.2.
                    Bukkit.getServer().getWorlds().get(0).playSound(
                        Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
                        Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 0.8f + (0.1f * (5 - count))
                    );
                    count--;
                } else {
                    cancel();
                    // Nulled before launchGame so isCountdownRunning reports false once the game
                    // is live and startGame's guard now rests on gameRunning.
                    countdownTask = null;
                    launchGame();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Sets the running flag before anything else so kills handled from now on count, then frees
     * players and starts the auto-event timer.
     */
    private void launchGame() {
        gameRunning = true;

        for (Player p : Bukkit.getOnlinePlayers()) {
            // Only slowness is removed; the resistance from startGame runs out on its own timer.
            p.removePotionEffect(PotionEffectType.SLOWNESS);
            // 600 ticks of slow falling, 30 seconds at 20 ticks per second.
            p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 600, 1, true, false));
            spawnSimpleFirework(p.getLocation(), Color.RED, Color.YELLOW);
        }

        Bukkit.getServer().showTitle(Title.title(
            Component.text("GO!", NamedTextColor.GREEN, TextDecoration.BOLD),
            Component.text("M\u00f6gen die besten Krieger gewinnen!", NamedTextColor.YELLOW),
            Title.Times.times(Duration.ofMillis(100), Duration.ofSeconds(2), Duration.ofMillis(750))
        ));

        Bukkit.broadcastMessage("\u00a76\u00a7l  \u2605 START \u2605  \u00a7eDie Spiele haben begonnen! Viel Erfolg.");
        Bukkit.getServer().getWorlds().get(0).playSound(
            Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
            Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f
        );

        autoEventTicks = 0;
        // Cancelling an old timer first keeps a second launch from leaving two timers that would
        // both count and start events.
        if (autoEventTask != null) autoEventTask.cancel();
        // Runs every tick; it cancels itself when the game stops, so ending a round also ends the
        // timer even if no one cancels it.
        autoEventTask = new BukkitRunnable() {
            @Override public void run() {
                if (!gameRunning) { cancel(); return; }
                autoEventTicks++;
                // 24000 ticks is 20 minutes at 20 ticks per second; the counter resets whether or
                // not an event starts.
                if (autoEventTicks >= 24000) {
                    autoEventTicks = 0;
                    long alive = Bukkit.getOnlinePlayers().stream()
                        .filter(pl -> pl.getGameMode() != GameMode.SPECTATOR)
                        .count();
                    // With 4 players in play the message shows "4/5" and no event starts; 5 or
                    // more start one.
                    if (alive >= 5) {
                        plugin.getEventManager().startRandomEvent();
                    } else {
                        Bukkit.broadcastMessage("\u00a78[AUTO-EVENT] Zu wenig Spieler (" + alive + "/5 ben\u00f6tigt).");
                    }
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Empties all five teams, puts pre-marked players on the elite team and deals the rest round
     * robin over the four colour teams.
     */
    private void assignTeams() {
        for (Team t : new Team[]{ teamElite, teamBlue, teamRed, teamGreen, teamYellow })
            new ArrayList<>(t.getEntries()).forEach(t::removeEntry);

        List<Player> regularPlayers = new ArrayList<>();

        for (Player p : Bukkit.getOnlinePlayers()) {
            // A pre-marked player who is offline at start is not placed on any team.
            if (preElitePlayers.contains(p.getUniqueId())) {
                teamElite.addPlayer(p);
                p.showTitle(Title.title(
                    Component.text("ELITEKRIEGER", NamedTextColor.GOLD, TextDecoration.BOLD),
                    Component.text("Du wurdest zum Elitekrieger ernannt!", NamedTextColor.YELLOW)
                ));
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1.2f);
            } else {
                regularPlayers.add(p);
            }
        }

        // Pre-marked elite players are left out of the round robin. With 6 regular players, blue
        // and red get 2 each and green and yellow get 1 each; the shuffle decides who lands where.
        Collections.shuffle(regularPlayers);
        Team[] regularTeams = new Team[]{ teamBlue, teamRed, teamGreen, teamYellow };
        for (int i = 0; i < regularPlayers.size(); i++) {
            regularTeams[i % regularTeams.length].addPlayer(regularPlayers.get(i));
        }

        Bukkit.broadcastMessage("\u00a76[*] \u00a7fTeam \u00a76Elitekrieger: \u00a7e" + getTeamPlayerNames(teamElite));
        Bukkit.broadcastMessage("\u00a79[B] \u00a7fTeam \u00a79Blau: \u00a7b" + getTeamPlayerNames(teamBlue));
        Bukkit.broadcastMessage("\u00a7c[R] \u00a7fTeam \u00a7cRot: \u00a7c" + getTeamPlayerNames(teamRed));
        Bukkit.broadcastMessage("\u00a7a[G] \u00a7fTeam \u00a7aGr\u00fcn: \u00a7a" + getTeamPlayerNames(teamGreen));
        Bukkit.broadcastMessage("\u00a7e[Y] \u00a7fTeam \u00a7eGelb: \u00a7e" + getTeamPlayerNames(teamYellow));
    }

    /**
     * Entries are the names the teams hold, joined with commas; an empty team shows a placeholder.
     */
    private String getTeamPlayerNames(Team team) {
        return team.getEntries().isEmpty() ? "(leer)" : String.join(", ", team.getEntries());
    }

    /**
     * merge starts a missing entry at 1 and adds 1 otherwise, and the new total is returned; no
     * other method here raises the death count.
     */
    public int incrementTotalDeaths(UUID victimId) {
        return totalDeaths.merge(victimId, 1, Integer::sum);
    }

    /**
     * Does nothing outside a running game; otherwise it updates stats, rewards the killer, settles
     * the bounty, then eliminates or buffs the victim and queues a winner check.
     */
    public void handlePvpKill(Player killer, Player victim) {
        if (!gameRunning) return;

        UUID vid = victim.getUniqueId();
        UUID kid = killer.getUniqueId();

        // A player with no entry (joined after the start) has MAX_LIVES, as getLives reports.
        int newLives       = lives.compute(vid, (id, l) -> (l == null ? MAX_LIVES : l) - 1);
        // Read only, not raised; the value reflects calls to incrementTotalDeaths made before this
        // method.
        int newTotalDeaths = totalDeaths.getOrDefault(vid, 0);
        // First kill stores 1; the returned total decides the milestone rewards in giveKillReward.
        int newKills       = pvpKills.merge(kid, 1, Integer::sum);

        plugin.getScoreboardManager().updateKills(killer, newKills);
        giveKillReward(killer, newKills, doubleKillReward);

        // The target is cleared before the reward so a repeated call for the same victim cannot
        // pay the bounty twice.
        if (victim.getUniqueId().equals(bountyTarget)) {
            bountyTarget = null;
            giveBountyReward(killer);
        }

        Bukkit.broadcastMessage("\u00a7c\u2717 \u00a7e" + victim.getName() + " \u00a7rist gefallen! \u00a78(Tod " + newTotalDeaths + "/" + MAX_DEATHS + ")  \u00a7cNoch \u00a7f" + newLives + " \u00a7cLeben.");

        // Either limit ends the victim's game; the flag passed tells eliminatePlayer which limit
        // was hit, with the death limit named when both hold.
        if (newLives <= 0 || newTotalDeaths >= MAX_DEATHS) {
            eliminatePlayer(victim, newTotalDeaths >= MAX_DEATHS);
        } else {
            // Delayed one tick; the title reads the maps at that moment, and the buffs give 160
            // ticks of resistance and 60 of blindness.
            new BukkitRunnable() {
                @Override public void run() {
                    if (victim.isOnline()) {
                        victim.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 160, 255, true, false));
                        victim.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS,  60,  1,   true, false));
                        victim.showTitle(Title.title(
                            Component.text("RESPAWN", NamedTextColor.RED, TextDecoration.BOLD),
                            Component.text("Leben: " + lives.getOrDefault(vid, 0) + "  |  Tode: " + totalDeaths.getOrDefault(vid, 0) + "/" + MAX_DEATHS,
                                NamedTextColor.GRAY)
                        ));
                    }
                }
            }.runTaskLater(plugin, 1L);
        }

        // Scheduled after every kill, eliminated or not; 40 ticks is two seconds, and checkWinner
        // returns early if the game has ended meanwhile.
        new BukkitRunnable() {
            @Override public void run() { checkWinner(); }
        }.runTaskLater(plugin, 40L);
    }

    /**
     * Adds apples and arrows to the killer's inventory, plays feedback, and fires a milestone when
     * the new kill total is exactly 5 or 10.
     */
    private void giveKillReward(Player killer, int totalKills, boolean doubled) {
        killer.getInventory().addItem(new ItemStack(Material.GOLDEN_APPLE, doubled ? 2 : 1));
        killer.getInventory().addItem(new ItemStack(Material.ARROW, doubled ? 16 : 8));
        killer.playSound(killer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
        killer.spawnParticle(Particle.TOTEM_OF_UNDYING,
            killer.getLocation().add(0, 1, 0), 30, 0.3, 0.5, 0.3, 0.1);
        killer.showTitle(Title.title(
            Component.text("KILL!", NamedTextColor.RED, TextDecoration.BOLD),
            Component.text(doubled ? "+2 Golden Apples \u00b7 +16 Arrows  \u00a7e(2x!)" : "+1 Golden Apple \u00b7 +8 Arrows",
                NamedTextColor.YELLOW),
            Title.Times.times(Duration.ZERO, Duration.ofSeconds(1), Duration.ofMillis(400))
        ));
        // Equality checks fire each milestone once per round, since kills only rise and are reset
        // at startGame.
        if (totalKills == 5)  triggerMilestone5(killer);
        if (totalKills == 10) triggerMilestone10(killer);
    }

    /**
     * Announces five kills to everyone and adds an enchanted golden apple, two diamonds and a
     * firework.
     */
    private void triggerMilestone5(Player p) {
        Bukkit.broadcastMessage("\u00a76\u00a7l[\u2620 MEILENSTEIN] \u00a7e" + p.getName() + " \u00a76hat 5 Spieler besiegt!");
        Bukkit.getServer().showTitle(Title.title(
            Component.text("PENTA KILL!", NamedTextColor.GOLD, TextDecoration.BOLD),
            Component.text(p.getName() + " hat 5 Spieler besiegt!", NamedTextColor.YELLOW)
        ));
        p.getWorld().playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.8f);
        p.getInventory().addItem(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 1));
        p.getInventory().addItem(new ItemStack(Material.DIAMOND, 2));
        spawnSimpleFirework(p.getLocation(), Color.YELLOW, Color.RED);
    }

    /**
     * Announces ten kills with a wither sound and adds one netherite ingot and three fireworks at
     * the player's spot.
     */
    private void triggerMilestone10(Player p) {
        Bukkit.broadcastMessage("\u00a7c\u00a7l[\u2620 GODLIKE] \u00a7e" + p.getName() + " \u00a7cist unaufhaltsam!");
        Bukkit.getServer().showTitle(Title.title(
            Component.text("\u2620 G O D L I K E \u2620", NamedTextColor.DARK_RED, TextDecoration.BOLD),
            Component.text(p.getName() + " ist unaufhaltsam!", NamedTextColor.RED)
        ));
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 2f, 0.8f);
        p.getInventory().addItem(new ItemStack(Material.NETHERITE_INGOT, 1));
        for (int i = 0; i < 3; i++) spawnSimpleFirework(p.getLocation(), Color.RED, Color.YELLOW);
    }

    /**
     * Shows a title to all players and gives the killer netherite, enchanted apples, diamonds and
     * a totem.
     */
    private void giveBountyReward(Player killer) {
        Bukkit.getServer().showTitle(Title.title(
            Component.text("BOUNTY GECLAIMT!", NamedTextColor.GOLD, TextDecoration.BOLD),
            Component.text("Das Kopfgeld wurde eingel\u00f6st!", NamedTextColor.YELLOW)
        ));
        killer.getWorld().playSound(killer.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 2f, 1f);
        Bukkit.broadcastMessage("\u00a76\u00a7l[\uD83D\uDC80 BOUNTY] \u00a7e" + killer.getName() + " \u00a76hat das Kopfgeld eingel\u00f6st!");
        killer.getInventory().addItem(new ItemStack(Material.NETHERITE_INGOT, 2));
        killer.getInventory().addItem(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 2));
        killer.getInventory().addItem(new ItemStack(Material.DIAMOND, 5));
        killer.getInventory().addItem(new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        killer.spawnParticle(Particle.TOTEM_OF_UNDYING,
            killer.getLocation().add(0, 2, 0), 150, 1, 2, 1, 0.05);
        spawnSimpleFirework(killer.getLocation(), Color.YELLOW, Color.RED);
    }

    /**
     * Switching to spectator is what removes a player from checkWinner and getTopKillPlayer; the
     * early return makes a second call for the same player do nothing.
     */
    public void eliminatePlayer(Player player, boolean tenDeaths) {
        if (player.getGameMode() == GameMode.SPECTATOR) return;
        player.setGameMode(GameMode.SPECTATOR);

        // strikeLightningEffect shows lightning without its damage or fire.
        player.getWorld().strikeLightningEffect(player.getLocation());
        player.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER,
            player.getLocation().add(0, 1, 0), 3, 1, 1, 1, 0);
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING,
            player.getLocation().add(0, 1, 0), 80, 0.8, 1, 0.8, 0.08);

        Bukkit.getServer().showTitle(Title.title(
            Component.text("AUSGESCHIEDEN!", NamedTextColor.DARK_RED, TextDecoration.BOLD),
            Component.text(player.getName() + " ist raus!", NamedTextColor.RED)
        ));
        player.getWorld().playSound(player.getLocation(),
            Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 2f, 0.5f);

        if (tenDeaths) {
            Bukkit.broadcastMessage("\u00a74\u00a7l[ELIMINATED] \u00a7e" + player.getName() + " \u00a7chat " + MAX_DEATHS + " Tode erreicht!");
        } else {
            Bukkit.broadcastMessage("\u00a74\u00a7l[ELIMINATED] \u00a7e" + player.getName() + " \u00a7chat keine Leben mehr!");
        }
    }

    /**
     * Groups online non-spectators by team, skipping those on no team; one team left means it
     * wins, none left means a draw, and two or more keep the game going.
     */
    public void checkWinner() {
        if (!gameRunning) return;

        Map<Team, List<Player>> aliveByTeam = new HashMap<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            Team team = getTeamOf(p);
            if (team != null) {
                aliveByTeam.computeIfAbsent(team, k -> new ArrayList<>()).add(p);
            }
        }

        // Example: two blue and one red player in play give two groups and no result; once the red
        // one is a spectator only blue is left and wins.
        if (aliveByTeam.size() == 1) {
            Map.Entry<Team, List<Player>> winner = aliveByTeam.entrySet().iterator().next();
            triggerTeamWinnerCeremony(winner.getKey(), winner.getValue());
        } else if (aliveByTeam.isEmpty()) {
            triggerDrawCeremony();
        }
    }

    /**
     * Clearing the flag first makes any queued checkWinner or kill handling return early, so the
     * ceremony runs once.
     */
    private void triggerTeamWinnerCeremony(Team winningTeam, List<Player> winningPlayers) {
        gameRunning = false;
        if (autoEventTask != null) autoEventTask.cancel();

        String teamName = getTeamName(winningTeam);
        NamedTextColor teamColor = getTeamColor(winningTeam);

        for (Player winner : winningPlayers) {
            winner.showTitle(Title.title(
                Component.text("SIEGER-TEAM!", NamedTextColor.GOLD, TextDecoration.BOLD),
                Component.text(teamName + " hat gewonnen!", teamColor, TextDecoration.BOLD)
            ));
            winner.getWorld().playSound(winner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 2f, 1f);
        }

        Bukkit.getServer().showTitle(Title.title(
            Component.text("SIEGER-TEAM!", NamedTextColor.GOLD, TextDecoration.BOLD),
            Component.text(teamName, teamColor, TextDecoration.BOLD)
        ));
        Bukkit.getServer().getWorlds().get(0).playSound(
            Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
            Sound.ENTITY_ENDER_DRAGON_DEATH, 2f, 0.8f
        );

        // Team totals sum the map entries of the players still in play; a missing entry counts as
        // 0 in both sums.
        int totalKills = winningPlayers.stream().mapToInt(p -> pvpKills.getOrDefault(p.getUniqueId(), 0)).sum();
        int totalLives = winningPlayers.stream().mapToInt(p -> lives.getOrDefault(p.getUniqueId(), 0)).sum();

        Bukkit.broadcastMessage("\u00a76\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        Bukkit.broadcastMessage("\u00a76\u00a7l    \uD83C\uDFC6  SIEGER-TEAM");
        Bukkit.broadcastMessage(LegacyComponentSerializer.legacySection().serialize(
            Component.text("    " + teamName, teamColor, TextDecoration.BOLD)));
        Bukkit.broadcastMessage("\u00a77    Spieler: \u00a7e" + winningPlayers.size());
        Bukkit.broadcastMessage("\u00a77    Team-Kills: \u00a7c" + totalKills + "  \u00a77| Leben \u00fcbrig: \u00a7a" + totalLives);
        Bukkit.broadcastMessage("\u00a76\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

        for (Player winner : winningPlayers) {
            winner.getInventory().addItem(new ItemStack(Material.NETHERITE_INGOT, 3));
            winner.getInventory().addItem(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 5));
            winner.getInventory().addItem(new ItemStack(Material.DIAMOND, 10));
            winner.getInventory().addItem(new ItemStack(Material.NETHER_STAR, 1));
        }

        // Five waves at 0, 15, 30, 45 and 60 ticks; players who leave are skipped.
        for (int i = 0; i < 5; i++) {
            final int delay = i * 15;
            new BukkitRunnable() {
                @Override public void run() {
                    for (Player winner : winningPlayers) {
                        if (winner.isOnline()) {
                            spawnSimpleFirework(winner.getLocation(), Color.YELLOW, Color.RED);
                        }
                    }
                }
            }.runTaskLater(plugin, delay);
        }

        // After three seconds every online player not in the winning list becomes a spectator.
        new BukkitRunnable() {
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!winningPlayers.contains(p)) {
                        p.setGameMode(GameMode.SPECTATOR);
                    }
                }
                Bukkit.broadcastMessage("\u00a7c\u00a7l[GAME OVER] \u00a7rDas Spiel ist beendet! F\u00fcr neuen Start: \u00a7b/mcistart");
            }
        }.runTaskLater(plugin, 60L);
    }

    /**
     * Maps one of the five handles to its display name, with a fallback for any other team.
     */
    private String getTeamName(Team team) {
        if (team.equals(teamElite)) return "[*] Elitekrieger";
        if (team.equals(teamBlue)) return "Team Blau";
        if (team.equals(teamRed)) return "Team Rot";
        if (team.equals(teamGreen)) return "Team Gr\u00fcn";
        if (team.equals(teamYellow)) return "Team Gelb";
        return "Unbekannt";
    }

    /**
     * Same order and fallback pattern as getTeamName, giving the team's colour.
     */
    private NamedTextColor getTeamColor(Team team) {
        if (team.equals(teamElite)) return NamedTextColor.GOLD;
        if (team.equals(teamBlue)) return NamedTextColor.BLUE;
        if (team.equals(teamRed)) return NamedTextColor.RED;
        if (team.equals(teamGreen)) return NamedTextColor.GREEN;
        if (team.equals(teamYellow)) return NamedTextColor.YELLOW;
        return NamedTextColor.WHITE;
    }

    /**
     * Like the winner ceremony it clears the flag and stops the auto-event timer, but gives no
     * rewards.
     */
    private void triggerDrawCeremony() {
        gameRunning = false;
        if (autoEventTask != null) autoEventTask.cancel();
        Bukkit.getServer().showTitle(Title.title(
            Component.text("UNENTSCHIEDEN", NamedTextColor.GRAY, TextDecoration.BOLD),
            Component.text("Alle Krieger sind gefallen.", NamedTextColor.DARK_GRAY)
        ));
        Bukkit.getServer().getWorlds().get(0).playSound(
            Bukkit.getServer().getWorlds().get(0).getSpawnLocation(),
            Sound.ENTITY_WITHER_DEATH, 2f, 0.5f
        );
        Bukkit.broadcastMessage("\u00a77\u00a7l[GAME OVER] \u00a7rAlle Spieler eliminiert \u2013 Unentschieden!");
    }

    /**
     * Stored in a set, so marking someone twice changes nothing but still sends both messages; the
     * mark takes effect at the next startGame.
     */
    public void addPreElite(Player target, Player admin) {
        preElitePlayers.add(target.getUniqueId());
        admin.sendMessage(Component.text("[Elite] " + target.getName() + " als Elitekrieger vorgemerkt.", NamedTextColor.GOLD));
        target.sendMessage(Component.text("[Elite] Du wurdest als Elitekrieger vorgemerkt!", NamedTextColor.GOLD));
    }

    public void removePreElite(Player target, Player admin) {
        // Set.remove reports whether the player was marked, which picks the message.
        if (preElitePlayers.remove(target.getUniqueId())) {
            admin.sendMessage(Component.text("[Elite] " + target.getName() + " aus Elitekrieger entfernt.", NamedTextColor.GRAY));
        } else {
            admin.sendMessage(Component.text("[Elite] " + target.getName() + " war kein Elitekrieger.", NamedTextColor.RED));
        }
    }

    /**
     * The elite line lists pre-marked players by UUID lookup, not the elite team's current
     * entries; the other lines show the live colour teams.
     */
    public void listTeams(Player admin) {
        admin.sendMessage(Component.text("=== Team-\u00dcbersicht ===", NamedTextColor.GOLD, TextDecoration.BOLD));
        admin.sendMessage(Component.text("[*] Elitekrieger (vorgemerkt): " +
            preElitePlayers.stream()
                .map(id -> Bukkit.getOfflinePlayer(id).getName())
                .collect(Collectors.joining(", ")), NamedTextColor.GOLD));
        admin.sendMessage(Component.text("[B] Team Blau:  " + getTeamPlayerNames(teamBlue), NamedTextColor.BLUE));
        admin.sendMessage(Component.text("[R] Team Rot:   " + getTeamPlayerNames(teamRed), NamedTextColor.RED));
        admin.sendMessage(Component.text("[G] Team Gr\u00fcn:  " + getTeamPlayerNames(teamGreen), NamedTextColor.GREEN));
        admin.sendMessage(Component.text("[Y] Team Gelb:  " + getTeamPlayerNames(teamYellow), NamedTextColor.YELLOW));
    }

    public void setBountyTarget(UUID target) { this.bountyTarget = target; }
    public UUID getBountyTarget() { return bountyTarget; }

    /**
     * Highest kill count among online non-spectators; Stream.max keeps the first player met on a
     * tie, and the result is empty when no one is in play.
     */
    public Optional<? extends Player> getTopKillPlayer() {
        return Bukkit.getOnlinePlayers().stream()
            .filter(p -> p.getGameMode() != GameMode.SPECTATOR)
            .max(Comparator.comparingInt(p -> pvpKills.getOrDefault(p.getUniqueId(), 0)));
    }

    /**
     * Spawns a rocket at the location with a large flickering ball with trail; power 1 sets how
     * long it flies before bursting.
     */
    public void spawnSimpleFirework(Location loc, Color primary, Color fade) {
        Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK_ROCKET);
        FireworkMeta meta = fw.getFireworkMeta();
        meta.addEffect(FireworkEffect.builder()
            .with(FireworkEffect.Type.BALL_LARGE)
            .withColor(primary)
            .withFade(fade)
            .trail(true)
            .flicker(true)
            .build());
        meta.setPower(1);
        fw.setFireworkMeta(meta);
    }

    public boolean isGameRunning() { return gameRunning; }
    public boolean isCountdownRunning() { return countdownTask != null; }
    /**
     * Defaults match a player with no entry: full lives, no kills, no deaths.
     */
    public int getLives(UUID id)      { return lives.getOrDefault(id, MAX_LIVES); }
    public int getPvpKills(UUID id)   { return pvpKills.getOrDefault(id, 0); }
    public int getTotalDeaths(UUID id) { return totalDeaths.getOrDefault(id, 0); }

    /**
     * Checked in order elite, blue, red, green, yellow; null when the player is on none.
     */
    public Team getTeamOf(Player p) {
        // A player on several teams is reported as the first match in this order.
        for (Team t : new Team[]{ teamElite, teamBlue, teamRed, teamGreen, teamYellow })
            if (t.hasPlayer(p)) return t;
        return null;
    }

    /**
     * Legacy section-code prefix in bold for chat, checked in the same order as getTeamOf; empty
     * for a player on no team.
     */
    public String getTeamPrefix(Player p) {
        if (teamElite.hasPlayer(p)) return "\u00a76\u00a7l[*] ";
        if (teamBlue.hasPlayer(p)) return "\u00a79\u00a7l[B] ";
        if (teamRed.hasPlayer(p)) return "\u00a7c\u00a7l[R] ";
        if (teamGreen.hasPlayer(p)) return "\u00a7a\u00a7l[G] ";
        if (teamYellow.hasPlayer(p)) return "\u00a7e\u00a7l[Y] ";
        return "";
    }

    /**
     * Clears the flag, a running countdown and the auto-event timer only; lives, kills, deaths and
     * team entries stay until the next start.
     */
    public void stopGame(Player admin) {
        gameRunning = false;
        if (countdownTask != null) countdownTask.cancel();
        // Nulling the handle lets startGame's guard accept a new start.
        countdownTask = null;
        if (autoEventTask != null) autoEventTask.cancel();
        Bukkit.broadcastMessage("\u00a7c[MCI] Spiel wurde von \u00a7e" + admin.getName() + " \u00a7cgestoppt.");
    }

    /**
     * Cancels the auto-event timer; the running flag and any countdown are not touched here.
     */
    public void cleanup() {
        if (autoEventTask != null) autoEventTask.cancel();
    }

    /**
     * Clears every pre-mark; teams already assigned are not changed until the next startGame.
     */
    public void resetPreElite() { preElitePlayers.clear(); }
}
