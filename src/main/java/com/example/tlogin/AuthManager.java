/*
 * Keeps accounts in the plugin's login data under players.<name> with a password and an ip, plus a
 * list of names for each IP under ip-list. Every account change saves the file at once. Logged-in
 * names are kept in a concurrent set. Each waiting player's timeout task and countdown task is
 * stored by name, so that setAuthenticated(true), or starting a replacement, can cancel it through
 * FoliaScheduler. The join handler calls setAuthenticated(false), sendWaitingTitle,
 * startActionBarCountdown and startTimeout in that order.
 */
package com.example.tlogin;

import com.example.tlogin.utils.ColorUtil;
import com.example.tlogin.utils.FoliaScheduler;
import com.example.tlogin.utils.MessageManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Accounts in login.yml, who is logged in, and each waiting player's timeout and action-bar
 * countdown. Data is always read through the plugin, since /tlogin reload replaces both
 * configurations.
 */
public class AuthManager {
    private final TLogin plugin;
    /**
     * Names rather than Player objects are stored, so a rejoin under the same name finds the same
     * entry.
     */
    private final Set<String> authenticated = ConcurrentHashMap.newKeySet();
    /**
     * Values are whatever FoliaScheduler returns, a Folia ScheduledTask or a BukkitTask, which is
     * why they are typed Object.
     */
    private final Map<String, Object> timeouts = new ConcurrentHashMap<>();
    private final Map<String, Object> countdowns = new ConcurrentHashMap<>();

    public AuthManager(TLogin plugin) {
        this.plugin = plugin;
    }

    public boolean isPlayerRegistered(String name) {
        // An account counts as registered only when its password key exists; an ip key on its own
        // does not count.
        return plugin.getLoginData().contains("players." + name + ".password");
    }

    public void registerPlayer(String name, String password, String ip) {
        FileConfiguration data = plugin.getLoginData();
        data.set("players." + name + ".password", password);
        data.set("players." + name + ".ip", ip);
        // The IP's name list is read, extended and written back without a duplicate check;
        // canRegisterWithIP counts the size of this list.
        List<String> names = data.getStringList(ipPath(ip));
        names.add(name);
        data.set(ipPath(ip), names);
        plugin.saveLoginData();
    }

    public boolean checkPassword(String name, String password) {
        // The stored value is the argument of equals, so an unknown name, whose stored password is
        // null, gives false; passwords are compared as plain text.
        return password.equals(plugin.getLoginData().getString("players." + name + ".password"));
    }

    public void changePassword(String name, String newPassword) {
        plugin.getLoginData().set("players." + name + ".password", newPassword);
        plugin.saveLoginData();
    }

    public void unregisterPlayer(String name) {
        FileConfiguration data = plugin.getLoginData();
        // The stored ip locates the list the name is removed from; an account without an ip skips
        // this step, and only its players entry is deleted.
        String ip = data.getString("players." + name + ".ip");
        if (ip != null) {
            List<String> names = data.getStringList(ipPath(ip));
            names.remove(name);
            data.set(ipPath(ip), names);
        }
        // Setting the whole players.<name> section to null deletes the password and the ip
        // together.
        data.set("players." + name, null);
        plugin.saveLoginData();
    }

    public boolean isIPLimitEnabled() {
        return plugin.getConfig().getBoolean("ip-limit.enabled", true);
    }

    public boolean canRegisterWithIP(String ip) {
        // With the default limit of 3, an IP listing A1, A2 and A3 gives 3 < 3, which is false, so
        // a fourth account is refused until one of them is unregistered.
        return plugin.getLoginData().getStringList(ipPath(ip)).size() < plugin.getConfig().getInt("ip-limit.max-accounts", 3);
    }

    public String getIPMessage() {
        String msg = plugin.getConfig().getString("ip-limit.message",
            "&#FF4444You have reached the maximum number of accounts per IP! &#FFFFFF(Max: {max})");
        // {max} shows the same max-accounts value, with the same default of 3, that
        // canRegisterWithIP compares against.
        return msg.replace("{max}", String.valueOf(plugin.getConfig().getInt("ip-limit.max-accounts", 3)));
    }

    public boolean isAuthenticated(Player player) {
        return authenticated.contains(player.getName());
    }

