// Stand-in for the Audience Network ads SDK: a load error. The stand-in's ads never fail to load,
// so it makes none.
package com.facebook.ads;

public abstract class AdError {
    public abstract String getErrorMessage();
}
