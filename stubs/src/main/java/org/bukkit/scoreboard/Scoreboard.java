// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Scoreboard {

    final Map<String, Team> teams = new HashMap<>();
    final Map<String, Objective> objectives = new HashMap<>();

    public Team getTeam(String name) { return teams.get(name); }

    public Team registerNewTeam(String name) {
        // A name already in use silently replaces the old team here, where Paper throws
        // IllegalArgumentException.
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Objective getObjective(String name) { return objectives.get(name); }

    public Objective getObjective(DisplaySlot slot) {
        return objectives.values().stream().filter(o -> o.getDisplaySlot() == slot).findFirst().orElse(null);
    }

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        // The criteria argument is ignored, and a taken name replaces the old objective instead of
        // throwing as Paper does.
        Objective objective = new Objective(this, name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    /** Removes the entry's scores from every objective. */
    public void resetScores(String entry) {
        objectives.values().forEach(o -> o.scores.remove(entry));
        System.out.println("[scoreboard] scores of " + entry + " reset");
    }
}