    /**
     * Logging in stops the player's timeout and countdown and clears the waiting title and action bar.
     */
    public void setAuthenticated(Player player, boolean value) {
        // Logging out touches no tasks or messages; onJoin starts them itself after this call.
        if (!value) {
            authenticated.remove(player.getName());
            return;
        }
        authenticated.add(player.getName());
        // remove returns the stored task or null, and cancel ignores null, so a second login finds
        // nothing to cancel.
        FoliaScheduler.cancel(timeouts.remove(player.getName()));
        FoliaScheduler.cancel(countdowns.remove(player.getName()));
        MessageManager.clearTitle(player);
        MessageManager.clearActionBar(player);
    }

    /**
     * Kicks the player after login-timeout seconds unless logged in by then; replaces an earlier timer.
     */
    public void startTimeout(Player player) {
        FoliaScheduler.cancel(timeouts.remove(player.getName()));
        // Seconds become ticks at 20 per second, so the default of 90 gives 1800 ticks; the 20L
        // literal makes the product a long.
        long delayTicks = plugin.getConfig().getInt("login-timeout", 90) * 20L;
        timeouts.put(player.getName(), FoliaScheduler.runEntityLater(plugin, player, () -> {
            // Checked when the task fires, because the player may have left without the task being
            // cancelled.
            if (player.isOnline() && !isAuthenticated(player)) {
                String msg = plugin.getConfig().getString("messages.kicked-for-timeout",
                    "&#FF4444&lTimeout! &cYou took too long to login.");
                player.kickPlayer(ColorUtil.getTranslated(msg));
            }
        }, delayTicks));
    }

    /**
     * Shows the seconds left of the timeout once a second until 0, login or leaving; replaces an
     * earlier countdown.
     */
    public void startActionBarCountdown(Player player) {
        FoliaScheduler.cancel(countdowns.remove(player.getName()));
        // A one-element array lets the lambda decrement the count it captures.
        int[] secondsLeft = {plugin.getConfig().getInt("login-timeout", 90)};
        // The first run comes after 1 tick and then every 20 ticks, so the run at tick 1 + 20n
        // shows 90 - n with the default timeout.
        countdowns.put(player.getName(), FoliaScheduler.runEntityTimer(plugin, player, () -> {
            // The value is shown and then decremented, so with 90 the bar shows 90, 89 … 0; the
            // next run finds -1 and cancels its own task.
            if (!player.isOnline() || secondsLeft[0] < 0) {
                FoliaScheduler.cancel(countdowns.remove(player.getName()));
                return;
            }
            // Looked up on every run rather than once when the countdown starts.
            String status = isPlayerRegistered(player.getName()) ? "LOGIN" : "REGISTER";
            String msg = plugin.getConfig().getString("actionbar.message",
                "&#FFFF00⏱ &#FF4444{time} &#FFFFFFseconds remaining to &#FFAA00{status}");
            MessageManager.sendActionBar(player, msg.replace("{time}", String.valueOf(secondsLeft[0]--)).replace("{status}", status));
        }, 1L, 20L));
    }

    /**
     * The title that asks a waiting player to register or to login.
     */
    public void sendWaitingTitle(Player p) {
        if (plugin.getConfig().getBoolean("title.enabled", true)) {
            String mainTitle = plugin.getConfig().getString("title.main", "&#00FFAA&lWELCOME!");
            int fadeIn = plugin.getConfig().getInt("title.fade-in", 10);
            int fadeOut = plugin.getConfig().getInt("title.fade-out", 20);
            
            boolean isRegistered = isPlayerRegistered(p.getName());
            String subTitle;
            if (isRegistered) {
                subTitle = plugin.getConfig().getString("title.login-sub", "&#AAAAAAPlease login to play");
            } else {
                subTitle = plugin.getConfig().getString("title.register-sub", "&#AAAAAAPlease register to play");
            }
            
            // Integer.MAX_VALUE as the stay time keeps the title up until setAuthenticated clears
            // it.
            MessageManager.sendTitle(p, mainTitle, subTitle, fadeIn, Integer.MAX_VALUE, fadeOut);
        }
    }

    /**
     * Account changes already save at once; this writes whatever the login data holds now,
     * including edits made directly on it.
     */
    public void saveAll() {
        plugin.saveLoginData();
    }

    // Configuration paths split on dots, so the IP's dots are replaced in its key.
    private static String ipPath(String ip) {
        return "ip-list." + ip.replace('.', '_');
    }
}
