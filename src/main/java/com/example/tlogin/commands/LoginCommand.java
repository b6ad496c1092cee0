/*
 * Lets a player log in with /login by checking a single password argument against AuthManager,
 * then marks the player as authenticated. Checks run in a fixed order: player sender, not already
 * logged in, exactly one argument, registered name. The first check that fails replies and stops.
 * Each reply is prefixed with messages.prefix, read fresh from config, so edits picked up by a
 * reload show on the next use.
 */
package com.example.tlogin.commands;

import com.example.tlogin.TLogin;
import com.example.tlogin.utils.ColorUtil;
import com.example.tlogin.utils.FoliaScheduler;
import com.example.tlogin.utils.MessageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {
    private final TLogin plugin;

    public LoginCommand(TLogin plugin) { 
        this.plugin = plugin; 
    }

    /**
     * Always returns true, so Bukkit's own usage text from plugin.yml is never shown.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        
        if (!(sender instanceof Player p)) {
            sender.sendMessage(ColorUtil.getTranslated("&#FF4444Only players can use this command!"));
            return true;
        }
        
        if (plugin.getAuthManager().isAuthenticated(p)) {
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.already-logged-in", 
                "&#FFAA00You are already logged in.");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        // Bukkit splits arguments on spaces, so a password containing a space arrives as two
        // arguments and gets the usage reply instead of a login attempt.
        if (args.length != 1) {
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.login-usage", 
                "&#FF4444Usage: &#FFFFFF/login <password>");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        if (!plugin.getAuthManager().isPlayerRegistered(p.getName())) {
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.not-registered", 
                "&#FF4444You are not registered.");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        String password = args[0];
        // Authentication is set before any reply is sent, so the player already counts as logged
        // in when the chat message and title go out.
        if (plugin.getAuthManager().checkPassword(p.getName(), password)) {
            plugin.getAuthManager().setAuthenticated(p, true);
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.login-success", 
                "&#00FF00&l\u2714 &#FFFFFFLogin successful! &#00FFAAWelcome back.");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            
            // Success title support
            FoliaScheduler.runEntity(plugin, p, () -> {
                // The title is sent from the task handed to FoliaScheduler.runEntity together with
                // the player, and the three numbers pass unchanged to MessageManager.sendTitle.
                MessageManager.sendTitle(p, 
                    "&#00FF00&l\u2714 SUCCESSFULLY LOGGED IN",
                    "&#FFFFFFWelcome back, &#00AAFF" + p.getName() + "&#FFFFFF!", 
                    10, 60, 20);
            });
        } else {
            // A wrong password only produces this reply, since nothing here counts attempts or
            // changes login state, so the player can simply try again.
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.login-fail", 
                "&#FF4444&l\u2718 &#FFFFFFIncorrect password. &#FFAA00Please try again.");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
        }
        return true;
    }
}
