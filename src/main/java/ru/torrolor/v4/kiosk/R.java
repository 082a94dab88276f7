package ru.torrolor.v4.kiosk;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int bundled_libs = 2130771968;

        public static int load_local_libs = 2130771969;

        public static int qt_libs = 2130771970;
    }

    public static final class drawable {
        private drawable() {}

        public static int cover = 2131034131;

        public static int icon = 2131034141;

        public static int logo = 2131034142;

        public static int logo_port = 2131034143;

        public static int splashscreen = 2131034156;
    }

    public static final class string {
        private string() {}

        public static int bundle_local_qt_libs = 2131296259;

        public static int fatal_error_msg = 2131296285;

        public static int static_init_classes = 2131296290;

        public static int system_libs_prefix = 2131296292;

        public static int use_local_qt_libs = 2131296294;
    }

    public static final class style {
        private style() {}

        public static int splashScreenTheme = 2131361799;
    }

    public static final class xml {
        private xml() {}

        public static int qtprovider_paths = 2131492864;
    }
}
