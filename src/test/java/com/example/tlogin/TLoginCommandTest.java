/*
 * Checks how the plugin starts and stops, and the /tlogin command. It covers the three data files
 * written on enable, the scheduler message on a non-Folia server and the login data saved on stop.
 * It runs the help, check, folia, test and setspawn subcommands from the console and from a
 * player, and checks that reload picks up an edited config.
 */
package com.example.tlogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Enabling and disabling, and /tlogin with its subcommands.
 */
class TLoginCommandTest extends StandInTest {

    @Test
    void enableWritesTheFilesAndDisableSavesLoginData() throws Exception {
        assertTrue(data("config.yml").exists() && data("login.yml").exists() && data("blocker.yml").exists());
        // Without Folia's server class, the plugin reports that it uses the Bukkit scheduler.
        assertTrue(server.output.contains("[TLogin] Using standard Bukkit scheduling API."));
        // Set only in memory, so finding Bob in the file afterwards shows that stopping the server
        // saves the login data.
        TLogin.getInstance().getLoginData().set("players.Bob.password", "secret1");
        server.stop();
        assertTrue(Files.readString(data("login.yml").toPath()).contains("Bob:\n    password: secret1"));
    }

    @Test
    void tloginHelpCheckTestsAndFolia() {
        assertTrue(run("/tlogin").contains("[console] ═══ TLogin Commands ═══"));
        // An unknown subcommand falls back to the help list.
        assertTrue(run("/tlogin nothing").contains("[console] /unregister <player> - Admin unregister player"));
        assertTrue(run("/tlogin folia").contains("[console] Folia Support: DISABLED"));
        assertTrue(run("/tlogin check").contains("[console] Usage: /tlogin check <player>"));
        assertTrue(run("/tlogin check Alice").contains("[console] Player not registered!"));
        run("join Alice 127.0.0.4", "Alice: /register secret1");
        assertTrue(run("/tlogin check Alice").contains("Name: Alice\n[console] Password: secret1\n[console] IP: 127.0.0.4"));
        String player = run("Alice: /tlogin check Alice", "Alice: /tlogin setspawn", "Alice: /tlogin testactionbar", "Alice: /tlogin testtitle");
        // check and setspawn need permission while testactionbar and testtitle do not, giving two
        // refusals.
        assertEquals(2, times(player, "You don't have permission!"));
        assertTrue(player.contains("[Alice] actionbar: ✔ Action Bar is working with HEX colors!"));
        assertTrue(player.contains("[Alice] title: WELCOME! | TLogin is working!"));
        // testtitle and setspawn act on the sender, so the console is refused for both.
        assertEquals(2, times(run("/tlogin testtitle", "/tlogin setspawn"), "[console] Only players can use this command!"));
    }

    @Test
    void reloadRereadsConfigAndSetspawnStoresTheSpawn() throws Exception {
        run("join Alice", "Alice: /register secret1");
        assertTrue(run("Alice: /tlogin reload").contains("[Alice] chat: You don't have permission!"));
        // The timeout is cut to 5 seconds, so once reloaded Bob is kicked within pass(5).
        edit("config.yml", "login-timeout: 90", "login-timeout: 5");
        // Inside single quotes YAML writes a quote as '', which is read back as "let's".
        edit("config.yml", "joined the game'", "joined the game, let''s play'");
        assertTrue(run("/tlogin reload").contains("[console] ✔ TLogin reloaded successfully!"));
        run("join Bob");
        assertTrue(pass(5).contains("[Bob] kick: Timeout!"));
        run("op Alice", "move Alice 3 65 4");
        assertTrue(run("Alice: /tlogin setspawn").contains("[Alice] chat: ✔ Spawn location set successfully!"));
        String config = Files.readString(data("config.yml").toPath());
        // setspawn writes the spawn into config.yml while keeping the reloaded timeout.
        assertTrue(config.contains("login-timeout: 5") && config.contains("enabled: true\n  world: 'world'\n  x: 3.0\n  y: 65.0\n  z: 4.0"));
        run("/tlogin reload");
        assertTrue(run("join Carol").contains("Carol joined the game, let's play"));
    }
}
