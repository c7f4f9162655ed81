// Stand-in for the Play services advertising id client: a stable id made from this device's ids.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    /**
     * Unlike the Play services client, this never throws and may run on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (seed == null) {
            seed = Build.FINGERPRINT;
        }
        return new Info(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
    }

    public static class Info {
        private final String id;

        Info(String id) { this.id = id; }

        public String getId() { return id; }
    }
}
