package com.zlw.newsanguo_mm2;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int textView1=0x7f050001;
        public static final int update_progress=0x7f050000;
    }
    public static final class layout {
        public static final int softupdate_progress=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello=0x7f040001;
        public static final int soft_cancel_info=0x7f040006;
        public static final int soft_no_wifi_info=0x7f040005;
        public static final int soft_update_cancel=0x7f04000a;
        public static final int soft_update_info=0x7f040004;
        public static final int soft_update_later=0x7f040008;
        public static final int soft_update_no=0x7f040002;
        public static final int soft_update_ok=0x7f04000b;
        public static final int soft_update_title=0x7f040003;
        public static final int soft_update_updatebtn=0x7f040007;
        public static final int soft_updating=0x7f040009;
    }
}
