/*
 * Bootstraps the plugin: onEnable builds the scoreboard, game and event managers, registers the
 * death listener and the /mcistart and /mci executors, starts a repeating action-bar task, and
 * finally creates the sidebar objective. The managers live in fields and other classes reach them
 * through the getters or the static instance, so they are only available after onEnable has run.
 * onDisable hands shutdown to the game manager.
 */
package de.bravivio.mcislands;

import de.bravivio.mcislands.commands.MciCommand;
import de.bravivio.mcislands.commands.MciStartCommand;
import de.bravivio.mcislands.listeners.DeathListener;
import de.bravivio.mcislands.tasks.ActionBarTask;

import org.bukkit.plugin.java.JavaPlugin;

public class MCIslandsPlugin extends JavaPlugin {

    private static MCIslandsPlugin instance;
    private GameManager gameManager;
    private MciEventManager eventManager;
    private ScoreboardManager scoreboardManager;

    @Override
    public void onEnable() {
        // Assigned first so getInstance() is non-null for everything that runs after this point.
        instance = this;

        // Manager initialisieren
        scoreboardManager = new ScoreboardManager(this);
        gameManager = new GameManager(this);
        eventManager = new MciEventManager(this);

        // Listener registrieren
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);

        // Commands registrieren
        getCommand("mcistart").setExecutor(new MciStartCommand(this));
        MciCommand mciCommand = new MciCommand(this);
        // One object serves as both executor and tab completer for /mci.
        getCommand("mci").setExecutor(mciCommand);
        getCommand("mci").setTabCompleter(mciCommand);

        // Actionbar-Task starten
        new ActionBarTask(this).runTaskTimer(this, 0L, 20L);

        // Scoreboard vorbereiten
        scoreboardManager.setup();

        getLogger().info("MC Islands v2 geladen! /mcistart zum Starten.");
    }

    @Override
    public void onDisable() {
        // If onEnable threw before gameManager was assigned, Bukkit still calls onDisable, and
        // gameManager would be null here.
        if (gameManager != null) {
            gameManager.cleanup();
        }
        getLogger().info("MC Islands v2 deaktiviert.");
    }

    public static MCIslandsPlugin getInstance() { return instance; }
    public GameManager getGameManager()         { return gameManager; }
    public MciEventManager getEventManager()          { return eventManager; }
    public ScoreboardManager getScoreboardManager()     { return scoreboardManager; }
}
