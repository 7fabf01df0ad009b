// Stand-in for PlayServicesUtils of the common utils library, which reads Google Play services'
// advertising id (an ad service, not rebuilt here): it hands on the id from the system property
// "play.adid", or "" when that is unset, as when Play services are missing.
package com.common.utils;

import android.content.Context;

public class PlayServicesUtils {

    public interface PlayAdIdReadListener {
        void onPlayAdIdRead(String adId);
    }

    public static void getPlayAdId(Context context, PlayAdIdReadListener listener) {
        listener.onPlayAdIdRead(System.getProperty("play.adid", ""));
    }
}
