/*
 * Keeps each player's list of twister segments in a HashMap keyed by Player equality.
 */
package org.cymebex.twisterspinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cymebex.twisterspinner.model.Player;
import org.cymebex.twisterspinner.model.TwisterSegment;

public class PlayersSegmentHistory {
    private final Map<Player, List<TwisterSegment>> map = new HashMap<>();

    public PlayersSegmentHistory() {
    }

    public void put(Player player) {
        // Replaces any existing history for this player with an empty list.
        map.put(player, new ArrayList<>());
    }
    public List<TwisterSegment> get(Player player) {
        // Returns null for a player that was never put or added.
        return map.get(player);
    }
    public void putAll(List<Player> players) {
        for (Player player : players) {
            put(player);
        }
    }
    public void add(Player player, TwisterSegment twisterSegment) {
        // An unknown player gets a list created on the first add, so put is not needed beforehand.
        List<TwisterSegment> list = map.get(player);
        if (list == null) {
            list = new ArrayList<>();
            map.put(player, list);
        }
        list.add(twisterSegment);
    }
    public void clear() {
        map.clear();
    }
}
