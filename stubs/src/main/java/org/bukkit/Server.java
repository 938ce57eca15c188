// Stand-in for Bukkit 1.20.4: the server, which the host (tests, example) starts and ticks.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final String version;
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final World world = new World("world");
    private final List<Player> players = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<String> consoleCommands = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();

    private Server(String version) {
        this.version = version;
    }

    public static Server start() { return start("1.20.4"); }

    public static Server start(String mcVersion) {
        Bukkit.server = new Server("git-StandIn (MC: " + mcVersion + ")");
        return Bukkit.server;
    }

    public JavaPlugin loadPlugin(File dataFolder) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            Class<?> main = loader.loadClass((String) description.get("main"));
            JavaPlugin plugin = (JavaPlugin) main.getConstructor().newInstance();
            Field folder = JavaPlugin.class.getDeclaredField("dataFolder");
            folder.setAccessible(true);
            folder.set(plugin, dataFolder);
            for (Object name : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
                commands.put(name.toString().toLowerCase(), new PluginCommand(name.toString(), plugin));
            }
            plugin.onEnable();
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plugin", e);
        }
    }

    public Player addPlayer(String name, Location location) {
        Player player = new Player(name, location);
        players.add(player);
        return player;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
        }
    }

    public List<String> getConsoleCommands() { return consoleCommands; }
    public List<Throwable> getErrors() { return errors; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players); }
    public PluginManager getPluginManager() { return pluginManager; }
    public String getVersion() { return version; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * Only the one world named "world" exists in this stub, so any other name gives null.
     */
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command != null) {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } else if (sender instanceof ConsoleCommandSender) {
            consoleCommands.add(line);
            System.out.println("[console ran] " + line);
        }
        return true;
    }
}
