/*
 * Handles /tlogin, whose first argument picks a sub-command case-insensitively, while no argument
 * or an unknown one prints the help list. The reload, setspawn and check sub-commands need
 * tlogin.admin and call the plugin's reloadPlugin, saveSpawnLocation and login-data store. The
 * testactionbar, testtitle and folia sub-commands have no permission check here; they send sample
 * output through MessageManager or report FoliaScheduler.isFolia.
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

public class TLoginCommand implements CommandExecutor {
    private final TLogin plugin;

    public TLoginCommand(TLogin plugin) { 
        this.plugin = plugin; 
    }

    /**
     * Always returns true, including for the help fallback, so Bukkit never shows the plugin.yml
     * usage.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) { 
            sendHelp(sender); 
            return true; 
        }
        
        // Lower-casing, done with the JVM default locale, makes "RELOAD" and "Reload" reach the
        // same case.
        String subCommand = args[0].toLowerCase();
        
        // All cases share one block scope, which is why each case declares its own local names (p,
        // player, titlePlayer) instead of reusing one.
        switch (subCommand) {
            case "reload":
                if (!sender.hasPermission("tlogin.admin")) {
                    sender.sendMessage(ColorUtil.getTranslated("&#FF4444You don't have permission!"));
                    return true;
                }
                plugin.reloadPlugin();
                sender.sendMessage(ColorUtil.getTranslated("&#00FF00&l\u2714 &#FFFFFFTLogin &#00FFAAreloaded &#FFFFFFsuccessfully!"));
                break;
                
            case "setspawn":
                // For setspawn the player check comes before the permission check, so a console
                // sender gets the players-only reply whatever its permissions.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ColorUtil.getTranslated("&#FF4444Only players can use this command!"));
                    return true;
                }
                if (!sender.hasPermission("tlogin.admin")) {
                    sender.sendMessage(ColorUtil.getTranslated("&#FF4444You don't have permission!"));
                    return true;
                }
                Player p = (Player) sender;
                plugin.saveSpawnLocation(p.getLocation());
                String setspawnMsg = plugin.getConfig().getString("messages.setspawn-success", 
                    "&#00FF00&l\u2714 &#FFFFFFSpawn location set successfully!");
                p.sendMessage(ColorUtil.getTranslated(setspawnMsg));
                break;
                
            case "check":
                if (!sender.hasPermission("tlogin.admin")) {
                    sender.sendMessage(ColorUtil.getTranslated("&#FF4444You don't have permission!"));
                    return true;
                }
                // Exactly two arguments are required, "check" and one name, and any extra words
                // trigger the usage reply.
                if (args.length != 2) {
                    sender.sendMessage(ColorUtil.getTranslated("&#FFFF00Usage: &#FFFFFF/tlogin check <player>"));
                    return true;
                }
                String targetName = args[1];
                if (!plugin.getAuthManager().isPlayerRegistered(targetName)) {
                    sender.sendMessage(ColorUtil.getTranslated("&#FF4444Player not registered!"));
                    return true;
                }
                // Values are read under players.<name> with the name exactly as typed, and a name
                // holding a dot would be split into deeper path levels by the default separator.
                // The password line shows whatever string is stored there, and a missing value
                // prints as "null" through string concatenation.
                String password = plugin.getLoginData().getString("players." + targetName + ".password");
                String ip = plugin.getLoginData().getString("players." + targetName + ".ip");
                sender.sendMessage(ColorUtil.getTranslated("&#FFAA00&l\u2550\u2550\u2550 &#00AAFFPlayer Info &#FFAA00&l\u2550\u2550\u2550"));
                sender.sendMessage(ColorUtil.getTranslated("&#FFFF00Name: &#FFFFFF" + targetName));
                sender.sendMessage(ColorUtil.getTranslated("&#FFFF00Password: &#FFFFFF" + password));
                // Unlike the password line, a missing IP is shown as "Unknown" rather than the
                // text "null".
                sender.sendMessage(ColorUtil.getTranslated("&#FFFF00IP: &#FFFFFF" + (ip != null ? ip : "Unknown")));
                break;
            
            // ========== DEBUG COMMANDS ==========
            case "testactionbar":
                // The test cases only require a player sender, and no permission is checked inside
                // them.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ColorUtil.getTranslated("&#FF4444Only players can use this command!"));
                    return true;
                }
                Player player = (Player) sender;
                MessageManager.sendActionBar(player, "&#00FF00&l\u2714 &#FFFFFFAction Bar is working with &#00AAFFHEX colors!");
                sender.sendMessage(ColorUtil.getTranslated("&#00FF00&l\u2714 &#FFFFFFAction Bar test sent!"));
                break;
                
            case "testtitle":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ColorUtil.getTranslated("&#FF4444Only players can use this command!"));
                    return true;
                }
                Player titlePlayer = (Player) sender;
                // The three numbers are passed unchanged to MessageManager.sendTitle and match
                // those used by the login and register titles.
                MessageManager.sendTitle(titlePlayer, "&#00FFAA&lWELCOME!", "&#FFAA00&lTLogin &#FFFFFFis working!", 10, 60, 20);
                sender.sendMessage(ColorUtil.getTranslated("&#00FF00&l\u2714 &#FFFFFFTitle test sent!"));
                break;
                
            case "folia":
                // Reports FoliaScheduler.isFolia() to any sender, with no permission or player
                // check.
                sender.sendMessage(ColorUtil.getTranslated("&#FFFF00Folia Support: &#FFFFFF" + 
                    (FoliaScheduler.isFolia() ? "&#00FF00&lENABLED" : "&#FF4444&lDISABLED")));
                break;
            
            default:
                sendHelp(sender);
                break;
        }
        return true;
    }

    /**
     * Prints the same fixed list whether or not the sender has tlogin.admin, and the empty strings
     * produce blank lines between the three groups.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ColorUtil.getTranslated("&#FFAA00&l\u2550\u2550\u2550 &#00AAFF&lTLogin Commands &#FFAA00&l\u2550\u2550\u2550"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/tlogin reload &#AAAAAA- &#FFFFFFReload config"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/tlogin setspawn &#AAAAAA- &#FFFFFFSet spawn location"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/tlogin check <player> &#AAAAAA- &#FFFFFFCheck player info"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/tlogin testactionbar &#AAAAAA- &#FFFFFFTest action bar"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/tlogin testtitle &#AAAAAA- &#FFFFFFTest title"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/tlogin folia &#AAAAAA- &#FFFFFFCheck Folia status"));
        sender.sendMessage(ColorUtil.getTranslated(""));
        sender.sendMessage(ColorUtil.getTranslated("&#00AAFF&lPlayer Commands:"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/login <password> &#AAAAAA- &#FFFFFFLogin to server"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/register <password> &#AAAAAA- &#FFFFFFRegister to server"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/changepassword <old> <new> &#AAAAAA- &#FFFFFFChange password"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/unregister <password> &#AAAAAA- &#FFFFFFUnregister account"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/logout &#AAAAAA- &#FFFFFFLogout from server"));
        sender.sendMessage(ColorUtil.getTranslated(""));
        sender.sendMessage(ColorUtil.getTranslated("&#FF4444&lAdmin Commands:"));
        // This two-argument form is the admin reset that ChangePasswordCommand selects when the
        // sender holds tlogin.admin.
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/changepassword <player> <new> &#AAAAAA- &#FFFFFFAdmin change password"));
        sender.sendMessage(ColorUtil.getTranslated("&#FFFF00/unregister <player> &#AAAAAA- &#FFFFFFAdmin unregister player"));
    }
}
