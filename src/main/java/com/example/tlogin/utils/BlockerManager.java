/*
 * Loads blocker.yml from the plugin's data folder, first writing a default file that lists help,
 * plugin-list and version commands if none exists. As a registered listener it strips listed
 * commands, and optionally every label containing a colon, from the command list sent to clients
 * for tab completion. isCommandBlocked and sendBlockMessage are public checks for callers that
 * intercept commands being run, and reload re-reads the file into the shared blockerConfig field.
 * Operators and holders of tlogin.bypass are exempt in both the listener and the check.
 */
package com.example.tlogin.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Command Blocker System
 * Blocks or hides commands from players based on blocker.yml configuration
 */
public class BlockerManager implements Listener {
    
    private final JavaPlugin plugin;
    /**
     * Kept after loading so reload can re-read the same path.
     */
    private File blockerFile;
    /**
     * Replaced as a whole on load and reload; every method reads its settings from it on each call
     * rather than caching them.
     */
    private FileConfiguration blockerConfig;
    
    public BlockerManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // The config is loaded before the listener is registered, so onCommandSend never sees a
        // null blockerConfig.
        loadBlockerConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Load the blocker configuration file
     */
    private void loadBlockerConfig() {
        blockerFile = new File(plugin.getDataFolder(), "blocker.yml");
        // Only a missing file triggers the defaults; an existing file, even an empty one, is
        // loaded as it is and the getters below fall back to their default values.
        if (!blockerFile.exists()) {
            createDefaultBlockerConfig();
        }
        // Runs even after createDefaultBlockerConfig has loaded the file; if writing failed,
        // loading the missing file leaves an empty configuration, so the built-in defaults apply.
        blockerConfig = YamlConfiguration.loadConfiguration(blockerFile);
    }
    
