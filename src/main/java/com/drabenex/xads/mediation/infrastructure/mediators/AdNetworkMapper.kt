/*
 * Turns a mediation adapter class name into a short ad network label using a fixed lookup table.
 * Several class names share one label, such as the two IronSource adapters and the two Verizon
 * ones. Any name missing from the table is passed through unchanged. The labels come from the
 * private AdNetwork constants.
 */
package com.drabenex.xads.mediation.infrastructure.mediators

object AdNetworkMapper {

    // Unknown class names are returned unchanged
    fun map(adNetwork: String): String {
        // For example, "com.google.ads.mediation.unity.UnityAdapter" gives "Unity" and
        // "com.jirbo.adcolony.AdColonyAdapter" gives "AdColony". An unlisted name such as
        // "SomeAdapter" comes back as "SomeAdapter".
        return lookUpMap[adNetwork] ?: adNetwork
    }

    /**
     * Keys must stay unique: mapOf keeps the last pair for a repeated key, so a duplicate would
     * silently replace the earlier label. The table is filled when the object is initialized,
     * before map can first run, so declaring it after map is fine.
     */
    private val lookUpMap = mapOf(

        "com.admob.mobileads.PresageInterstitialCustomEvent" to AdNetwork.ogury,
        "com.admob.mobileads.PresageOptinVideoCustomEvent" to AdNetwork.ogury,
        "com.applovin.mediation.ApplovinAdapter" to AdNetwork.applovin,
        "com.drabenex.admob.dfp.DfpCustomEventInterstitial" to AdNetwork.dfp,
        "com.drabenex.admob.dfp.DfpCustomEventRewarded" to AdNetwork.dfp,
        "com.draratix.android.DraraTixAdMobAdapter" to AdNetwork.draratix,
        "com.drabenex.admob.dfp.DraraTixCustomEventRewardedVideo" to AdNetwork.draratix,
        "com.google.ads.mediation.admob.AdMobAdapter" to AdNetwork.admob,
        "com.google.ads.mediation.inmobi.InMobiAdapter" to AdNetwork.inmobi,
        "com.google.ads.mediation.chartboost.ChartboostAdapter" to AdNetwork.chartboost,
        "com.google.ads.mediation.facebook.FacebookAdapter" to AdNetwork.facebook,
        "com.google.ads.mediation.ironsource.IronSourceRewardedAdapter" to AdNetwork.ironsource,
        "com.google.ads.mediation.ironsource.IronSourceAdapter" to AdNetwork.ironsource,
        "com.mintegral.adapter.interstitialvideoanativedapter.MintegralCustomEventInterstitialVideoNative" to AdNetwork.mintegral,
        "com.mintegral.adapter.rewardbetaadapter.AdmobNewRewardVideoAdapter" to AdNetwork.mintegral,
        "com.google.ads.mediation.mopub.MoPubMediationAdapter" to AdNetwork.mopub,
        "com.google.ads.mediation.unity.UnityAdapter" to AdNetwork.unity,
        "com.google.ads.mediation.fyber.FyberMediationAdapter" to AdNetwork.fyber,
        "com.jirbo.adcolony.AdColonyAdapter" to AdNetwork.adcolony,
        "com.monet.bidder.CustomEventBanner" to AdNetwork.appmonet,
        "com.monet.bidder.CustomEventInterstitial" to AdNetwork.appmonet,
        "com.mopub.mobileads.dfp.adapters.MoPubAdapter" to AdNetwork.mopub,
        "undefined" to AdNetwork.undefined,
        "com.google.android.gms.ads.MobileAds" to AdNetwork.admob,
        "com.google.ads.mediation.chartboost.ChartboostMediationAdapter" to AdNetwork.chartboost,
        "com.google.ads.mediation.facebook.FacebookMediationAdapter" to AdNetwork.facebook,
        "com.google.ads.mediation.ironsource.IronSourceMediationAdapter" to AdNetwork.ironsource,
        "com.google.ads.mediation.applovin.AppLovinMediationAdapter" to AdNetwork.applovin,
        "com.google.ads.mediation.adcolony.AdColonyMediationAdapter" to AdNetwork.adcolony,
        "com.google.ads.mediation.unity.UnityMediationAdapter" to AdNetwork.unity,
        "com.google.ads.mediation.verizon.VerizonMediationAdapter" to AdNetwork.verizon,
        "com.google.ads.mediation.verizon.VerizoAdapter" to AdNetwork.verizon
    )

    /**
     * These are the values map returns, and they are not always the network's full name; facebook,
     * for example, is "FB".
     */
    private object AdNetwork {
        // Only the literal input "undefined" maps to this label. Other unknown names keep their
        // own text.
        const val undefined = "Unknown"
        const val draratix = "DraraTix"
        const val ogury = "Ogury"
        const val applovin = "AppLovin"
        const val admob = "AdMob"
        const val facebook = "FB"
        const val dfp = "DFP"
        const val inmobi = "Inmobi"
        const val chartboost = "ChartBoost"
        const val fyber = "Fyber"
        const val adcolony = "AdColony"
        const val ironsource = "IronSource"
        const val appmonet = "AppMonet"
        const val mintegral = "Mintegral"
        const val mopub = "MoPub"
        const val unity = "Unity"
        const val verizon = "Verizon"
    }
}
