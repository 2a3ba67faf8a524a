package com.jalvavex.efts;

public final class R {

    public static final class drawable {
        public static final int app_banner = 0x7f010000;
        public static final int app_icon = 0x7f010001;
        public static final int notify_icon_small = 0x7f010002;
    }

    public static final class mipmap {
        public static final int notify_icon_big = 0x7f020000;
    }

    public static final class string {
        public static final int app_name = 0x7f030000;
        public static final int default_web_client_id = 0x7f030001;
        public static final int firebase_database_url = 0x7f030002;
        public static final int gcm_defaultSenderId = 0x7f030003;
        public static final int google_api_key = 0x7f030004;
        public static final int google_app_id = 0x7f030005;
        public static final int google_crash_reporting_api_key = 0x7f030006;
        public static final int google_storage_bucket = 0x7f030007;
        public static final int project_id = 0x7f030008;
    }

    public static final class style {
        public static final int BaseUnityTheme = 0x7f040000;
        public static final int UnityThemeSelector = 0x7f040001;
        public static final int UnityThemeSelector_Translucent = 0x7f040002;
    }
}
