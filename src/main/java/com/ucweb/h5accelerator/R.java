package com.ucweb.h5accelerator;

public final class R {
    public static final class color {
        public static final int bg_transparent=0x7f040002;
        public static final int dialog_tv_bg=0x7f040001;
        public static final int dialog_tv_text=0x7f040000;
    }
    public static final class drawable {
        public static final int close_dialog=0x7f020002;
        public static final int ic_launcher=0x7f020003;
    }
    public static final class id {
        public static final int closeDialog=0x7f080015;
        public static final int dialogLayout=0x7f080014;
        public static final int webView=0x7f080016;
    }
    public static final class layout {
        public static final int mydialog=0x7f030004;
    }
    public static final class string {
        public static final int announcement=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int closeDialog=0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int MyDialog=0x7f060002;
    }
}
