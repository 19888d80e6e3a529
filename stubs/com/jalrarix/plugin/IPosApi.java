// Stand-in for the card-terminal SDK interface com.jalrarix.plugin.IPosApi (not served).
package com.jalrarix.plugin;

/**
 * The host terminal's API as a plugin sees it, reached through {@link IpcProxy}. The callers here
 * only pass it around; they call none of its members.
 */
public interface IPosApi {
}
