// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.scoreboard;

public enum Criteria {
    DUMMY
}
