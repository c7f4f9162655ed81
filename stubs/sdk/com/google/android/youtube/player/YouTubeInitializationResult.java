// Stand-in for the YouTube Android player SDK: the results of a failed player initialization.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING, SERVICE_DISABLED, SERVICE_INVALID, ERROR_CONNECTING_TO_SERVICE,
    INTERNAL_ERROR, NETWORK_ERROR, UNKNOWN_ERROR;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_DISABLED || this == SERVICE_INVALID;
    }
}
