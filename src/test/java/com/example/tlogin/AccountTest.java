package com.example.tlogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * /register, /login, /logout, /changepassword, /unregister, the IP limit, the timeout and the countdown.
 */
class AccountTest extends StandInTest {

    @Test
    void registerRefusesThenStoresAndLogsIn() throws Exception {
        // The IP given here is the one later found under Alice's ip key in login.yml.
        run("join Alice 127.0.0.5");
        assertTrue(run("Alice: /register").contains("[Alice] chat: [ᴛʟᴏɢɪɴ]  Usage: /register <password>"));
        // A password that is too short is refused before anything is stored; /reg is accepted as a
        // short form of /register.
        assertTrue(run("Alice: /reg abc").contains("Password too short! (Minimum 6 characters)"));
        // pass(1) adds the output of the following second, where the success title appears.
        String registered = run("Alice: /reg secret1") + pass(1);
        assertTrue(registered.contains("[Alice] chat: [ᴛʟᴏɢɪɴ]  ✔ Registered successfully! You are now logged in."));
        assertTrue(registered.contains("[Alice] title: ✔ SUCCESSFULLY REGISTERED | Welcome to the server, Alice!"));
        // The password is written as typed, so the file text itself contains secret1.
        assertTrue(Files.readString(data("login.yml").toPath()).contains("Alice:\n    password: secret1\n    ip: 127.0.0.5"));
        assertTrue(run("Alice: /register secret1").contains("You are already logged in."));
        // Rejoining logs Alice out, so the next refusal comes from the existing account rather
        // than from her already being logged in.
        run("quit Alice", "join Alice");
        assertTrue(run("Alice: /register secret2").contains("This name is already registered."));
    }

    @Test
    void ipLimitRefusesAnExtraAccountFromOneIp() {
        // Three accounts fill the default limit of 3 for 127.0.0.2.
        for (String name : new String[] {"A1", "A2", "A3"}) {
            run("join " + name + " 127.0.0.2", name + ": /register secret1");
        }
        assertTrue(run("join A4 127.0.0.2", "A4: /register secret1")
            .contains("[A4] chat: You have reached the maximum number of accounts per IP! (Max: 3)"));
        // Another IP has its own list and is not affected by the full one.
        assertTrue(run("join B1 127.0.0.3", "B1: /register secret1").contains("Registered successfully!"));
        // Unregistering from the console takes A1 off the IP list, so A4, still connected, now
        // fits under the limit.
        run("/unregister A1");
        assertTrue(run("A4: /register secret1").contains("Registered successfully!"));
    }

    @Test
    void loginRefusesThenLogsInAndStopsTheWait() {
        assertTrue(run("join Alice", "Alice: /login secret1").contains("You are not registered."));
        run("Alice: /register secret1", "quit Alice", "join Alice");
        assertTrue(run("Alice: /login").contains("Usage: /login <password>"));
        assertTrue(run("Alice: /l wrong12").contains("Incorrect password. Please try again."));
        String loggedIn = run("Alice: /l secret1") + pass(1);
        assertTrue(loggedIn.contains("Login successful! Welcome back."));
        // An empty title followed by an empty action bar is how clearing the waiting title and bar
        // shows up in the output.
        assertTrue(loggedIn.contains("[Alice] title:\n[Alice] actionbar:"));
        assertTrue(loggedIn.contains("[Alice] title: ✔ SUCCESSFULLY LOGGED IN | Welcome back, Alice!"));
        assertTrue(run("Alice: /login secret1").contains("You are already logged in."));
        // 100 seconds exceed the 90-second timeout, so finding neither a kick nor an action bar
        // shows that login cancelled both tasks.
        String later = pass(100);
        assertFalse(later.contains("[Alice] kick:") || later.contains("[Alice] actionbar:"));
    }

    @Test
    void waitingPlayerSeesTheCountdownAndIsKickedAfterTheTimeout() {
        // In the join and the following 3 seconds the bar has shown 90, 89 and 88, one value per
        // second.
        String waiting = run("join Alice") + pass(3);
        assertTrue(waiting.contains("[Alice] actionbar: ⏱ 90 seconds remaining to REGISTER"));
        assertTrue(waiting.contains("[Alice] actionbar: ⏱ 88 seconds remaining to REGISTER"));
        // 3 + 86 = 89 seconds pass without a kick; the next second reaches 90 and the timeout
        // kicks.
        assertFalse(pass(86).contains("kick"));
        assertTrue(pass(1).contains("[Alice] kick: Timeout! You took too long to login."));
        assertNull(server.getPlayerExact("Alice"));
    }

