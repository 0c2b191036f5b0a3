package site.braretro.app;

/**
 * Compile-time resource IDs.
 */
public final class R {

    public static final class color {
        public static final int icon_gold = 0x7f010000;
    }

    public static final class drawable {
        public static final int ic_eagle     = 0x7f020001;
        public static final int brand_logo   = 0x7f020000;
    }

    public static final class mipmap {
        public static final int app_icon = 0x7f030000;
    }

    public static final class style {
        public static final int AppTheme = 0x7f040000;
    }
}
