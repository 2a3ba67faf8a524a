package com.melvirex.pushplugin;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int notify_icon_small = 0x7f010002;
        private drawable() {}
    }

    public static final class mipmap {
        public static final int notify_icon_big = 0x7f020000;
        private mipmap() {}
    }
}
