// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        return task = Bukkit.getServer().getScheduler().schedule(this, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return task = Bukkit.getServer().getScheduler().schedule(this, delay, period);
    }

    public void cancel() { task.cancel(); }
}
