/*
 * Handles the change-password command in two modes, chosen up front. A holder of tlogin.admin who
 * gives two arguments resets the named account's password; everyone else takes the self-service
 * path, which proves the old password first. Both paths use the plugin's AuthManager for login
 * state and registration and hand the final write to its changePassword. Every reply is
 * colour-translated through ColorUtil.
 */
package com.example.tlogin.commands;

import com.example.tlogin.TLogin;
import com.example.tlogin.utils.ColorUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChangePasswordCommand implements CommandExecutor {
    private final TLogin plugin;

    public ChangePasswordCommand(TLogin plugin) { 
        this.plugin = plugin; 
    }

    /**
     * Every exit returns true, so Bukkit never prints the plugin.yml usage text, and the usage
     * reply is sent by hand instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        
        // Get prefix
        String prefix = plugin.getConfig().getString("messages.prefix", 
            "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
        
        // ========== ADMIN CHANGE PASSWORD ==========
        if (args.length == 2 && sender.hasPermission("tlogin.admin")) {
            // A console skips this check because only a Player can match the pattern, while an
            // admin player must still be logged in before resetting anyone.
            if (sender instanceof Player admin && !plugin.getAuthManager().isAuthenticated(admin)) {
                sender.sendMessage(ColorUtil.getTranslated(prefix + " &#FF4444You must login first!"));
                return true;
            }
            // This branch is picked by argument count and permission alone, so a permitted
            // player's two arguments are always read here as target name and new password, never
            // as old and new.
            String targetName = args[0];
            String newPassword = args[1];
            
            if (!plugin.getAuthManager().isPlayerRegistered(targetName)) {
                sender.sendMessage(ColorUtil.getTranslated("&#FF4444Player not registered!"));
                return true;
            }
            
            plugin.getAuthManager().changePassword(targetName, newPassword);
            sender.sendMessage(ColorUtil.getTranslated("&#00FF00&l\u2714 &#FFFFFFChanged password for &#00AAFF" + targetName + "&#FFFFFF!"));
            return true;
        }
        
        // ========== PLAYER CHANGE PASSWORD ==========
        if (!(sender instanceof Player p)) {
            sender.sendMessage(ColorUtil.getTranslated("&#FF4444Only players can use this command!"));
            return true;
        }
        
        if (!plugin.getAuthManager().isAuthenticated(p)) {
            p.sendMessage(ColorUtil.getTranslated(prefix + " &#FF4444You must login first!"));
            return true;
        }
        
        if (args.length != 2) {
            String msg = plugin.getConfig().getString("messages.changepw-usage", 
                "&#FF4444Usage: &#FFFFFF/changepassword <old_password> <new_password>");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        String oldPassword = args[0];
        String newPassword = args[1];
        
        // The old password is verified before the sameness test, so the "must be different" reply
        // is only reached with a correct old password. For example, "/changepassword abc abc" from
        // a player whose password is abc passes this check and stops at the next one.
        if (!plugin.getAuthManager().checkPassword(p.getName(), oldPassword)) {
            String msg = plugin.getConfig().getString("messages.changepw-wrong", 
                "&#FF4444&l\u2718 &#FFFFFFWrong old password!");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        if (oldPassword.equals(newPassword)) {
            String msg = plugin.getConfig().getString("messages.changepw-same", 
                "&#FF4444New password must be different!");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        plugin.getAuthManager().changePassword(p.getName(), newPassword);
        String msg = plugin.getConfig().getString("messages.changepw-success", 
            "&#00FF00&l\u2714 &#FFFFFFPassword changed successfully!");
        p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
        return true;
    }
}
