// Stand-in for the Audience Network ads SDK: the common ad type.
package com.facebook.ads;

public interface Ad {}
