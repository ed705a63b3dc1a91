// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

/** A plug-in's main class; the host creates it from the jar's plugin.yml and then enables it. */
public abstract class JavaPlugin {

    private Server server;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();

    /** Called by the host before onEnable, with the plug-in's plugin.yml. */
    @SuppressWarnings("unchecked")
    public final void init(Server server, Map<String, Object> description) {
        this.server = server;
        Object declared = description.getOrDefault("commands", Map.of());
        for (String name : ((Map<String, Object>) declared).keySet()) commands.put(name, new PluginCommand(name));
        String name = String.valueOf(description.get("name"));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { System.out.println("[" + name + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) { return commands.get(name); }
}
