package com.dornemex.youshang.android.lib.common.log;

import com.dornemex.sdk.common.log.Logger;

/**
 * The app library's logger; every method is {@link Logger}'s, with the same level filter.
 */
public class YSLog extends Logger {
}
