package com.google.android.play.corecommon;

public final class R {

    public static final class style {
        public static final @androidx.annotation.StyleRes
        int Theme_PlayCore_Transparent = 2132083481;

        private style() {}

    }

    private R() {}
}
