/*
 * Handles /unregister in two ways: a sender with tlogin.admin who gives exactly one argument
 * removes the named player's registration and kicks that player if online, while anyone else must
 * be a logged-in player who removes their own registration by giving their password. Both paths
 * use the plugin's auth manager for the checks and the removal. Messages come from config keys
 * with built-in defaults, passed through ColorUtil. Every branch returns true, so Bukkit never
 * prints the command's usage text. Removing one's own account also clears the authenticated flag
 * and schedules a kick 40 ticks later.
 */
package com.example.tlogin.commands;

import com.example.tlogin.TLogin;
import com.example.tlogin.utils.ColorUtil;
import com.example.tlogin.utils.FoliaScheduler;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnregisterCommand implements CommandExecutor {
    
    private final TLogin plugin;
    
    public UnregisterCommand(TLogin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Admin unregister: /unregister <player>
        if (args.length == 1 && sender.hasPermission("tlogin.admin")) {
            // A player using the admin form must be logged in first; console and other non-player
            // senders skip this check because the pattern only matches a Player.
            if (sender instanceof Player admin && !plugin.getAuthManager().isAuthenticated(admin)) {
                String prefix = plugin.getConfig().getString("messages.prefix",
                    "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
                sender.sendMessage(ColorUtil.getTranslated(prefix + " &#FF4444You must login first!"));
                return true;
            }
            String targetName = args[0];
            
            // Unknown names stop here with an error, so the success message below is only sent for
            // a name the auth manager reports as registered.
            if (!plugin.getAuthManager().isPlayerRegistered(targetName)) {
                sender.sendMessage(ColorUtil.getTranslated("&#FF4444Player not registered!"));
                return true;
            }
            
            plugin.getAuthManager().unregisterPlayer(targetName);
            
            // The lookup uses the typed name exactly, so an offline or differently spelled name
            // finds nobody to kick, while the record removal above has already happened.
            Player target = Bukkit.getPlayerExact(targetName);
            if (target != null && target.isOnline()) {
                String kickMsg = plugin.getConfig().getString("messages.unregister-kick",
                    "&#FF4444Your account has been unregistered!");
                target.kickPlayer(ColorUtil.getTranslated(kickMsg));
            }
            
            sender.sendMessage(ColorUtil.getTranslated("&#00FF00&l✔ &#FFFFFFUnregistered &#00AAFF" + targetName + "&#FFFFFF!"));
            return true;
        }
        
        // Self unregister: /unregister <password>
        if (!(sender instanceof Player)) {
            sender.sendMessage(ColorUtil.getTranslated("&#FF4444Only players can use this command!"));
            return true;
        }
        
        // Reached by players without tlogin.admin, and by admins whose argument count is not one;
        // a logged-in admin in that case gets the usage message below.
        Player p = (Player) sender;
        
        // Must be authenticated
        if (!plugin.getAuthManager().isAuthenticated(p)) {
            String prefix = plugin.getConfig().getString("messages.prefix",
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            p.sendMessage(ColorUtil.getTranslated(prefix + " &#FF4444You must login first!"));
            return true;
        }
        
        if (args.length != 1) {
            String prefix = plugin.getConfig().getString("messages.prefix",
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.unregister-usage",
                "&#FF4444Usage: &#FFFFFF/unregister <password>");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        String password = args[0];
        
        // The password is checked against the sender's own name, so this path can only remove the
        // caller's account.
        if (!plugin.getAuthManager().checkPassword(p.getName(), password)) {
            String prefix = plugin.getConfig().getString("messages.prefix",
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.unregister-wrong",
                "&#FF4444&l✘ &#FFFFFFWrong password!");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        // The record is removed before the flag is cleared, and the player, still connected until
        // the delayed kick, is treated as not logged in during that gap.
        plugin.getAuthManager().unregisterPlayer(p.getName());
        plugin.getAuthManager().setAuthenticated(p, false);
        
        String prefix = plugin.getConfig().getString("messages.prefix",
            "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
        String msg = plugin.getConfig().getString("messages.unregister-success",
            "&#00FF00&l✔ &#FFFFFFAccount unregistered! &#FFAA00You will be kicked.");
        p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
        
        // 40 ticks is two seconds at 20 ticks per second, time to read the success message; the
        // kick text is read from config when the task runs, not now.
        FoliaScheduler.runEntityLater(plugin, p, () -> {
            String kickMsg = plugin.getConfig().getString("messages.unregister-kick",
                "&#FF4444Your account has been unregistered!");
            p.kickPlayer(ColorUtil.getTranslated(kickMsg));
        }, 40L);
        
        return true;
    }
}
