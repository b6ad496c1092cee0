/*
 * Creates a new account for the sending player with /register and logs them in straight away.
 * Guards run in order: player sender, not logged in, name not yet registered, IP limit, exactly
 * one argument, minimum length. The first guard that fails replies and stops. On success the
 * password and the player's IP go to AuthManager.registerPlayer, the player is marked
 * authenticated, and a chat message and title follow.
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

public class RegisterCommand implements CommandExecutor {
    private final TLogin plugin;

    public RegisterCommand(TLogin plugin) { 
        this.plugin = plugin; 
    }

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
        
        if (plugin.getAuthManager().isPlayerRegistered(p.getName())) {
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.already-registered", 
                "&#FF4444This name is already registered.");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        // ========== IP LIMIT CHECK ==========
        String ip = p.getAddress().getAddress().getHostAddress();
        // The IP check runs before argument validation, so a player over the limit sees the IP
        // message even when the command was typed wrong. That message comes from AuthManager and
        // is sent without the prefix.
        if (plugin.getAuthManager().isIPLimitEnabled()) {
            if (!plugin.getAuthManager().canRegisterWithIP(ip)) {
                String msg = plugin.getAuthManager().getIPMessage();
                p.sendMessage(ColorUtil.getTranslated(msg));
                return true;
            }
        }
        
        if (args.length != 1) {
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.register-usage", 
                "&#FF4444Usage: &#FFFFFF/register <password>");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        // Length counts Java chars, so "abc12" (5) is refused and "abc123" (6) is accepted, and no
        // upper bound is checked here.
        if (args[0].length() < 6) {
            String prefix = plugin.getConfig().getString("messages.prefix", 
                "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
            String msg = plugin.getConfig().getString("messages.password-too-short", 
                "&#FF4444Password too short! &#FFFFFF(Minimum 6 characters)");
            p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
            return true;
        }
        
        // ========== PASS IP TO REGISTER ==========
        plugin.getAuthManager().registerPlayer(p.getName(), args[0], ip);
        
        // The account is written before the player is marked authenticated, so it already exists
        // by the time the player is treated as logged in.
        plugin.getAuthManager().setAuthenticated(p, true);
        
        String prefix = plugin.getConfig().getString("messages.prefix", 
            "&#00FFAA&#FFFFFF[&#00AAFF\u1D1B\u029F\u1D0F\u0262\u026A\u0274&#00FFAA] &#FFFFFF");
        String msg = plugin.getConfig().getString("messages.register-success", 
            "&#00FF00&l\u2714 &#FFFFFFRegistered successfully! &#00FFAAYou are now logged in.");
        p.sendMessage(ColorUtil.getTranslated(prefix + " " + msg));
        
        // Success title
        FoliaScheduler.runEntity(plugin, p, () -> {
            // As in login, the title is sent from a task given to FoliaScheduler.runEntity with
            // the player, and the three numbers pass unchanged to MessageManager.sendTitle.
            MessageManager.sendTitle(p, 
                "&#00AAFF&l\u2714 SUCCESSFULLY REGISTERED",
                "&#FFFFFFWelcome to the server, &#00AAFF" + p.getName() + "&#FFFFFF!", 
                10, 60, 20);
        });
        
        return true;
    }
}
