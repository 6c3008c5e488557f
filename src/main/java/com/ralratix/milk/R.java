package com.ralratix.milk;

public final class R {
    public static final class anim {
        public static final int milkflow_first=0x7f040000;
        public static final int milkflow_second=0x7f040001;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int a1=0x7f020000;
        public static final int a2=0x7f020001;
        public static final int a3=0x7f020002;
        public static final int a4=0x7f020003;
        public static final int b1=0x7f020004;
        public static final int b2=0x7f020005;
        public static final int b3=0x7f020006;
        public static final int b4=0x7f020007;
        public static final int b5=0x7f020008;
        public static final int b6=0x7f020009;
        public static final int b7=0x7f02000a;
        public static final int b8=0x7f02000b;
        public static final int bg=0x7f02000c;
        public static final int bg_background=0x7f02000d;
        public static final int bg_mesage1=0x7f02000e;
        public static final int but_continuedrink=0x7f02000f;
        public static final int buth=0x7f020010;
        public static final int gas=0x7f020011;
        public static final int glass=0x7f020012;
        public static final int ic_launcher=0x7f020013;
        public static final int milk=0x7f020014;
        public static final int milkpopo=0x7f020015;
    }

    public static final class id {
        public static final int adview2=0x7f070008;
        public static final int butHnn=0x7f070009;
        public static final int but_continuedrink=0x7f070000;
        public static final int firstAnim=0x7f070005;
        public static final int glassimage=0x7f070004;
        public static final int mCameraPreview=0x7f070003;
        public static final int milk_main=0x7f070002;
        public static final int secondAnim=0x7f070006;
        public static final int text=0x7f070007;
        public static final int txt=0x7f070001;
    }

    public static final class layout {
        public static final int continue_drink=0x7f030000;
        public static final int continue_drink_alert=0x7f030001;
        public static final int main=0x7f030002;
        public static final int menu_layout=0x7f030003;
        public static final int milk_main=0x7f030004;
    }

    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }

    public static final class style {
        public static final int dialog=0x7f060000;
        public static final int linearLayoutStyle=0x7f060001;
    }
}
