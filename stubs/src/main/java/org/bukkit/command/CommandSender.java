// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Server;

public interface CommandSender extends Audience {

    /** Section-sign colour codes in the text show as colours. */
    default void sendMessage(String message) { sendMessage(Server.legacy(message)); }
}
