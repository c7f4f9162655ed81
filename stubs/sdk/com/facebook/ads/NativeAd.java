// Stand-in for the Audience Network ads SDK: a native ad that loads, without network, with no content.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.List;

public class NativeAd implements Ad {
    /**
     * The placement id is ignored here; the real SDK uses it to choose which ad to request.
     */
    public NativeAd(Context context, String placementId) {}

    public LoadConfigBuilder buildLoadAdConfig() { return new LoadConfigBuilder(); }

    /** Reports this ad as loaded, posted on the main looper so it arrives asynchronously. */
    public void loadAd(LoadAdConfig config) {
        final NativeAdListener listener = config.listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(NativeAd.this));
        }
    }

    public void unregisterView() {}

    public String getAdvertiserName() { return ""; }
    public String getAdBodyText() { return ""; }
    public String getAdSocialContext() { return ""; }
    public String getAdCallToAction() { return ""; }
    public String getSponsoredTranslation() { return "Sponsored"; }
    public boolean hasCallToAction() { return false; }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {}

    public static class LoadConfigBuilder {
        private NativeAdListener listener;

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() { return new LoadAdConfig(listener); }
    }

    public static class LoadAdConfig {
        final NativeAdListener listener;

        LoadAdConfig(NativeAdListener listener) { this.listener = listener; }
    }
}
