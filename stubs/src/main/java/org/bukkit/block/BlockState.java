// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.block;

public class BlockState {

    /** The state works on the block itself, so there is nothing left to write back. */
    public boolean update(boolean force) { return true; }
}
