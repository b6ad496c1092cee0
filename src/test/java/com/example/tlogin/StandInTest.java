package com.example.tlogin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server with TLogin loaded from target/classes, as from a jar in plugins/.
 */
abstract class StandInTest {
    @TempDir
    File folder;
    StandInServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(folder);
        server.load(new File("target/classes"));
    }

    /** Runs console lines and returns what the server printed for them. */
    String run(String... lines) {
        server.output.clear();
        for (String line : lines) {
            server.line(line);
        }
        return String.join("\n", server.output);
    }

    /** Lets seconds pass, 20 ticks each, and returns what the server printed meanwhile. */
    String pass(int seconds) {
        server.output.clear();
        server.tick(seconds * 20);
        return String.join("\n", server.output);
    }

    static int times(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    File data(String name) {
        return new File(folder, "plugins/TLogin/" + name);
    }

    void edit(String name, String from, String to) throws IOException {
        Files.writeString(data(name).toPath(), Files.readString(data(name).toPath()).replace(from, to));
    }
}
