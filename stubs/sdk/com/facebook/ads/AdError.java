// Stand-in for the Audience Network ads SDK: a load error with a message.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getErrorMessage() { return message; }
}
