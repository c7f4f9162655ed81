// Stand-in for the YouTube Android player SDK: the player interface.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider {}

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void loadVideo(String videoId);
    void setShowFullscreenButton(boolean show);
    void setFullscreen(boolean fullscreen);
}
