// Stand-in for a Paper 1.21 server, not Paper: one world, the plug-in jars in plugins/, 20 ticks a second on one
// main thread, events to @EventHandler methods, and players, commands and time driven by console lines.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: "join NAME [IP]", "quit NAME", "op NAME", "NAME: TEXT" (a command when TEXT starts with a slash,
 * else chat), "move NAME X Y Z", "/COMMAND ARGS" (run by the console), "wait SECONDS" and "stop". Tests call
 * {@link #line} and {@link #tick} in-process and read {@link #output}.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private static final Pattern COLOUR_CODE = Pattern.compile("(?i)§[0-9a-fk-orx]");
    private static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    /** Every line printed, colour codes dropped, in order. */
    public final List<String> output = new ArrayList<>();
    private final File folder;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Command> commands = new TreeMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private long currentTick;

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        own((sender, command, label, args) -> reply(sender, "Commands: /" + String.join(", /", commands.keySet())), "help");
        own((sender, command, label, args) -> reply(sender, "Plugins (" + plugins.size() + "): "
            + String.join(", ", plugins.stream().map(JavaPlugin::getName).toList())), "plugins", "pl");
        own((sender, command, label, args) -> reply(sender, "This server is a stand-in for Paper 1.21, not Paper"), "version", "ver");
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    if (line.trim().startsWith("wait ")) {
                        Thread.sleep((long) (Double.parseDouble(line.trim().substring(5)) * 1000));
                    } else {
                        lines.add(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    server.line(line);
                } catch (RuntimeException e) {
                    server.print("Cannot run '" + line + "': " + e);
                }
            }
            server.tick(1);
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }

    /** Loads a plug-in jar, or a folder laid out like one, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File location) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {location.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, properties) -> {
            PluginCommand command = new PluginCommand();
            own.put(label, command);
            register(name.toLowerCase(), command, label);
            ((List<String>) properties.getOrDefault("aliases", List.of())).forEach(alias -> register(name.toLowerCase(), command, alias));
        });
        plugin.init(this, name, new File(folder, "plugins/" + name), new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                print("[" + name + "] " + record.getMessage());
            }
        }, own);
        plugins.add(plugin);
        print("[" + name + "] Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
    }

    /** Runs one console line. */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
            case "quit" -> quit(getPlayerExact(words[1]));
            // Ops live only in memory here, where Paper keeps them in ops.json across restarts.
            case "op" -> ops.add(words[1].toLowerCase());
            case "move" -> move(getPlayerExact(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            default -> {
                if (line.startsWith("/")) {
                    dispatch(console, line.substring(1));
                } else if (words[0].endsWith(":")) {
                    type(getPlayerExact(words[0].substring(0, words[0].length() - 1)), line.substring(line.indexOf(':') + 1).trim());
                } else {
                    print("Unknown console line: " + line);
                }
            }
        }
    }

    /** Advances time: each tick runs the scheduled tasks that are due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.next > currentTick) {
                    continue;
                }
                if (task.period > 0) {
                    task.next += task.period;
                } else {
                    task.cancelled = true;
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    print("Task failed: " + e);
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public void stop() {
        // Plug-ins are disabled in load order; Bukkit disables them in reverse.
        for (JavaPlugin plugin : plugins) {
            print("[" + plugin.getName() + "] Disabling " + plugin.getName());
            plugin.onDisable();
        }
        plugins.clear();
    }

    public void print(String line) {
        String plain = COLOUR_CODE.matcher(line).replaceAll("").stripTrailing();
        output.add(plain);
        OUT.println(plain);
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    public String where(Location location) {
        return location.getWorld().getName() + " " + location.getX() + " " + location.getY() + " " + location.getZ();
    }

    /** A player leaves, by quitting or by a kick. */
    public void quit(Player player) {
        PlayerQuitEvent event = callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        players.remove(player.getName().toLowerCase());
        broadcast(event.getQuitMessage());
    }

    /** Paper's entity scheduler, which on a server that is not Folia runs on the main thread. */
    public EntityScheduler entityScheduler() {
        return new EntityScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                return runAtFixedRate(plugin, task, retired, 1, 0);
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
                return runAtFixedRate(plugin, task, retired, delayTicks, 0);
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
                Task[] scheduled = new Task[1];
                ScheduledTask handle = () -> {
                    scheduled[0].cancel();
                    return ScheduledTask.CancelledState.CANCELLED_BY_CALLER;
                };
                // Here retired is never run, tasks go on after the player quits, a delay below one
                // tick becomes one and a zero period runs once; Paper retires a removed entity's
                // tasks, calling retired, and throws IllegalArgumentException for a delay or
                // period below one.
                scheduled[0] = schedule(() -> task.accept(handle), initialDelayTicks, periodTicks);
                return handle;
            }
        };
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, inherited ones included, and handlers run in
        // registration order; Bukkit also picks up the listener class's own non-public
        // @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private <T extends Event> T callEvent(T event) {
        for (Handler handler : handlers) {
            // A handler taking a base type such as PlayerEvent gets every subtype here; Bukkit
            // refuses to register handlers for event classes without their own handler list.
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException e) {
                    // A handler's exception stops the remaining handlers and reaches the caller,
                    // unlike Bukkit, which logs it and goes on to the next handler.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return event;
    }

    private void join(String name, String ip) {
        Player player = new Player(this, name, ip, new Location(world, 0.5, 64, 0.5, 0, 0));
        // A second join under a name already online replaces the old player without a quit event;
        // Paper kicks the earlier connection first.
        players.put(name.toLowerCase(), player);
        broadcast(callEvent(new PlayerJoinEvent(player, name + " joined the game")).getJoinMessage());
        PlayerCommandSendEvent event = callEvent(new PlayerCommandSendEvent(player, new ArrayList<>(commands.keySet())));
        print("[" + name + "] commands: " + String.join(", ", event.getCommands()));
    }

    private void type(Player player, String text) {
        if (text.startsWith("/")) {
            if (!callEvent(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) {
                dispatch(player, text.substring(1));
            }
        } else if (!callEvent(new AsyncPlayerChatEvent(player)).isCancelled()) {
            // Paper lets listeners change the broadcast format and text; here the line is always
            // "<NAME> TEXT".
            broadcast("<" + player.getName() + "> " + text);
        }
    }

    private void move(Player player, double x, double y, double z) {
        Location from = player.getLocation();
        PlayerMoveEvent event = callEvent(new PlayerMoveEvent(player, from, new Location(world, x, y, z, from.getYaw(), from.getPitch())));
        if (!event.isCancelled()) {
            player.setLocation(event.getTo());
        }
        print(player.getName() + " stands at " + where(player.getLocation()));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void broadcast(String message) {
        if (message != null) {
            print(message);
            players.values().forEach(player -> player.sendMessage(message));
        }
    }

    /** A command of the server's own, under each label and under "bukkit:" and each label. */
    private void own(CommandExecutor executor, String... labels) {
        PluginCommand command = new PluginCommand();
        command.setExecutor(executor);
        for (String label : labels) {
            register("bukkit", command, label);
        }
    }

    private void register(String namespace, Command command, String label) {
        // A later registration takes over a label already in use, and labels keep their case while
        // lookups lowercase the first word; Bukkit lowercases labels and leaves a taken plain
        // label to its first owner, giving the newcomer only its namespaced form.
        commands.put(label, command);
        commands.put(namespace + ":" + label, command);
    }

    private static boolean reply(CommandSender sender, String message) {
        sender.sendMessage(message);
        return true;
    }

    private record Handler(Listener listener, Method method) {
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
