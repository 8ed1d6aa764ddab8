package com.lorvavo;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020066;
        public static final int wheel_bg=0x7f02010d;
        public static final int wheel_val=0x7f02010e;
        public static final int wood_slice=0x7f020110;
    }
}
