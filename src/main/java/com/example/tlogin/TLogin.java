/*
 * Plugin entry point that prepares config.yml and login.yml, loads them as YAML and shares them
 * with the rest of the plugin. On enable it creates the data folder and any missing file with
 * defaults, loads both files and resolves the spawn. It then builds AuthManager and
 * BlockerManager, registers six command executors and the auth listener, and passes this plugin to
 * each so they can reach shared state through the getters. The config must be loaded before the
 * spawn is read and before the managers are built. Config is written by a hand-built writer that
 * keeps its comments; login data is saved with the YAML library's save.
 */
package com.example.tlogin;

import com.example.tlogin.commands.ChangePasswordCommand;
import com.example.tlogin.commands.LoginCommand;
import com.example.tlogin.commands.LogoutCommand;
import com.example.tlogin.commands.RegisterCommand;
import com.example.tlogin.commands.TLoginCommand;
import com.example.tlogin.commands.UnregisterCommand;
import com.example.tlogin.utils.BlockerManager;
import com.example.tlogin.utils.ColorUtil;
import com.example.tlogin.utils.FoliaScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class TLogin extends JavaPlugin {
    /**
     * Set in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static TLogin instance;
    private AuthManager authManager;
    private BlockerManager blockerManager;
    private File configFile;
    /**
     * getConfig below overrides JavaPlugin's, so every caller gets this field and never
     * JavaPlugin's own default config.
     */
    private FileConfiguration config;
    private File loginFile;
    private FileConfiguration loginData;
    /**
     * Stays null until an enabled spawn whose world is loaded is read, or until setspawn stores
     * one.
     */
    private Location spawnLocation;

    @Override
    public void onEnable() {
        // Set first so any object built later in this method can already reach the plugin through
        // getInstance.
        instance = this;

        if (!getDataFolder().exists()) {
            // Makes the parent folder that the two file writes below need.
            getDataFolder().mkdirs();
        }

        configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            // createDefaultConfig writes the file, and the next line then parses it back. A new
            // install and an existing file therefore end up loaded the same way, from disk.
            createDefaultConfig();
        }
        config = YamlConfiguration.loadConfiguration(configFile);

        loginFile = new File(getDataFolder(), "login.yml");
        if (!loginFile.exists()) {
            // The loginData object built inside createDefaultLoginData is replaced by the parse of
            // the written file on the next line.
            createDefaultLoginData();
        }
        loginData = YamlConfiguration.loadConfiguration(loginFile);

        // Must follow the config load, because it reads the spawn keys. Bukkit.getWorld is called
        // now, so a world that is not loaded yet gives a warning and no spawn.
        loadSpawnLocation();

        // Built only after config, login data and spawn are in place, because each receives this
        // plugin and reads its state through the getters.
        authManager = new AuthManager(this);
        blockerManager = new BlockerManager(this);

        // getCommand returns null for a name missing from the plugin descriptor, so each of these
        // six names must be declared there.
        getCommand("login").setExecutor(new LoginCommand(this));
        getCommand("register").setExecutor(new RegisterCommand(this));
        getCommand("logout").setExecutor(new LogoutCommand(this));
        getCommand("changepassword").setExecutor(new ChangePasswordCommand(this));
        getCommand("unregister").setExecutor(new UnregisterCommand(this));
        getCommand("tlogin").setExecutor(new TLoginCommand(this));

        Bukkit.getPluginManager().registerEvents(new AuthListener(this), this);

        // Only logs which scheduler applies; the choice itself is made inside FoliaScheduler.
        if (FoliaScheduler.isFolia()) {
            getLogger().info("Folia detected! Using Folia scheduling API.");
        } else {
            getLogger().info("Using standard Bukkit scheduling API.");
        }

        getLogger().info(ColorUtil.getTranslated("&#00FFAA&lTLogin &#FFFFFFhas been &#00FF00enabled &#FFFFFFfor Minecraft 1.21+!"));
    }

    @Override
    public void onDisable() {
        // authManager is still null if onEnable stopped before it was built, so the guard keeps
        // disable from failing.
        if (authManager != null) {
            // Only AuthManager is asked to save here; the config file is not rewritten on disable.
            authManager.saveAll();
        }
        getLogger().info(ColorUtil.getTranslated("&#FF4444&lTLogin &#FFFFFFhas been &#FF4444disabled&#FFFFFF!"));
    }

    private void createDefaultConfig() {
        config = new YamlConfiguration();
        
        // Seconds, per the comment the writer puts above this key; 90 by default.
        config.set("login-timeout", 90);
        // Entries keep their leading slash. List.of makes an unmodifiable list, which is only read
        // back when the file is written.
        config.set("allowed-commands", List.of(
            "/login", "/register", "/l", "/reg", "/help"
        ));
        config.set("ip-limit.enabled", true);
        config.set("ip-limit.max-accounts", 3);
        // The {max} token stays in the text for whatever sends this message to fill in.
        config.set("ip-limit.message", "&#FF4444You have reached the maximum number of accounts per IP! &#FFFFFF(Max: {max})");
        config.set("title.enabled", true);
        config.set("title.main", "&#00FFAA&lWELCOME!");
        config.set("title.register-sub", "&#AAAAAAPlease register to play");
        config.set("title.login-sub", "&#AAAAAAPlease login to play");
        config.set("title.fade-in", 10);
        config.set("title.fade-out", 20);
        config.set("actionbar.enabled", true);
        // {time} and {status} are tokens, described in the comment written above actionbar.
        config.set("actionbar.message", "&#FFFF00⏱ &#FF4444{time} &#FFFFFFseconds remaining to &#FFAA00{status}");
        
        config.set("messages.prefix", "&#00FFAA&#FFFFFF[&#00AAFFᴛʟᴏɢɪɴ&#00FFAA] &#FFFFFF");
        config.set("messages.join-message", "&#00FFAA{player} &#FFFFFFjoined the game");
        config.set("messages.quit-message", "&#FF6666{player} &#FFFFFFleft the game");
        config.set("messages.register-usage", "&#FF4444Usage: &#FFFFFF/register <password>");
        config.set("messages.login-usage", "&#FF4444Usage: &#FFFFFF/login <password>");
        config.set("messages.register-success", "&#00FF00&l✔ &#FFFFFFRegistered successfully! &#00FFAAYou are now logged in.");
        config.set("messages.login-success", "&#00FF00&l✔ &#FFFFFFLogin successful! &#00FFAAWelcome back.");
        config.set("messages.login-fail", "&#FF4444&l✘ &#FFFFFFIncorrect password. &#FFAA00Please try again.");
        config.set("messages.already-logged-in", "&#FFAA00You are already logged in.");
        config.set("messages.not-registered", "&#FF4444You are not registered. &#FFFFFFUse &#00AAFF/register <password>");
        config.set("messages.already-registered", "&#FF4444This name is already registered.");
        config.set("messages.password-too-short", "&#FF4444Password too short! &#FFFFFF(Minimum 6 characters)");
        config.set("messages.kicked-for-timeout", "&#FF4444&lTimeout! &cYou took too long to login.");
        config.set("messages.must-login", "&#FF4444You must login or register before doing this.");
        config.set("messages.register-help", "&#FFFF00Register: &#FFFFFF/register <password>");
        config.set("messages.login-help", "&#FFFF00Login: &#FFFFFF/login <password>");
        config.set("messages.logout-success", "&#00FF00&l✔ &#FFFFFFYou have been logged out.");
        config.set("messages.changepw-usage", "&#FF4444Usage: &#FFFFFF/changepassword <old_password> <new_password>");
        config.set("messages.changepw-success", "&#00FF00&l✔ &#FFFFFFPassword changed successfully!");
        config.set("messages.changepw-wrong", "&#FF4444&l✘ &#FFFFFFWrong old password!");
        config.set("messages.changepw-same", "&#FF4444New password must be different!");
        config.set("messages.unregister-usage", "&#FF4444Usage: &#FFFFFF/unregister <password>");
        config.set("messages.unregister-success", "&#00FF00&l✔ &#FFFFFFAccount unregistered! &#FFAA00You will be kicked.");
        config.set("messages.unregister-wrong", "&#FF4444&l✘ &#FFFFFFWrong password!");
        config.set("messages.unregister-kick", "&#FF4444Your account has been unregistered!");
        config.set("messages.setspawn-success", "&#00FF00&l✔ &#FFFFFFSpawn location set successfully!");
        
        // An empty world with enabled false makes loadSpawnLocation log that no spawn is set.
        config.set("spawn.world", "");
        config.set("spawn.x", 0.0);
        config.set("spawn.y", 0.0);
        config.set("spawn.z", 0.0);
        config.set("spawn.yaw", 0.0);
        config.set("spawn.pitch", 0.0);
        config.set("spawn.enabled", false);

        // Writes the file only; onEnable reloads config from disk right after this returns.
        saveConfigWithComments();
    }

    /**
     * Rebuilds config.yml by hand from the in-memory config so the section comments survive. Only
     * the keys listed here are written, so any other key in the file is dropped on every save,
     * including each setspawn. String values are wrapped in single quotes, with any single quote
     * inside doubled as YAML reads it.
     */
    private void saveConfigWithComments() {
        try {
            StringBuilder sb = new StringBuilder();
            // The header and section comments are fixed text. They are rebuilt on every save, so
            // hand edits to comments are lost.
            sb.append("# ============================================================\n");
            sb.append("#                   TLOGIN CONFIGURATION\n");
            sb.append("# ============================================================\n");
            sb.append("# Hỗ trợ mã màu HEX: &#RRGGBB hoặc #RRGGBB\n");
            sb.append("# Ví dụ: &#00FFAA (xanh lá), &#FF4444 (đỏ), &#FFFF00 (vàng)\n");
            sb.append("# Hỗ trợ mã màu legacy: &a, &b, &c, &l (bold), &o (italic)\n");
            sb.append("# ============================================================\n\n");

            sb.append("# Thời gian timeout (giây)\n");
            // Numbers and booleans are written unquoted so they read back as int, boolean or
            // double rather than as strings.
            sb.append("login-timeout: ").append(config.getInt("login-timeout")).append("\n\n");
            
            sb.append("# Các lệnh được phép sử dụng khi chưa login\n");
            sb.append("allowed-commands:\n");
            // List entries are written as bare scalars, without the quoting used for the message
            // strings.
            for (String cmd : config.getStringList("allowed-commands")) {
                sb.append("  - ").append(cmd).append("\n");
            }
            sb.append("\n");
            
            sb.append("# Giới hạn số tài khoản theo IP\n");
            sb.append("ip-limit:\n");
            sb.append("  enabled: ").append(config.getBoolean("ip-limit.enabled")).append("\n");
            sb.append("  max-accounts: ").append(config.getInt("ip-limit.max-accounts")).append("\n");
            // For example, the value It's is written as message: 'It''s', which YAML reads back as
            // It's.
            sb.append("  message: '").append(escapedString("ip-limit.message")).append("'\n\n");
            
            sb.append("# Cài đặt Title khi join\n");
            sb.append("title:\n");
            sb.append("  enabled: ").append(config.getBoolean("title.enabled")).append("\n");
            sb.append("  main: '").append(escapedString("title.main")).append("'\n");
            sb.append("  register-sub: '").append(escapedString("title.register-sub")).append("'\n");
            sb.append("  login-sub: '").append(escapedString("title.login-sub")).append("'\n");
            sb.append("  fade-in: ").append(config.getInt("title.fade-in")).append("\n");
            sb.append("  fade-out: ").append(config.getInt("title.fade-out")).append("\n\n");
            
            sb.append("# Cài đặt Action Bar đếm ngược\n");
            sb.append("# Biến: {time} = thời gian còn lại, {status} = LOGIN/REGISTER\n");
            sb.append("actionbar:\n");
            sb.append("  enabled: ").append(config.getBoolean("actionbar.enabled")).append("\n");
            sb.append("  message: '").append(escapedString("actionbar.message")).append("'\n\n");
            
            sb.append("# Tin nhắn hệ thống\n");
            sb.append("messages:\n");
            sb.append("  prefix: '").append(escapedString("messages.prefix")).append("'\n");
            sb.append("  join-message: '").append(escapedString("messages.join-message")).append("'\n");
            sb.append("  quit-message: '").append(escapedString("messages.quit-message")).append("'\n");
            sb.append("  register-usage: '").append(escapedString("messages.register-usage")).append("'\n");
            sb.append("  register-success: '").append(escapedString("messages.register-success")).append("'\n");
            sb.append("  register-help: '").append(escapedString("messages.register-help")).append("'\n");
            sb.append("  login-usage: '").append(escapedString("messages.login-usage")).append("'\n");
            sb.append("  login-success: '").append(escapedString("messages.login-success")).append("'\n");
            sb.append("  login-fail: '").append(escapedString("messages.login-fail")).append("'\n");
            sb.append("  login-help: '").append(escapedString("messages.login-help")).append("'\n");
            sb.append("  already-logged-in: '").append(escapedString("messages.already-logged-in")).append("'\n");
            sb.append("  not-registered: '").append(escapedString("messages.not-registered")).append("'\n");
            sb.append("  already-registered: '").append(escapedString("messages.already-registered")).append("'\n");
            sb.append("  password-too-short: '").append(escapedString("messages.password-too-short")).append("'\n");
            sb.append("  kicked-for-timeout: '").append(escapedString("messages.kicked-for-timeout")).append("'\n");
            sb.append("  must-login: '").append(escapedString("messages.must-login")).append("'\n");
            sb.append("  logout-success: '").append(escapedString("messages.logout-success")).append("'\n");
            sb.append("  changepw-usage: '").append(escapedString("messages.changepw-usage")).append("'\n");
            sb.append("  changepw-success: '").append(escapedString("messages.changepw-success")).append("'\n");
            sb.append("  changepw-wrong: '").append(escapedString("messages.changepw-wrong")).append("'\n");
            sb.append("  changepw-same: '").append(escapedString("messages.changepw-same")).append("'\n");
            sb.append("  unregister-usage: '").append(escapedString("messages.unregister-usage")).append("'\n");
            sb.append("  unregister-success: '").append(escapedString("messages.unregister-success")).append("'\n");
            sb.append("  unregister-wrong: '").append(escapedString("messages.unregister-wrong")).append("'\n");
            sb.append("  unregister-kick: '").append(escapedString("messages.unregister-kick")).append("'\n");
            sb.append("  setspawn-success: '").append(escapedString("messages.setspawn-success")).append("'\n\n");
            
            sb.append("# ============================================================\n");
            sb.append("# SPAWN LOCATION - Auto set khi admin dùng /tlogin setspawn\n");
            sb.append("# KHÔNG CHỈNH SỬA THỦ CÔNG - Dùng lệnh /tlogin setspawn\n");
            sb.append("# ============================================================\n");
            sb.append("spawn:\n");
            sb.append("  enabled: ").append(config.getBoolean("spawn.enabled")).append("\n");
            sb.append("  world: '").append(escapedString("spawn.world")).append("'\n");
            // Written with Java's double formatting, so x 12.5 becomes "x: 12.5" and 0 becomes "x:
            // 0.0".
            sb.append("  x: ").append(config.getDouble("spawn.x")).append("\n");
            sb.append("  y: ").append(config.getDouble("spawn.y")).append("\n");
            sb.append("  z: ").append(config.getDouble("spawn.z")).append("\n");
            sb.append("  yaw: ").append(config.getDouble("spawn.yaw")).append("\n");
            sb.append("  pitch: ").append(config.getDouble("spawn.pitch")).append("\n");

            // Files.write replaces the whole file. UTF-8 keeps the non-ASCII comment text and
            // symbols such as ✔ and ⏱ intact.
            Files.write(configFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A failed write is only printed, and the caller is not told; saveSpawnLocation
            // carries on after it.
            e.printStackTrace();
        }
    }

    /**
     * The string at path with each single quote doubled, the escape inside a single-quoted YAML
     * value. A missing key gives the text null.
     */
    private String escapedString(String path) {
        return String.valueOf(config.getString(path)).replace("'", "''");
    }

    private void createDefaultLoginData() {
        loginData = new YamlConfiguration();
        // Setting a path to null removes it, so both sections start empty in memory before the
        // file is written.
        loginData.set("players", null);
        loginData.set("ip-list", null);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("# ============================================================\n");
            sb.append("#                   LOGIN DATA\n");
            sb.append("# ============================================================\n");
            sb.append("# File này lưu mật khẩu và IP của người chơi\n");
            sb.append("# KHÔNG CHỈNH SỬA THỦ CÔNG TRỪ KHI CẦN XÓA TÀI KHOẢN\n");
            sb.append("# ============================================================\n\n");
            // Written as empty maps so that both sections already exist in the file when it is
            // first loaded.
            sb.append("players: {}\n\n");
            sb.append("ip-list: {}\n");
            
            Files.write(loginFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSpawnLocation() {
        // Both the key and the flag are needed; the flag counts as false when absent, so a config
        // without spawn.enabled gives no spawn.
        if (config.contains("spawn.world") && config.getBoolean("spawn.enabled", false)) {
            try {
                String worldName = config.getString("spawn.world");
                // An empty name, the default, skips silently without a warning. On this path and
                // the missing-world path spawnLocation is not cleared, so after a reload it can
                // keep an earlier value; hasSpawn also checks spawn.enabled.
                if (worldName != null && !worldName.isEmpty()) {
                    World world = Bukkit.getWorld(worldName);
                    if (world != null) {
                        double x = config.getDouble("spawn.x");
                        double y = config.getDouble("spawn.y");
                        double z = config.getDouble("spawn.z");
                        // Yaw and pitch are stored as doubles and narrowed to float, which
                        // Location takes.
                        float yaw = (float) config.getDouble("spawn.yaw");
                        float pitch = (float) config.getDouble("spawn.pitch");
                        
                        spawnLocation = new Location(world, x, y, z, yaw, pitch);
                        getLogger().info("Spawn loaded at " + worldName + " " + x + " " + y + " " + z);
                    } else {
                        getLogger().warning("Spawn world '" + worldName + "' not found!");
                    }
                }
            } catch (Exception e) {
                // Only an exception clears the cached spawn; the other failure paths leave it as
                // it was.
                spawnLocation = null;
                getLogger().warning("Failed to load spawn location!");
            }
        } else {
            getLogger().info("No spawn location set. Use /tlogin setspawn to set one.");
        }
    }

    public void saveSpawnLocation(Location loc) {
        // loc must have a world, because its name is what the file stores.
        config.set("spawn.world", loc.getWorld().getName());
        config.set("spawn.x", loc.getX());
        config.set("spawn.y", loc.getY());
        config.set("spawn.z", loc.getZ());
        // Widened to double so the value is written and read back through getDouble like the
        // coordinates.
        config.set("spawn.yaw", (double) loc.getYaw());
        config.set("spawn.pitch", (double) loc.getPitch());
        config.set("spawn.enabled", true);
        
        try {
            // saveConfigWithComments catches its own exceptions, so the catch below is not reached
            // from it and the cache on the next line is updated whether or not the file was
            // written.
            saveConfigWithComments();
            spawnLocation = loc;
            getLogger().info("Spawn location saved at " + loc.getWorld().getName() + " " + 
                           loc.getX() + " " + loc.getY() + " " + loc.getZ());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Location getSpawnLocation() {
        return spawnLocation;
    }

    public boolean hasSpawn() {
        // Needs both the cached location and the current flag, so a reloaded config with
        // spawn.enabled false turns the spawn off even while an older Location is still cached.
        return spawnLocation != null && config.getBoolean("spawn.enabled", false);
    }

    public void reloadPlugin() {
        // Files are re-read first so that loadSpawnLocation and the blocker reload see the new
        // config.
        reloadConfigs();
        loadSpawnLocation();
        blockerManager.reload();
    }

    public static TLogin getInstance() {
        return instance;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public BlockerManager getBlockerManager() {
        return blockerManager;
    }

    /**
     * Returns the config loaded from config.yml by this class, not the one JavaPlugin manages.
     */
    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getLoginData() {
        return loginData;
    }

    public File getConfigFile() {
        return configFile;
    }

    public File getLoginFile() {
        return loginFile;
    }

    public void reloadConfigs() {
        // Both fields get new objects, so anyone holding the old references keeps stale data.
        // Login changes not yet written by saveLoginData are discarded.
        config = YamlConfiguration.loadConfiguration(configFile);
        loginData = YamlConfiguration.loadConfiguration(loginFile);
    }

    public void saveLoginData() {
        try {
            // Writes the whole in-memory login data to login.yml; errors are printed and not
            // passed on.
            loginData.save(loginFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
