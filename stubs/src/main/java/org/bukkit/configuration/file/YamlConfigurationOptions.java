/* Stand-in for the Paper API: the header a YAML file is written with. */
package org.bukkit.configuration.file;

import java.util.List;

public final class YamlConfigurationOptions {
    private List<String> header = List.of();

    public List<String> getHeader() { return header; }

    public YamlConfigurationOptions setHeader(List<String> lines) {
        header = List.copyOf(lines);
        return this;
    }
}
