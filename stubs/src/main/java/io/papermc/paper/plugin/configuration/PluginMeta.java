/* Stand-in for the Paper API: what plugin.yml says of a plug-in. */
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();
    String getVersion();
    String getMainClass();
}
