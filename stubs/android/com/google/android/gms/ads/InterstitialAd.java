// Stand-in for Google Mobile Ads' InterstitialAd (Play services ads is not usable here): the app only names the type.
package com.google.android.gms.ads;

public final class InterstitialAd {
}
