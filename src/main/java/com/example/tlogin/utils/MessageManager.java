/*
 * Static helpers that send chat, action-bar and title output to players, converting the plugin's
 * colour-coded strings with ColorUtil. Most methods try the Adventure component API first and, if
 * that throws, fall back to translated plain strings through the older Bukkit methods. Null or
 * empty text is ignored for chat and the action bar.
 */
package com.example.tlogin.utils;

import java.time.Duration;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MessageManager {
    
    private MessageManager() {
        // Prevent instantiation
    }
    
    /**
     * Send a message to a player
     */
    public static void sendMessage(Player player, String message) {
        if (message == null || message.isEmpty()) return;
        player.sendMessage(ColorUtil.toComponent(message));
    }
    
    /**
     * Send a message to a CommandSender
     */
    public static void sendMessage(CommandSender sender, String message) {
        if (message == null || message.isEmpty()) return;
        // Players get a component, while other senders such as the console get the translated
        // legacy string.
        if (sender instanceof Player) {
            sendMessage((Player) sender, message);
        } else {
            sender.sendMessage(ColorUtil.getTranslated(message));
        }
    }
    
    /**
     * Send an actionbar message
     */
    public static void sendActionBar(Player player, String message) {
        if (message == null || message.isEmpty()) return;
        // If the component call throws, the string overload is tried, and a second failure is
        // swallowed so callers get no exception from the action bar.
        try {
            player.sendActionBar(ColorUtil.toComponent(message));
        } catch (Exception e) {
            // Fallback
            try {
                player.sendActionBar(ColorUtil.getTranslated(message));
            } catch (Exception ex) {
                // Ignore
            }
        }
    }
    
    /**
     * Send a title to a player
     */
    public static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        try {
            // Null or empty parts become Component.empty(), so a title can be shown with only a
            // subtitle.
            Component titleComponent = (title != null && !title.isEmpty()) ? ColorUtil.toComponent(title) : Component.empty();
            Component subtitleComponent = (subtitle != null && !subtitle.isEmpty()) ? ColorUtil.toComponent(subtitle) : Component.empty();
            
            // Clamp duration to reasonable limits
            long stayMs = stay * 50L;
            // Durations arrive in ticks and become milliseconds at 50 per tick; e.g. stay 100
            // gives 5000 ms, while stay 4000 gives 200000 ms, which is cut to 150000.
            if (stayMs > 150000) stayMs = 150000; // Max 150 seconds
            
            Title.Times times = Title.Times.times(
                Duration.ofMillis(fadeIn * 50L),
                Duration.ofMillis(stayMs),
                Duration.ofMillis(fadeOut * 50L)
            );
            player.showTitle(Title.title(titleComponent, subtitleComponent, times));
        } catch (Exception e) {
            // Fallback to legacy
            int stayTicks = stay > 1200 ? 1200 : stay; // Max 60 seconds in ticks
            // This path caps stay at 1200 ticks (60 seconds) rather than the 3000 ticks the
            // component path allows, and passes fadeIn and fadeOut unchanged.
            player.sendTitle(
                ColorUtil.getTranslated(title != null ? title : ""),
                ColorUtil.getTranslated(subtitle != null ? subtitle : ""),
                fadeIn, stayTicks, fadeOut
            );
        }
    }
    
    /**
     * Clear a player's title
     */
    public static void clearTitle(Player player) {
        try {
            // If clearTitle throws, an empty title with zero timings is sent instead.
            player.clearTitle();
        } catch (Exception e) {
            player.sendTitle("", "", 0, 0, 0);
        }
    }
    
    /**
     * Clear a player's actionbar
     */
    public static void clearActionBar(Player player) {
        try {
            // An empty component replaces the current action-bar text; the string overload is
            // tried if that throws.
            player.sendActionBar(Component.empty());
        } catch (Exception e) {
            try {
                player.sendActionBar("");
            } catch (Exception ex) {
                // Ignore
            }
        }
    }
}
