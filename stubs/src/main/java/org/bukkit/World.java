/* Stand-in for the Paper API: a world whose blocks, time, weather and game rules are kept in memory. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class World {
    public enum Environment { NORMAL, NETHER }

    private final Server server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long time = 1000;
    private boolean storm, thundering;
    private int weatherDuration;

    public World(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public Environment getEnvironment() { return environment; }
    /**
     * These heights are fixed for every world; Paper gives the nether 0 and 256.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    /** The block there; AIR where nothing was set. The same object for the same place. */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
    }

    public List<Player> getPlayers() {
        List<Player> here = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) if (player.getWorld() == this) here.add(player);
        return here;
    }

    public List<Entity> getEntities() { return entities; }

    /** Drops the stack as an item entity lying at the location. */
    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = server.dropItem(location.clone(), stack.clone());
        entities.add(item);
        return item;
    }

    public long getTime() { return time; }
    public void setTime(long time) {
        this.time = Math.floorMod(time, 24000L);
        // Paper logs nothing here; this line, like those in setStorm and setGameRule, comes only
        // from the stub.
        server.print("[log] the time in " + name + " is " + this.time);
    }
    /** Day from sunrise to dusk, as the sky darkens. */
    public boolean isDayTime() { return time < 12542 || time >= 23460; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) {
        if (storm != this.storm) server.print("[log] the storm in " + name + (storm ? " starts" : " ends"));
        this.storm = storm;
    }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public void setWeatherDuration(int ticks) { this.weatherDuration = ticks; }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        rules.put(rule, value);
        server.print("[log] " + rule.getName() + " in " + name + " is " + value);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.getOrDefault(rule, rule.defaultValue()); }
}
