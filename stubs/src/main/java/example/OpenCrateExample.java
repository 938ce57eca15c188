// Stand-in host for the example: starts the stand-in server, enables the plugin of plugin.yml and has a
// player open a crate next to a second player, then prints what both were sent.
package example;

import java.nio.file.Files;
import java.util.TreeMap;
import java.util.stream.Collectors;

import me.PM2.HologramPackets.Packet;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class OpenCrateExample {

    public static void main(String[] args) throws Exception {
        String crate = args.length > 0 ? args[0] : "Monthly";
        Server server = Server.start();
        server.loadPlugin(Files.createTempDirectory("AdvancedCrates").toFile());
        World world = server.getWorld("world");
        Player opener = server.addPlayer("Steve", new Location(world, 0.5, 65, 0.5));
        Player watcher = server.addPlayer("Alex", new Location(world, 3.5, 65, 0.5));
        opener.addPermission("amc.reroll.1");

        System.out.println("> Steve: /amc open " + crate);
        opener.performCommand("amc open " + crate);
        int ticks = 0;
        while (ticks < 600 && opener.getOpenInventory().getTopInventory().getType() == InventoryType.CRAFTING) {
            server.tick(20);
            ticks += 20;
        }
        System.out.println("after " + ticks + " ticks:");
        for (Player player : new Player[]{opener, watcher}) {
            System.out.println(player.getName() + " got packets " + player.getReceivedPackets().stream()
                    .collect(Collectors.groupingBy(packet -> ((Packet) packet).kind(), TreeMap::new, Collectors.counting())));
            player.getBlockChanges().forEach(change -> System.out.println("  block change " + change));
            System.out.println("  sounds " + player.getSounds().stream()
                    .collect(Collectors.groupingBy(sound -> sound.sound().name(), TreeMap::new, Collectors.counting())));
            player.getMessages().forEach(message -> System.out.println("  message " + message));
        }
        // The console prints what it runs as it runs it ("[console ran] ...").
        if (opener.getOpenInventory().getTopInventory().getType() != InventoryType.CRAFTING) {
            System.out.println("> Steve sees '" + opener.getOpenInventory().getTitle() + "' and clicks Collect");
            int messages = opener.getMessages().size();
            opener.click(2);
            server.tick(2);
            opener.getMessages().subList(messages, opener.getMessages().size()).forEach(message -> System.out.println("  message " + message));
        }
        for (ItemStack item : opener.getInventory()) {
            if (item != null) System.out.println("Steve has " + item);
        }
    }
}
