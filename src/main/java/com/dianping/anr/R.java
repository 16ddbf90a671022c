package com.dianping.anr;

public final class R {
    public static final class color {
        public static final int colorAccent = 2131623971;
        public static final int colorPrimary = 2131623972;
        public static final int colorPrimaryDark = 2131623973;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903082;
    }

    public static final class string {
        public static final int app_name = 2131296297;
    }

    public static final class style {
        public static final int AppTheme = 2131427508;
    }
}
