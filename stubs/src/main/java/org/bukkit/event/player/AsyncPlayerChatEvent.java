// Stand-in for Paper 1.21's AsyncPlayerChatEvent: a player chats; the line is broadcast unless cancelled. The
// stand-in fires it on the main thread.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    public AsyncPlayerChatEvent(Player player) {
        super(player);
    }
}
