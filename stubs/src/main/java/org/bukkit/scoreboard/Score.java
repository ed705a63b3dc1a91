// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.scoreboard;

import org.bukkit.Server;

public class Score {

    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    public int getScore() { return objective.scores.getOrDefault(entry, 0); }

    public void setScore(int score) {
        objective.scores.put(entry, score);
        System.out.println("[scoreboard] " + Server.plain(objective.displayName()) + ": " + entry + " = " + score);
    }
}
