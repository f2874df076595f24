/*
 * Stand-in for the Paper API: a configuration read from and written to a YAML file through
 * SnakeYAML. Nested mappings become sections, and item stacks in lists are written with their
 * "==" type key and read back as ItemStacks.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads a YAML file into nested sections and writes them back: fill and read turn parsed SnakeYAML
 * maps into sections, lists and item stacks, and plain turns them back into plain maps, which
 * saveToString dumps in block style after the header lines.
 */
public class YamlConfiguration extends ConfigurationSection {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    /** The file's contents; empty when it is missing, and when it is not valid YAML (that is logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (FileNotFoundException missing) {
            // A missing file reads as empty.
        } catch (IOException | RuntimeException error) {
            if (Bukkit.getServer() != null) Bukkit.getServer().print("[log] SEVERE Cannot load " + file + ": " + error.getMessage());
        }
        return yaml;
    }

    private void load(File file) throws IOException {
        if (!file.exists()) throw new FileNotFoundException(file.getPath());
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    private void loadFromString(String text) {
        values.clear();
        Object root = new Yaml().load(text);
        if (root instanceof Map<?, ?> map) fill(this, map);
        else if (root != null) throw new IllegalArgumentException("the top level is not a mapping");
    }

    public String saveToString() {
        StringBuilder out = new StringBuilder();
        for (String line : options.getHeader()) out.append("# ").append(line).append('\n');
        if (values.isEmpty()) return out.append("{}\n").toString();
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        return out.append(new Yaml(dump).dump(plain(this))).toString();
    }

    public void save(File file) throws IOException {
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) folder.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> inner && !inner.containsKey("==")) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, inner);
                section.set(String.valueOf(key), child);
            } else {
                section.set(String.valueOf(key), read(value));
            }
        });
    }

    private static Object read(Object value) {
        // Any map holding an "==" key becomes an ItemStack in this stub, whatever class that key
        // names, whereas Bukkit looks up the serializable class the key names.
        if (value instanceof Map<?, ?> map && map.containsKey("==")) return ItemStack.deserialize(map);
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object item : list) out.add(read(item));
            return out;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            map.forEach((key, item) -> out.put(key, read(item)));
            return out;
        }
        return value;
    }

    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) out.put(key, plain(section.get(key)));
            return out;
        }
        if (value instanceof ItemStack stack) return stack.serialize();
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::plain).toList();
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            map.forEach((key, item) -> out.put(key, plain(item)));
            return out;
        }
        return value;
    }
}
