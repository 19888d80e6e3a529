package com.resources;

import com.dornemex.youshang.android.scm.R;

/**
 * The resource ids that the barcode capture screen names, mapped onto the app's own R.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    /** View and message ids. */
    public static final class id {
        public static final int preview_view = R.id.preview_view;
        public static final int restart_preview = R.id.restart_preview;
    }

    /** Raw sounds. */
    public static final class raw {
        public static final int beep = R.raw.beep;
    }

    /** Texts. */
    public static final class string {
        public static final int has_scan_num = R.string.has_scan_num;
    }
}
