// Stand-in for the Audience Network ads SDK: ad settings, test devices are ignored.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {}

    public static void addTestDevice(String deviceIdHash) {}
}
