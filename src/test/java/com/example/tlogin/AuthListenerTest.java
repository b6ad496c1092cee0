/*
 * Checks AuthListener and the command blocker through console lines: join and quit messages seen
 * by another player, the teleport to a spawn set by an op, the waiting title and hints, the
 * refusal of chat, commands and block moves before login, and the refusing, hiding and modes the
 * blocker reads from blocker.yml.
 */
package com.example.tlogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Join and quit, what is refused before login, and the command blocker.
 */
class AuthListenerTest extends StandInTest {

    @Test
    void joinGreetsAndTakesToTheSpawnAndQuitLogsOut() {
        // Admin registers, moves and sets the spawn, so the next player to join is teleported
        // there.
        run("op Admin", "join Admin", "Admin: /register secret1", "move Admin 10.5 70 -3.5", "Admin: /tlogin setspawn");
        String joined = run("join Alice");
        // The join message reaches players who are already online, here Admin.
        assertTrue(joined.contains("[Admin] chat: Alice joined the game"));
        assertTrue(joined.contains("[Alice] teleport: world 10.5 70.0 -3.5"));
        assertTrue(joined.contains("[Alice] title: WELCOME! | Please register to play"));
        assertTrue(joined.contains("[Alice] chat: [ᴛʟᴏɢɪɴ]  Register: /register <password>"));
        run("Alice: /register secret1");
        assertTrue(run("quit Alice").contains("[Admin] chat: Alice left the game"));
        String rejoined = run("join Alice", "Alice: hello");
        assertTrue(rejoined.contains("[Alice] title: WELCOME! | Please login to play"));
        assertTrue(rejoined.contains("[Alice] chat: [ᴛʟᴏɢɪɴ]  Login: /login <password>"));
        assertTrue(rejoined.contains("[Alice] chat: [ᴛʟᴏɢɪɴ]  You must login or register before doing this."));
    }

    @Test
    void chatCommandsAndMovesWaitForLogin() {
        // Chat and /tlogin folia each give a must-login line, two in all, while cancelled moves
        // print no message.
        String before = run("join Alice", "Alice: hello", "Alice: /tlogin folia", "move Alice 5 64 5", "move Alice 0.9 64 0.1");
        assertEquals(2, times(before, "You must login or register before doing this."));
        assertFalse(before.contains("<Alice> hello") || before.contains("Folia Support"));
        // The move to 5 64 5 leaves block 0 and is cancelled, so Alice stays at 0.5 64 0.5; the
        // move to 0.9 and 0.1 stays inside block 0 and is allowed.
        assertTrue(before.contains("Alice stands at world 0.5 64.0 0.5\nAlice stands at world 0.9 64.0 0.1"));
        String after = run("Alice: /register secret1", "Alice: hello", "Alice: /tlogin folia", "move Alice 5 64 5");
        assertTrue(after.contains("[Alice] chat: <Alice> hello"));
        assertTrue(after.contains("[Alice] chat: Folia Support: DISABLED"));
        assertTrue(after.contains("Alice stands at world 5.0 64.0 5.0"));
    }

    @Test
    void blockerRefusesAndHidesListedCommandsButNotForOps() {
        // On join the player is sent the list of commands; blocked ones are left out of it.
        String commands = run("join Alice");
        assertFalse(commands.contains(" plugins,") || commands.contains("bukkit:plugins"));
        assertTrue(commands.contains("[Alice] commands: changepassword, l, login,"));
        String refused = run("Alice: /register secret1", "Alice: /plugins");
        assertTrue(refused.contains("[Alice] chat: You do not have access to that command."));
        assertTrue(refused.contains("[Alice] sound: ENTITY_ENDERMAN_TELEPORT"));
        assertFalse(refused.contains("Plugins (1)"));
        // An op is exempt from the blocker: the list includes bukkit:plugins and /pl runs.
        assertTrue(run("op Bob", "join Bob").contains("bukkit:plugins, bukkit:ver, bukkit:version, changepassword"));
        assertTrue(run("Bob: /register secret1", "Bob: /pl").contains("[Bob] chat: Plugins (1): TLogin"));
    }

    @Test
    void blockerModesAndColonCommands() throws Exception {
        run("join Alice", "Alice: /register secret1");
        // In HIDE mode /plugins still runs but is left out of the list; HideColonCommands refuses
        // /bukkit:version, and the refusal shows the configured ActionBar text.
        Files.writeString(data("blocker.yml").toPath(), "Mode: HIDE\nHideColonCommands: true\nActionBar: '&cNo!'\nCommands:\n  - /plugins\n");
        run("/tlogin reload");
        // Rejoining sends the command list again under the reloaded blocker settings.
        String hidden = run("quit Alice", "join Alice", "Alice: /login secret1", "Alice: /plugins", "Alice: /bukkit:version");
        assertFalse(hidden.contains(" plugins,") || hidden.contains("tlogin:login"));
        assertTrue(hidden.contains("[Alice] chat: Plugins (1): TLogin"));
        assertTrue(hidden.contains("[Alice] actionbar: No!"));
        assertFalse(hidden.contains("stand-in for Paper"));
        // WHITELIST lets only the listed commands run, so /version is refused while /plugins runs.
        Files.writeString(data("blocker.yml").toPath(), "Mode: WHITELIST\nCommands:\n  - /plugins\n");
        String whitelisted = run("/tlogin reload", "Alice: /version", "Alice: /plugins");
        assertTrue(whitelisted.contains("[Alice] chat: You do not have access to that command."));
        assertTrue(whitelisted.contains("[Alice] chat: Plugins (1): TLogin"));
    }
}
