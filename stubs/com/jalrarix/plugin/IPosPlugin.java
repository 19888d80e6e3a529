// Stand-in for the card-terminal SDK interface com.jalrarix.plugin.IPosPlugin (not served).
package com.jalrarix.plugin;

import java.util.HashMap;

/**
 * A payment plugin as the host calls it through {@link IpcProxy}. Its first call is "init" with
 * the host's configuration map (APosPluginService reads that map before handing the call on).
 */
public interface IPosPlugin {
    HashMap<String, String> init(HashMap<String, String> params);
}
