// Stand-in for Paper's API, which is not served here.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getVersion();
}
