package com.velleno.pushcore;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131099777;
        public static final int colorPrimary = 2131099779;
        public static final int colorPrimaryDark = 2131099780;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131232235;
        public static final int ic_launcher_foreground = 2131232236;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689702;
        public static final int ic_launcher_round = 2131689704;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886693;

        private string() {
        }
    }
}
