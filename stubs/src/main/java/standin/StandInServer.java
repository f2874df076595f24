/*
 * The stand-in server (not of the Paper API): it loads a plug-in by its plugin.yml as a Paper
 * server does, ticks 20 times a second, and takes console lines, one action a line, where you act
 * as players. After each event the plug-in did not cancel it does what the game would do, and it
 * prints what each player sees. Run it with the plug-in's jar: java -jar paper-standin.jar
 * SurvivalTools.jar; the working folder holds plugins/<name>/.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Openable;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.view.AnvilView;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import net.kyori.adventure.text.Component;

/**
 * Plays a Paper server from console lines, with simplified game rules that differ from the real
 * game where the comments below say so.
 */
public final class StandInServer {
    private record Meta(String getName, String getVersion, String getMainClass) implements PluginMeta { }

    private final Server server;
    private final File folder;
    private final World world;
    private final Map<String, Player> away = new java.util.HashMap<>();
    private JavaPlugin plugin;
    private long nextTick = System.nanoTime();
    private boolean running = true;

    /** A server whose plugins/ folder lies in the given folder, printing to out. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.server = new Server(out);
        this.world = server.getWorld("world");
    }

    public JavaPlugin plugin() { return plugin; }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Use: java -jar paper-standin.jar <plug-in jar>");
            return;
        }
        StandInServer standIn = new StandInServer(new File("."), System.out);
        standIn.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.put(line);
                lines.put("stop");
            } catch (Exception ignored) {
                // The console is gone; nothing more to read.
            }
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (standIn.running) {
            String line = lines.poll();
            if (line == null) standIn.tick();
            else standIn.line(line);
        }
        System.exit(0);
    }

    /** Loads the plug-in from its jar (or classes folder) by its plugin.yml, then enables it. */
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        Meta meta = new Meta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
        plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
        File data = new File(folder, "plugins/" + meta.getName());
        data.mkdirs();
        plugin.init(server, meta, data);
        if (yml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, about) -> server.setPermissionDefault(String.valueOf(node),
                    about instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : "op"));
        }
        if (yml.get("commands") instanceof Map<?, ?> commands) {
            commands.forEach((name, about) -> {
                Map<?, ?> map = about instanceof Map<?, ?> m ? m : Map.of();
                List<String> aliases = new ArrayList<>();
                if (map.get("aliases") instanceof List<?> list) list.forEach(alias -> aliases.add(String.valueOf(alias)));
                else if (map.get("aliases") != null) aliases.add(String.valueOf(map.get("aliases")));
                server.registerCommand(new PluginCommand(String.valueOf(name), (String) map.get("permission"),
                        (String) map.get("usage"), plugin), aliases);
            });
        }
        server.print("[log] Enabling " + meta.getName() + " v" + meta.getVersion());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException error) {
            server.print("[log] SEVERE Error enabling " + meta.getName() + ": " + error);
            error.printStackTrace();
            plugin.setEnabled(false);
        }
    }

    /** One tick, 50 ms after the last: the scheduler's due tasks, sleeping worlds, and each player's particles. */
    public void tick() {
        long wait = nextTick - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException stop) {
                Thread.currentThread().interrupt();
            }
        }
        nextTick = Math.max(nextTick, System.nanoTime() - 50_000_000L) + 50_000_000L;
        server.getScheduler().tick();
        for (World each : server.getWorlds()) skipNight(each);
        for (Player player : server.getOnlinePlayers()) player.flushParticles();
    }

    public void stop() {
        if (!running) return;
        running = false;
        if (plugin != null) plugin.setEnabled(false);
        server.print("[log] Stopped.");
    }

    /** Runs one console line, then one tick; a mistyped line is answered and skipped. */
    public void line(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return;
        try {
            run(line.stripLeading(), w);
        } catch (RuntimeException mistyped) {
            server.print("[log] Could not run '" + line.strip() + "': " + mistyped.getMessage());
        }
        if (running && !w[0].equals("wait") && !w[w.length > 1 ? 1 : 0].equals("anvil")) tick();
    }

    private void run(String line, String[] w) {
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> quit(player(w[1]));
            case "spawn" -> spawn(w[1].toUpperCase(Locale.ROOT), at(w, 2));
            case "explode" -> explode(at(w, 1));
            case "set" -> set(at(w, 1).getBlock(), Material.valueOf(w[4].toUpperCase(Locale.ROOT)), Arrays.copyOfRange(w, 5, w.length));
            case "block" -> describe(at(w, 1).getBlock());
            case "time" -> world.setTime(Long.parseLong(w[1]));
            case "storm" -> world.setStorm(w[1].equals("on"));
            case "wait" -> { for (long i = Long.parseLong(w[1]); i > 0 && running; i--) tick(); }
            case "stop" -> stop();
            default -> {
                if (w[0].startsWith("/")) server.dispatchCommand(server.getConsoleSender(), line.substring(1));
                else act(player(w[0]), line.substring(w[0].length()).stripLeading(), w);
            }
        }
    }

    private void act(Player p, String rest, String[] w) {
        if (rest.startsWith("/")) {
            p.performCommand(rest.substring(1));
            return;
        }
        switch (w[1]) {
            case "tab" -> server.print("[" + p.getName() + " tab] " + String.join(", ",
                    server.tabComplete(p, rest.substring(rest.indexOf('/') + 1))));
            case "tp" -> move(p, new Location(w.length > 5 ? world(w[5]) : p.getWorld(),
                    Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "give" -> give(p, new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "hold" -> p.getInventory().setItemInMainHand(new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "inv" -> inventory(p);
            case "xp" -> {
                p.setLevel(0);
                p.setExp(0);
                p.setTotalExperience(0);
                for (int level = Integer.parseInt(w[2]); level > 0; level--) p.giveExp(p.getExpToLevel());
            }
            case "break" -> breakBlock(p, at(p, w, 2).getBlock());
            case "place" -> place(p, at(p, w, 2).getBlock(), p.getInventory().getItemInMainHand());
            case "use" -> use(p, w.length > 2 ? at(p, w, 2).getBlock() : null,
                    w.length > 5 ? BlockFace.valueOf(w[5].toUpperCase(Locale.ROOT)) : BlockFace.UP);
            case "step" -> report(new PlayerInteractEvent(p, Action.PHYSICAL, null, at(p, w, 2).getBlock(), null, null), "step");
            case "click" -> click(p, Integer.parseInt(w[2]), w.length > 3 ? w[3] : null);
            case "close" -> p.closeInventory();
            case "swap" -> swap(p);
            case "drop" -> drop(p);
            case "attack" -> attack(p, target(w[2]));
            case "die" -> die(p);
            case "sleep" -> sleep(p);
            case "wake" -> p.wakeup(false);
            case "sneak" -> p.setSneaking(w[2].equals("on"));
            case "anvil" -> anvil(p, Integer.parseInt(w[2]));
            default -> throw new IllegalArgumentException("no such action");
        }
    }

    private void join(String name, boolean op) {
        if (server.getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player p = away.containsKey(name) ? away.remove(name) : new Player(server, name, op, spawnPoint());
        p.setOnline(true);
        server.join(p);
        server.print("[log] " + name + " joined the game");
        server.getPluginManager().callEvent(new PlayerJoinEvent(p));
    }

    private void quit(Player p) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(p));
        p.setOnline(false);
        server.leave(p);
        away.put(p.getName(), p);
        server.print("[log] " + p.getName() + " left the game");
    }

    private Location spawnPoint() { return new Location(world, 0.5, 64, 0.5); }

    /** A move the plug-in may cancel; where the player arrives, items lying near are picked up. */
    private void move(Player p, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(p, p.getLocation(), to);
        if (report(event, "move")) return;
        p.teleport(event.getTo());
        for (Entity entity : List.copyOf(p.getWorld().getEntities())) {
            // Items within 2 blocks of the arrival point are picked up at once with no pickup
            // delay, whereas the game picks up items touching the player's slightly widened hitbox
            // once their delay has run out.
            if (entity instanceof Item item && item.getLocation().distance(p.getLocation()) <= 2) {
                if (report(new EntityPickupItemEvent(p, item), "pickup")) continue;
                p.getWorld().getEntities().remove(item);
                give(p, item.getItemStack());
            }
        }
    }

    private void give(Player p, ItemStack stack) {
        for (ItemStack left : p.getInventory().addItem(stack).values()) p.getWorld().dropItemNaturally(p.getLocation(), left);
        server.print("[log] " + p.getName() + " got " + stack);
    }

    private void inventory(Player p) {
        PlayerInventory inv = p.getInventory();
        server.print("[" + p.getName() + " inv] level " + p.getLevel() + ", bar " + p.getExp() + ", total " + p.getTotalExperience()
                + ", main hand " + inv.getItemInMainHand() + ", off hand " + inv.getItemInOffHand());
        for (int slot = 0; slot < inv.getSize(); slot++) {
            if (inv.getItem(slot) != null) server.print("  " + slot + ": " + inv.getItem(slot));
        }
    }

    /** Breaks the block unless cancelled; it drops as an item, a shulker box with its contents, a chest's contents beside it. */
    private void breakBlock(Player p, Block block) {
        if (report(new BlockBreakEvent(block, p), "break")) return;
        Location at = block.getLocation().add(0.5, 0.5, 0.5);
        // Every solid block drops itself as one item whatever the tool, whereas the game follows
        // loot tables, so stone here drops stone where the game drops cobblestone.
        ItemStack drop = new ItemStack(block.getType());
        if (block.getState() instanceof ShulkerBox box && drop.getItemMeta() instanceof BlockStateMeta meta) {
            ShulkerBox held = (ShulkerBox) meta.getBlockState();
            held.getInventory().setContents(box.getInventory().getContents());
            meta.setBlockState(held);
            drop.setItemMeta(meta);
        } else if (block.getState() instanceof Container container) {
            for (ItemStack item : container.getInventory().getContents()) if (item != null) block.getWorld().dropItemNaturally(at, item);
            container.getInventory().clear();
        }
        boolean solid = block.getType().isBlock() && !block.isReplaceable();
        block.setType(Material.AIR);
        if (solid) block.getWorld().dropItemNaturally(at, drop);
    }

    /** Places the held block item there unless cancelled, using one; a shulker box keeps what it holds. */
    private void place(Player p, Block block, ItemStack hand) {
        if (!hand.getType().isBlock() || hand.getType().isAir()) throw new IllegalArgumentException("hold a block to place");
        // Only replaceability is checked; the game also refuses a place that would overlap an
        // entity.
        if (!block.isReplaceable()) throw new IllegalArgumentException("there is a block there already");
        if (report(new BlockPlaceEvent(block, p), "place")) return;
        block.setType(hand.getType());
        if (hand.getItemMeta() instanceof BlockStateMeta meta && meta.getBlockState() instanceof ShulkerBox held
                && block.getState() instanceof ShulkerBox box) {
            box.getInventory().setContents(held.getInventory().getContents());
        }
        hand.setAmount(hand.getAmount() - 1);
        p.getInventory().setItemInMainHand(hand);
    }

    /** A right-click with the main hand: the block reacts (containers open, doors and gates swing, anvils open) or else the item is used. */
    private void use(Player p, Block block, BlockFace face) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(p, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                hand.getType().isAir() ? null : hand, block, block == null ? null : face, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        // Sneaking skips the block's reaction even with both hands empty, whereas the game skips
        // it only when the player holds something in either hand.
        if (block != null && event.useInteractedBlock() != Event.Result.DENY && !p.isSneaking()) {
            Material type = block.getType();
            if (block.getState() instanceof Container container) {
                p.openInventory(container.getInventory());
                return;
            }
            if (Tag.ANVIL.isTagged(type)) {
                p.openInventory(new Inventory(null, 3, InventoryType.ANVIL, Component.text("Repair & Name")));
                return;
            }
            if (block.getBlockData() instanceof Openable openable) {
                openable.setOpen(!openable.isOpen());
                block.setBlockData(openable);
                if (openable instanceof Bisected half) {
                    Block other = block.getRelative(half.getHalf() == Bisected.Half.BOTTOM ? BlockFace.UP : BlockFace.DOWN);
                    if (other.getType() == type && other.getBlockData() instanceof Openable partner) {
                        partner.setOpen(openable.isOpen());
                        other.setBlockData(partner);
                    }
                }
                server.print("[log] " + block);
                return;
            }
        }
        if (event.useItemInHand() == Event.Result.DENY || hand.getType().isAir()) {
            if (event.isCancelled() || event.useItemInHand() == Event.Result.DENY) server.print("[log] use cancelled");
            return;
        }
        // The bottle is only used up and logged and no experience is given, whereas the game
        // throws it and it drops experience orbs where it lands.
        if (hand.getType() == Material.EXPERIENCE_BOTTLE) {
            hand.setAmount(hand.getAmount() - 1);
            p.getInventory().setItemInMainHand(hand);
            server.print("[log] " + p.getName() + " threw an experience bottle");
        } else if (block != null && hand.getType().isBlock()) {
            place(p, block.getRelative(face), hand);
        }
    }

    /**
     * A shift-click: unless cancelled, the stack in the raw slot moves to the other side. With a
     * key (1-9 or offhand), the raw slot swaps with that hotbar slot or the off hand instead.
     */
    private void click(Player p, int raw, String key) {
        InventoryView view = p.getOpenInventory();
        if (view.getTopInventory().getType() == InventoryType.CRAFTING) throw new IllegalArgumentException("nothing is open");
        boolean offHand = "offhand".equals(key);
        int button = key == null || offHand ? -1 : Integer.parseInt(key) - 1;
        if (key != null && !offHand && (button < 0 || button > 8)) throw new IllegalArgumentException("the key is 1-9 or offhand");
        ClickType type = key == null ? ClickType.SHIFT_LEFT : offHand ? ClickType.SWAP_OFFHAND : ClickType.NUMBER_KEY;
        if (report(new InventoryClickEvent(view, raw, p.getItemOnCursor(), type, button), "click")) return;
        if (p.getOpenInventory() != view) return;
        ItemStack stack = view.getItem(raw);
        if (key != null) {
            int slot = offHand ? 40 : button;
            view.setItem(raw, p.getInventory().getItem(slot));
            p.getInventory().setItem(slot, stack);
            server.print("[log] swapped slot " + raw + " with " + (offHand ? "the off hand" : "hotbar slot " + key));
            return;
        }
        if (stack == null) return;
        Inventory to = raw < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
        ItemStack moving = stack.clone();
        view.setItem(raw, to.addItem(moving).get(0));
        server.print("[log] moved " + moving + " to " + (to == view.getTopInventory() ? view.getTitle() : p.getName()));
    }

    private void swap(Player p) {
        PlayerInventory inv = p.getInventory();
        ItemStack main = inv.getItemInMainHand(), off = inv.getItemInOffHand();
        if (report(new PlayerSwapHandItemsEvent(p, off, main), "swap")) return;
        inv.setItemInMainHand(off);
        inv.setItemInOffHand(main);
    }

    private void drop(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) throw new IllegalArgumentException("the hand is empty");
        Item item = new Things.DroppedItem(server.nextEntityId(), p.getLocation(), hand.clone());
        if (report(new PlayerDropItemEvent(p, item), "drop")) return;
        p.getInventory().setItemInMainHand(null);
        p.getWorld().getEntities().add(item);
        server.print("[log] " + p.getName() + " dropped " + item.getItemStack() + " (entity " + item.getEntityId() + ")");
    }

    private void attack(Player p, Entity target) {
        if (!report(new EntityDamageByEntityEvent(p, target), "attack")) server.print("[log] " + p.getName() + " hit " + name(target));
    }

    private void spawn(String type, Location at) {
        Things.Thing thing = switch (type) {
            case "ARMOR_STAND" -> new Things.Stand(server.nextEntityId(), at);
            case "ITEM_FRAME" -> new Things.Frame(server.nextEntityId(), at);
            default -> new Things.Mob(server.nextEntityId(), type, at);
        };
        if (thing instanceof Things.Mob && report(new CreatureSpawnEvent(thing, CreatureSpawnEvent.SpawnReason.NATURAL), "spawn")) return;
        at.getWorld().getEntities().add(thing);
        server.print("[log] spawned " + thing);
    }

    /** A creeper's blast: every non-air block within 2, and what stays in the list becomes air. */
    private void explode(Location at) {
        List<Block> blocks = new ArrayList<>();
        // Every non-air block within distance 2 is listed, obsidian and bedrock included, whereas
        // the game's explosion casts rays and spares blocks by their blast resistance.
        for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -2; dz <= 2; dz++) {
            Block block = at.getBlock().getRelative(dx, dy, dz);
            if (dx * dx + dy * dy + dz * dz <= 4 && !block.getType().isAir()) blocks.add(block);
        }
        int near = blocks.size();
        EntityExplodeEvent event = new EntityExplodeEvent(new Things.Mob(server.nextEntityId(), "CREEPER", at), at, blocks);
        if (report(event, "explosion")) return;
        for (Block block : event.blockList()) block.setType(Material.AIR);
        server.print("[log] the explosion broke " + event.blockList().size() + " of " + near + " blocks");
    }

    /** Death: the drops (the inventory's own stacks, as the game hands them) left in the list fall as items, and the player respawns with nothing. */
    private void die(Player p) {
        List<ItemStack> drops = new ArrayList<>();
        // The inventory is always dropped and cleared and the experience lost, whereas Paper keeps
        // them when the keepInventory game rule or the event's keep flags ask for it.
        for (ItemStack item : p.getInventory().getContents()) if (item != null) drops.add(item);
        PlayerDeathEvent event = new PlayerDeathEvent(p, drops, Math.min(100, p.getLevel() * 7));
        server.getPluginManager().callEvent(event);
        p.closeInventory();
        server.print("[log] " + p.getName() + " died, dropping " + event.getDroppedExp() + " experience");
        for (ItemStack item : event.getDrops()) p.getWorld().dropItemNaturally(p.getLocation(), item);
        p.getInventory().clear();
        p.setItemOnCursor(null);
        p.setLevel(0);
        p.setExp(0);
        p.setTotalExperience(0);
        p.teleport(spawnPoint());
    }

    private void sleep(Player p) {
        // Any storm allows sleep here, whereas the game needs a thunderstorm by day; no bed
        // distance or nearby monsters are checked either.
        boolean possible = !p.getWorld().isDayTime() || p.getWorld().hasStorm();
        PlayerBedEnterEvent event = new PlayerBedEnterEvent(p, possible ? PlayerBedEnterEvent.BedEnterResult.OK : PlayerBedEnterEvent.BedEnterResult.NOT_POSSIBLE_NOW);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !possible) {
            p.sendPlainMessage("You can sleep only at night or during thunderstorms");
            return;
        }
        p.setSleeping(true);
        server.print("[log] " + p.getName() + " is in bed");
    }

    /** When the sleeping share reaches playersSleepingPercentage, the night skips to morning unless cancelled. */
    private void skipNight(World each) {
        int total = 0, sleeping = 0;
        for (Player p : each.getPlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            total++;
            if (p.isSleeping()) sleeping++;
        }
        int needed = Math.max(1, (int) Math.ceil(total * each.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE) / 100.0));
        // The night skips on the first tick with enough sleepers, whereas the game waits until
        // they have lain in bed for 100 ticks.
        if (sleeping == 0 || sleeping < needed) return;
        TimeSkipEvent event = new TimeSkipEvent(each, TimeSkipEvent.SkipReason.NIGHT_SKIP, 24000 - each.getTime());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        each.setTime(each.getTime() + event.getSkipAmount());
        each.setStorm(false);
        for (Player p : each.getPlayers()) p.wakeup(false);
        server.print("[log] the night was skipped in " + each.getName());
    }

    /** The anvil works out a result at that cost: the view's cost and maximum now and one tick later. */
    private void anvil(Player p, int cost) {
        if (!(p.getOpenInventory() instanceof AnvilView view)) throw new IllegalArgumentException("no anvil is open");
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) throw new IllegalArgumentException("hold the item to repair");
        view.setRepairCost(cost);
        server.getPluginManager().callEvent(new PrepareAnvilEvent(view, hand.clone()));
        server.print("[" + p.getName() + " anvil] cost " + view.getRepairCost() + ", maximum " + view.getMaximumRepairCost());
        tick();
        server.print("[" + p.getName() + " anvil] a tick later: cost " + view.getRepairCost() + ", maximum " + view.getMaximumRepairCost());
    }

    private void set(Block block, Material type, String[] properties) {
        BlockData data = type.createBlockData();
        for (String property : properties) {
            String[] pair = property.split("=", 2);
            data.set(pair[0], pair[1].toLowerCase(Locale.ROOT));
        }
        block.setType(type);
        block.setBlockData(data);
        server.print("[log] " + block);
    }

    private void describe(Block block) {
        server.print("[log] " + block + (block.customName() == null ? "" : " named " + plain(block.customName())));
        if (block.inventory() != null) {
            Inventory inventory = block.inventory();
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                if (inventory.getItem(slot) != null) server.print("  " + slot + ": " + inventory.getItem(slot));
            }
        }
        if (Tag.ALL_SIGNS.isTagged(block.getType())) {
            server.print("  " + Arrays.stream(block.lines()).map(line -> line == null ? "" : plain(line)).toList()
                    + (block.waxed() ? " waxed" : ""));
        }
    }

    /** Fires the event; true, with a line saying so, when the plug-in cancelled it. */
    private boolean report(Event event, String what) {
        server.getPluginManager().callEvent(event);
        boolean cancelled = event instanceof org.bukkit.event.Cancellable c && c.isCancelled();
        if (cancelled) server.print("[log] " + what + " cancelled");
        return cancelled;
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private World world(String name) {
        World found = server.getWorld(name);
        if (found == null) throw new IllegalArgumentException("no world " + name);
        return found;
    }

    private Entity target(String name) {
        if (server.getPlayerExact(name) != null) return server.getPlayerExact(name);
        for (World each : server.getWorlds()) {
            for (Entity entity : each.getEntities()) if (String.valueOf(entity.getEntityId()).equals(name)) return entity;
        }
        throw new IllegalArgumentException("no player or entity " + name);
    }

    private Location at(String[] w, int from) {
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private Location at(Player p, String[] w, int from) {
        return new Location(p.getWorld(), Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static String name(Entity entity) { return entity instanceof Player p ? p.getName() : entity.toString(); }

    private static String plain(Component component) {
        return net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(component);
    }
}
