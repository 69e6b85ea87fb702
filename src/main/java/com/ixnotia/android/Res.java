/*
 * Gathers the launch activity class and a set of generated R resource IDs as constants, nested by
 * resource type the same way R nests them.
 */
package com.ixnotia.android;

import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

public final class Res {

    /**
     * Holds the class object itself, not an instance, so reading it creates no activity.
     */
    public static final Class<?> launchActivityCls = UnityPlayerNativeActivity.class;

    /** 图标资源 */
    public static final class drawable {
        public static final int app_icon = R.drawable.app_icon;
    }

    /** 字符资源 */
    public static final class string {
        /**
         * Each value is copied from the matching R.string ID under the same name.
         */
        public static final int app_name = R.string.app_name;
        public static final int default_notification_channel_id = R.string.default_notification_channel_id;
        public static final int default_notification_channel_name = R.string.default_notification_channel_name;
        public static final int tip_waiting = R.string.tip_waiting;
        public static final int dlg_iab_not_support = R.string.dlg_iab_not_support;
        public static final int dlg_iab_notice = R.string.dlg_iab_notice;
        public static final int dlg_iab_ok = R.string.dlg_iab_ok;
    }

}
