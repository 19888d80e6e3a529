/*
 * Holds int resource ids, grouped by kind, for code to reference instead of the generated R class
 * directly. Some constants are fixed numeric literals, which do not change when R is regenerated,
 * while others simply alias the matching R field and so always follow it.
 */
package com.dornemex.sdk;

import com.dornemex.youshang.android.scm.R;

/** 用来代替R资源 */
public final class Resources {

    public static final class Anim {
        public static final int umeng_fb_audio_play_anim = 2131034150;
        public static final int umeng_fb_dialog_enter_anim = 2131034151;
        public static final int umeng_fb_dialog_exit_anim = 2131034152;
        /**
         * These three sidebar ids come from R, unlike the literal ids above them.
         */
        public static final int fade_disappear_sidebar = R.anim.fade_disappear_sidebar;
        public static final int fade_in_sidebar = R.anim.fade_in_sidebar;
        public static final int fade_out_sidebar = R.anim.fade_out_sidebar;
    }

    public static final class Drawable2 {
        public static final int umeng_fb_action_replay = 2130838201;
        public static final int umeng_fb_arrow_right = 2130838202;
        public static final int umeng_fb_audio_dialog_cancel = 2130838203;
        public static final int umeng_fb_audio_dialog_content = 2130838204;
        public static final int umeng_fb_audio_play_01 = 2130838205;
        public static final int umeng_fb_audio_play_02 = 2130838206;
        public static final int umeng_fb_audio_play_03 = 2130838207;
        public static final int umeng_fb_audio_play_bg = 2130838208;
        public static final int umeng_fb_help_tab_bg = 2130838209;
        public static final int umeng_fb_keyboard = 2130838210;
        public static final int umeng_fb_plus = 2130838211;
        public static final int umeng_fb_record = 2130838212;
        public static final int umeng_fb_round_white_bg = 2130838213;
        public static final int sidebar_background = R.drawable.sidebar_background;
    }

    /**
     * SideBar_isStartArrow is an index into the SideBar attribute array, for example into a
     * TypedArray built from it; index 0 is that array's first attribute.
     */
    public static final class Styleable {
        public static final int SideBar_isStartArrow = 0;
        public static final int[] SideBar = R.styleable.SideBar;
    }
}
