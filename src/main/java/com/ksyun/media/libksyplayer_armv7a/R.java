package com.ksyun.media.libksyplayer_armv7a;

public final class R {

    public static final class string {
        public static final int app_name = 2131624016;
    }

}
