/*
 * Maps the upgrade screen's view, layout and string resource ids to names the UI core uses, in
 * nested holders grouped by resource kind.
 */
package com.landeto.gdm.resources;

/**
 * Resource ids of the UI core's screens, by kind.
 */
public final class GdmResources {

    public static final class IdResources {
        public static final int toolbar = R.id.upgrade_toolbar;
        /**
         * This call-button name resolves to the upgrade button's id.
         */
        public static final int accountErrorActivity_buttonCall = R.id.upgrade_button;
        public static final int upgrade_text = R.id.upgrade_text;
        public static final int button_text = R.id.upgrade_button_text;
        public static final int close_app_link = R.id.upgrade_close_app_link;
        public static final int upgrade_main_text = R.id.upgrade_main_text;
    }

    public static final class LayoutResources {
        public static final int activity_upgrade = R.layout.activity_upgrade;
    }

    public static final class StringResources {
        public static final int upgrade_main_text = R.string.upgrade_main_text;
    }
}
