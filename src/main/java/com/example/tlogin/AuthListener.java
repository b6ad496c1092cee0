/*
 * Handles the player events around login. On join it marks the player logged out, teleports them
 * to the stored spawn if there is one, and shows the waiting title. It then starts the action-bar
 * countdown and the timeout through AuthManager and sends the login or register hint. Until
 * AuthManager reports the player as logged in, chat, commands missing from allowed-commands and
 * moves into another block are cancelled. Commands that pass the login check then go to the
 * blocker manager, so the blocker also applies to logged-in players. Quitting clears the login
 * flag, so a rejoin starts a fresh wait.
 */
package com.example.tlogin;

import com.example.tlogin.utils.ColorUtil;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Where a player meets the plugin: join and quit, nothing but the allowed commands before login, and
 * the command blocker for every player.
 */
public class AuthListener implements Listener {
    private final TLogin plugin;

    public AuthListener(TLogin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // The {player} placeholder is replaced before the colour codes are translated; a
        // configured message without it is shown unchanged.
        String joinMsg = plugin.getConfig().getString("messages.join-message", "&#00FFAA{player} &#FFFFFFjoined the game");
        event.setJoinMessage(ColorUtil.getTranslated(joinMsg.replace("{player}", p.getName())));

        // Join always starts from logged out; isAuthenticated is keyed on the name, so this
        // removes any entry left under that name.
        plugin.getAuthManager().setAuthenticated(p, false);
        if (plugin.hasSpawn()) {
            // teleportAsync is the teleport that also works on Folia.
            p.teleportAsync(plugin.getSpawnLocation());
        }

        // The countdown and the timeout both read login-timeout, so the action bar counts down
        // toward the kick.
        plugin.getAuthManager().sendWaitingTitle(p);
        if (plugin.getConfig().getBoolean("actionbar.enabled", true)) {
            plugin.getAuthManager().startActionBarCountdown(p);
        }
        plugin.getAuthManager().startTimeout(p);

        // Registration is checked by name in login.yml and decides which hint the player gets.
        if (plugin.getAuthManager().isPlayerRegistered(p.getName())) {
            sendWithPrefix(p, "messages.login-help", "&#FFFF00Login: &#FFFFFF/login <password>");
        } else {
            sendWithPrefix(p, "messages.register-help", "&#FFFF00Register: &#FFFFFF/register <password>");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        String quitMsg = plugin.getConfig().getString("messages.quit-message", "&#FF6666{player} &#FFFFFFleft the game");
        event.setQuitMessage(ColorUtil.getTranslated(quitMsg.replace("{player}", p.getName())));
        // Only the flag is cleared; the timeout and countdown tasks check isOnline when they run
        // and stop on their own.
        plugin.getAuthManager().setAuthenticated(p, false);
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player p = event.getPlayer();
        // Only the first word is compared, lowercased and with its slash, so "/LOGIN secret1"
        // becomes "/login"; allowed-commands entries must be written in that form.
        String command = event.getMessage().split(" ")[0].toLowerCase();

        // A waiting player's command is refused unless its first word is listed; because of the
        // return, the blocker is not consulted for it.
        if (!plugin.getAuthManager().isAuthenticated(p)
                && !plugin.getConfig().getStringList("allowed-commands").contains(command)) {
            event.setCancelled(true);
            sendWithPrefix(p, "messages.must-login", "&#FF4444You must login or register before doing this.");
            return;
        }

        // Reached only by logged-in players or by allowed commands, so the blocker also filters
        // the commands that are allowed before login.
        if (plugin.getBlockerManager().isCommandBlocked(command, p)) {
            event.setCancelled(true);
            plugin.getBlockerManager().sendBlockMessage(p);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // This event can fire off the main thread; the check reads AuthManager's concurrent set.
        if (!plugin.getAuthManager().isAuthenticated(event.getPlayer())) {
            event.setCancelled(true);
            sendWithPrefix(event.getPlayer(), "messages.must-login", "&#FF4444You must login or register before doing this.");
        }
    }

    /**
     * Only a move to another block is refused; turning the head within it is not.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (plugin.getAuthManager().isAuthenticated(event.getPlayer())) {
            return;
        }
        Location from = event.getFrom();
        Location to = event.getTo();
        // Block coordinates are compared, so a step from x 0.5 to 0.9 stays in block 0 and passes,
        // while a step to 5.0 changes block and is cancelled.
        if (from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()) {
            event.setCancelled(true);
        }
    }

    private void sendWithPrefix(Player p, String key, String def) {
        // The prefix and the text for key (or def when the key is absent) are joined with a space
        // and translated together; the default prefix already ends in a space, so the text follows
        // two spaces.
        String prefix = plugin.getConfig().getString("messages.prefix",
            "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
        p.sendMessage(ColorUtil.getTranslated(prefix + " " + plugin.getConfig().getString(key, def)));
    }
}