    /**
     * Create default blocker.yml
     */
    private void createDefaultBlockerConfig() {
        // The YAML is written as raw lines rather than through the config API, which keeps the
        // header comment lines in the file.
        try {
            java.util.List<String> lines = new java.util.ArrayList<>();
            lines.add("# ============================================================");
            lines.add("#                   BLOCKER CONFIGURATION");
            lines.add("# ============================================================");
            lines.add("");
            // BLACKLIST and HIDE both hide listed commands from tab completion, only BLACKLIST
            // blocks them in isCommandBlocked, WHITELIST blocks every unlisted command, and any
            // other value blocks nothing apart from the colon rule.
            lines.add("Mode: BLACKLIST");
            lines.add("");
            lines.add("Message: \"<#FF0033>You do not have access to that command.</#FF0033>\"");
            lines.add("");
            lines.add("ActionBar: \"\"");
            lines.add("");
            lines.add("Sound:");
            lines.add("  Sound: ENTITY_ENDERMAN_TELEPORT");
            lines.add("  Pitch: 0.5");
            lines.add("  Volume: 1.0");
            lines.add("");
            lines.add("HideColonCommands: false");
            lines.add("");
            lines.add("Commands:");
            
            java.util.List<String> commands = new java.util.ArrayList<>();
            // Entries keep their leading slash: isCommandBlocked compares against them with the
            // slash, and the listener strips it because the client list holds bare labels.
            commands.add("/?");
            commands.add("/about");
            commands.add("/bukkit:?");
            commands.add("/bukkit:about");
            commands.add("/bukkit:help");
            commands.add("/bukkit:pl");
            commands.add("/bukkit:plugins");
            commands.add("/bukkit:ver");
            commands.add("/bukkit:version");
            commands.add("/help");
            commands.add("/icanhasbukkit");
            commands.add("/minecraft:help");
            commands.add("/minecraft:teammsg");
            commands.add("/minecraft:tm");
            commands.add("/minecraft:trigger");
            commands.add("/paper");
            commands.add("/paper:paper");
            commands.add("/pl");
            commands.add("/plugins");
            commands.add("/pufferfish");
            commands.add("/pufferfish:pufferfish");
            commands.add("/purpur");
            commands.add("/purpur:purpur");
            commands.add("/spigot");
            commands.add("/spigot:spigot");
            commands.add("/teammsg");
            commands.add("/tm");
            commands.add("/trigger");
            commands.add("/ver");
            commands.add("/version");
            
            // Each command becomes a YAML list item under Commands, e.g. "  - /pl".
            for (String cmd : commands) {
                lines.add("  - " + cmd);
            }
            
            // Use UTF-8 encoding to properly handle Unicode characters
            try (java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(
                new java.io.FileOutputStream(blockerFile),
                java.nio.charset.StandardCharsets.UTF_8
            )) {
                for (String line : lines) {
                    writer.write(line);
                    writer.write("\n");
                }
                writer.flush();
            }
            
            blockerConfig = YamlConfiguration.loadConfiguration(blockerFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Hide blocked commands from the command list sent to the player
     */
    @EventHandler
    public void onCommandSend(org.bukkit.event.player.PlayerCommandSendEvent event) {
        Player player = event.getPlayer();
        
        // Admins bypass all restrictions
        if (player.isOp() || player.hasPermission("tlogin.bypass")) {
            return;
        }
        
        // Settings are read on every event, so a reload takes effect the next time the server
        // sends a player the command list.
        String mode = blockerConfig.getString("Mode", "BLACKLIST");
        List<String> blockedCommands = blockerConfig.getStringList("Commands");
        boolean hideColon = blockerConfig.getBoolean("HideColonCommands", false);
        
        // Hide commands from TAB completion only (doesn't block execution)
        List<String> commandsToRemove = new ArrayList<>();
        
        // WHITELIST removes nothing here; only BLACKLIST and HIDE turn the Commands list into
        // removals.
        if (mode.equalsIgnoreCase("BLACKLIST") || mode.equalsIgnoreCase("HIDE")) {
            for (String cmd : blockedCommands) {
                // Example: "/pl" becomes "pl", matching the bare label in the event's collection;
                // the match is exact and case-sensitive.
                String cleanCmd = cmd.startsWith("/") ? cmd.substring(1) : cmd;
                commandsToRemove.add(cleanCmd);
            }
        }
        
        // Remove commands from tab list (but allow execution)
        if (!commandsToRemove.isEmpty()) {
            // The event's collection is edited in place, which changes the list the client
            // receives.
            event.getCommands().removeAll(commandsToRemove);
        }
        
        // Hide colon commands from tab list
        if (hideColon) {
            // Drops every namespaced label such as "bukkit:pl", whether or not it appears in
            // Commands.
            event.getCommands().removeIf(cmd -> cmd.contains(":"));
        }
    }
    
    /**
     * Check if a command should be blocked
     */
    public boolean isCommandBlocked(String command, Player player) {
        if (player.isOp() || player.hasPermission("tlogin.bypass")) {
            return false;
        }
        
        String mode = blockerConfig.getString("Mode", "BLACKLIST");
        List<String> commands = blockerConfig.getStringList("Commands");
        boolean hideColon = blockerConfig.getBoolean("HideColonCommands", false);
        
        // Check colon commands
        if (hideColon && command.contains(":")) {
            return true;
        }
        
        // Example: "pl" becomes "/pl" and "/pl" stays as it is, so callers may pass either form;
        // the whole string must equal a list entry, so "/pl x" matches nothing.
        String cmd = command.startsWith("/") ? command : "/" + command;
        
        if (mode.equalsIgnoreCase("BLACKLIST")) {
            return commands.contains(cmd);
        } else if (mode.equalsIgnoreCase("WHITELIST")) {
            return !commands.contains(cmd);
        }
        
        // Reached in HIDE mode and for unknown modes, so commands hidden only from tab completion
        // can still be run.
        return false;
    }
    
    /**
     * Send blocked command message to player
     */
    public void sendBlockMessage(Player player) {
        // The default applies only when the key is absent; an explicit empty Message skips the
        // chat line.
        String message = blockerConfig.getString("Message", "<#FF0033>You do not have access to that command.</#FF0033>");
        if (message != null && !message.isEmpty()) {
            MessageManager.sendMessage(player, message);
        }
        
        // An empty ActionBar, the value the default file writes, sends nothing to the action bar.
        String actionBar = blockerConfig.getString("ActionBar", "");
        if (actionBar != null && !actionBar.isEmpty()) {
            MessageManager.sendActionBar(player, actionBar);
        }
        
        // Play sound
        if (blockerConfig.contains("Sound.Sound")) {
            try {
                String soundName = blockerConfig.getString("Sound.Sound");
                org.bukkit.Sound sound = org.bukkit.Sound.valueOf(soundName);
                float pitch = (float) blockerConfig.getDouble("Sound.Pitch", 0.5);
                float volume = (float) blockerConfig.getDouble("Sound.Volume", 1.0);
                player.playSound(player.getLocation(), sound, volume, pitch);
            } catch (Exception e) {
                // Invalid sound, skip
            }
        }
    }
    
    /**
     * Reload blocker configuration
     */
    public void reload() {
        // Re-reads the path set at construction; if blocker.yml was deleted since then it is not
        // regenerated, and an empty configuration results.
        blockerConfig = YamlConfiguration.loadConfiguration(blockerFile);
    }
}
