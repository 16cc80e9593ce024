// Stand-in for the Facebook Audience Network ad sizes (com.facebook.ads.AdSize).
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