    @Test
    void logoutStartsAFullWaitAgain() throws Exception {
        // Adding /logout to allowed-commands lets a waiting player reach the command's own refusal
        // instead of the must-login message.
        edit("config.yml", "  - /help\n", "  - /help\n  - /logout\n");
        run("/tlogin reload");
        assertTrue(run("join Alice", "Alice: /logout").contains("You are not logged in!"));
        run("Alice: /register secret1");
        // The wait restarts at logout: one second with the logout, then 88 without a kick, then
        // the kick in the 90th second.
        pass(20);
        String loggedOut = run("Alice: /logout") + pass(1);
        assertTrue(loggedOut.contains("✔ You have been logged out."));
        assertTrue(loggedOut.contains("[Alice] title: WELCOME! | Please login to play"));
        assertTrue(loggedOut.contains("[Alice] actionbar: ⏱ 90 seconds remaining to LOGIN"));
        assertFalse(pass(88).contains("kick"));
        assertTrue(pass(1).contains("[Alice] kick: Timeout!"));
    }

    @Test
    void changePasswordForOneself() {
        // /changepassword is refused with the must-login line, so it is not among the default
        // allowed commands.
        assertTrue(run("join Alice", "Alice: /changepassword secret1 secret2").contains("You must login or register before doing this."));
        run("Alice: /register secret1");
        assertTrue(run("Alice: /changepassword secret1").contains("Usage: /changepassword <old_password> <new_password>"));
        assertTrue(run("Alice: /changepassword wrong12 secret2").contains("Wrong old password!"));
        assertTrue(run("Alice: /changepassword secret1 secret1").contains("New password must be different!"));
        assertTrue(run("Alice: /changepassword secret1 secret2").contains("✔ Password changed successfully!"));
        // Logging out and back in with the new password confirms the change was stored on the
        // account.
        run("Alice: /logout");
        assertTrue(run("Alice: /login secret2").contains("Login successful!"));
    }

    @Test
    void unregisterOneselfRemovesTheAccountAndKicksTwoSecondsLater() {
        assertTrue(run("join Alice", "Alice: /unregister secret1").contains("You must login or register before doing this."));
        run("Alice: /register secret1");
        assertTrue(run("Alice: /unregister").contains("Usage: /unregister <password>"));
        assertTrue(run("Alice: /unregister wrong12").contains("Wrong password!"));
        assertTrue(run("Alice: /unregister secret1").contains("Account unregistered! You will be kicked."));
        // The kick waits two seconds: none comes in the first second and one comes in the second.
        assertFalse(pass(1).contains("kick"));
        assertTrue(pass(1).contains("[Alice] kick: Your account has been unregistered!"));
        // The register hint on rejoin shows that the account is gone.
        assertTrue(run("join Alice").contains("Register: /register <password>"));
    }

    @Test
    void adminChangesAndRemovesAnotherAccount() throws Exception {
        assertTrue(run("/changepassword Bob secret2").contains("[console] Player not registered!"));
        assertTrue(run("/unregister Bob").contains("[console] Player not registered!"));
        run("join Bob", "Bob: /register secret1");
        assertTrue(run("/changepassword Bob secret2").contains("[console] ✔ Changed password for Bob!"));
        // With both commands allowed before login, an op who is not logged in reaches the commands
        // themselves, which refuse twice with their own message.
        edit("config.yml", "  - /help\n", "  - /help\n  - /changepassword\n  - /unregister\n");
        run("/tlogin reload", "join Admin", "op Admin");
        String notLoggedIn = run("Admin: /changepassword Bob secret3", "Admin: /unregister Bob");
        assertEquals(2, times(notLoggedIn, "[Admin] chat: [ᴛʟᴏɢɪɴ]  You must login first!"));
        run("Bob: /logout");
        assertTrue(run("Bob: /login secret2").contains("Login successful!"));
        String removed = run("/unregister Bob");
        // Unlike unregistering oneself, removal from the console kicks the online player within
        // the same run.
        assertTrue(removed.contains("[Bob] kick: Your account has been unregistered!"));
        assertTrue(removed.contains("[console] ✔ Unregistered Bob!"));
        assertTrue(run("join Bob").contains("Register: /register <password>"));
    }
}
