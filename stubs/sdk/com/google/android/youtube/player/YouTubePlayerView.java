// Stand-in for the YouTube Android player SDK: a view that plays nothing but shows what it would play.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView label;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** The developer key is not used, kept or shown. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.NETWORK_ERROR);
        } else {
            listener.onInitializationSuccess(this, new Player(), false);
        }
    }

    private class Player implements YouTubePlayer {
        @Override public void loadVideo(String videoId) { label.setText("Playing video: " + videoId); }
        // The view already fills its screen; there is no button or window mode to change.
        @Override public void setShowFullscreenButton(boolean show) {}
        @Override public void setFullscreen(boolean on) {}
    }
}
