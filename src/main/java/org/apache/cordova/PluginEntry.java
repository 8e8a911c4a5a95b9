/*
 * Holds one plugin declaration. PluginManager finds entries by exact service name, and
 * startupPlugins creates the ones with onload set.
 */
package org.apache.cordova;

/**
 * config.xml 中的一个插件：服务名、类名、是否启动时创建
 */
public class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
