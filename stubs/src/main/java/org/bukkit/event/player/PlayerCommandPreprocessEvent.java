// Stand-in for Paper 1.21's PlayerCommandPreprocessEvent: a player typed a command, not yet dispatched.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    /** The whole line with its leading slash, such as "/login secret1". */
    public String getMessage() {
        return message;
    }
}
