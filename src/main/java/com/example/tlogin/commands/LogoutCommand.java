/*
 * Logs an authenticated player out and puts them back into the waiting state that AuthManager
 * drives. Authentication is cleared, the timeout is started and the waiting title is sent. When
 * actionbar.enabled is true or missing, the action-bar countdown also begins. Any arguments are
 * ignored.
 */
package com.example.tlogin.commands;

import com.example.tlogin.TLogin;
import com.example.tlogin.utils.ColorUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LogoutCommand implements CommandExecutor {
    private final TLogin plugin;

    public LogoutCommand(TLogin plugin) { 
        this.plugin = plugin; 
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        
        if (!(sender instanceof Player p)) {
            sender.sendMessage(ColorUtil.getTranslated("&#FF4444Only players can use this command!"));
            return true;
        }
        
        // Only a logged-in player can log out, and others get a fixed reply that is not taken from
        // the messages section of config.
        if (!plugin.getAuthManager().isAuthenticated(p)) {
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            p.sendMessage(ColorUtil.getTranslated(prefix + " &#FF4444You are not logged in!"));
            return true;
        }
        
        plugin.getAuthManager().setAuthenticated(p, false);
        plugin.getAuthManager().startTimeout(p);
        
        plugin.getAuthManager().sendWaitingTitle(p);
        
        // The key defaults to true, so the countdown runs unless actionbar.enabled is explicitly
        // set to false.
        if (plugin.getConfig().getBoolean("actionbar.enabled", true)) {
            plugin.getAuthManager().startActionBarCountdown(p);
        }
        
        String prefix = plugin.getConfig().getString("messages.prefix", 
            "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
        String msg = plugin.getConfig().getString("messages.logout-success", 
            "&#00FF00&l\u2714 &#FFFFFFYou have been logged out.");
        p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
        return true;
    }
}
