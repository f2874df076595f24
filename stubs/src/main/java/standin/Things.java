/* Part of the stand-in server (not of the Paper API): the entities it spawns and the players it remembers. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public final class Things {
    private Things() { }

    /** A player who has been online and is not now. */
    public record Offline(String name, UUID id) implements OfflinePlayer {
        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
    }

    /** An entity of some type standing at a place, known by its id. */
    public static class Thing implements Entity {
        private final int id;
        private final String type;
        /**
         * Random per object, unlike Bukkit, where an entity keeps its UUID across reloads.
         */
        private final UUID uuid = UUID.randomUUID();
        private final Location location;

        public Thing(int id, String type, Location location) {
            this.id = id;
            this.type = type;
            this.location = location;
        }

        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return location.getWorld(); }
        @Override public UUID getUniqueId() { return uuid; }
        @Override public int getEntityId() { return id; }
        @Override public String toString() { return type + " " + id; }
    }

    public static final class Mob extends Thing implements LivingEntity {
        public Mob(int id, String type, Location location) { super(id, type, location); }
    }

    public static final class Stand extends Thing implements ArmorStand {
        public Stand(int id, Location location) { super(id, "ARMOR_STAND", location); }
    }

    public static final class Frame extends Thing implements ItemFrame {
        public Frame(int id, Location location) { super(id, "ITEM_FRAME", location); }
    }

    public static final class DroppedItem extends Thing implements Item {
        private final ItemStack stack;

        public DroppedItem(int id, Location location, ItemStack stack) {
            super(id, "ITEM", location);
            this.stack = stack;
        }

        @Override public ItemStack getItemStack() { return stack; }
    }
}
