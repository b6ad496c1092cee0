// Stand-in for Paper 1.21's org.bukkit.entity.Player: an online player of the stand-in server. Each thing it
// receives is printed as "[NAME] chat|actionbar|title|kick|sound|teleport: TEXT".
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import standin.StandInServer;

public class Player implements Entity, CommandSender, Audience {
    private final StandInServer server;
    private final String name;
    private final InetSocketAddress address;
    private Location location;

    public Player(StandInServer server, String name, String ip, Location location) {
        this.server = server;
        this.name = name;
        // The port is always 25565, where Paper reports the client's own remote port.
        this.address = new InetSocketAddress(ip, 25565);
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    /** Ops have every permission, other players none. */
    @Override
    public boolean hasPermission(String permission) {
        // Bukkit also counts permission defaults and attachments, so a non-op can hold permissions
        // whose default is true.
        return isOp();
    }

    public Location getLocation() {
        return location;
    }

    /** Stand-in only: where a move that was not cancelled leaves the player. */
    public void setLocation(Location location) {
        this.location = location;
    }

    public CompletableFuture<Boolean> teleportAsync(Location location) {
        this.location = location;
        // No PlayerTeleportEvent is fired and the future is always already true; Paper fires that
        // event and completes false when it is cancelled.
        receive("teleport", server.where(location));
        return CompletableFuture.completedFuture(true);
    }

    public void kickPlayer(String message) {
        if (isOnline()) {
            // Paper fires PlayerKickEvent first, which can stop the kick; here the player just
            // quits.
            receive("kick", message);
            server.quit(this);
        }
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound", sound.name());
    }

    @Override
    public void sendMessage(String message) {
        receive("chat", message);
    }

    public void sendActionBar(String message) {
        receive("actionbar", message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", title + " | " + subtitle);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        sendActionBar(plain(message));
    }

    @Override
    public void showTitle(Title title) {
        sendTitle(plain(title.title()), plain(title.subtitle()), 0, 0, 0);
    }

    @Override
    public void clearTitle() {
        receive("title", "");
    }

    @Override
    public EntityScheduler getScheduler() {
        return server.entityScheduler();
    }

    private static String plain(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    private void receive(String kind, String text) {
        server.print("[" + name + "] " + kind + ": " + text);
    }
}
