// Stand-in for the card-terminal SDK class com.jalrarix.plugin.APosPlugin (not served).
package com.jalrarix.plugin;

/**
 * Base of a plugin's own logic: APosPluginService makes one per session (newPosPlugin) and serves
 * the host's calls on it through {@link IpcProxyServer}.
 */
public abstract class APosPlugin implements IPosPlugin {
}
