// Stand-in for the card-terminal SDK class com.jalrarix.prepaid.APrepaidPlugin (not served).
package com.jalrarix.prepaid;

import com.jalrarix.plugin.APosPlugin;

/**
 * Base of a prepaid-card plugin: APosPrepaidPluginService makes one on "init"
 * (newPrepaidPlugin) and serves the {@link IPrepaidPlugin} calls on it as a plugin.
 */
public abstract class APrepaidPlugin extends APosPlugin implements IPrepaidPlugin {
}
