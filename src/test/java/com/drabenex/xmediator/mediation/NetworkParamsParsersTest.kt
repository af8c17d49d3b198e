/*
 * Checks, under Robolectric, that each network's params parser turns a string map into
 * Either.Success when the map is complete, and into the InvalidConfiguration error otherwise. A
 * helper first parses the full map, then parses it again with one listed key removed at a time. A
 * second test covers values that are present but unusable: a null map, a blank id, a non-numeric
 * timeout and non-JSON price points. MoPubParams is the one parser checked for null instead of an
 * Either.
 */
package com.drabenex.xmediator.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.adcolony.AdColonyInitParams
import com.drabenex.xmediator.mediation.adcolony.AdColonyLoadParams
import com.drabenex.xmediator.mediation.applovin.AppLovinParams
import com.drabenex.xmediator.mediation.applovin.createInitParams
import com.drabenex.xmediator.mediation.applovin.createLoadParams
import com.drabenex.xmediator.mediation.aps.ApsInitParams
import com.drabenex.xmediator.mediation.chartboost.ChartboostInitParams
import com.drabenex.xmediator.mediation.chartboost.ChartboostLoadParams
import com.drabenex.xmediator.mediation.facebook.FacebookParams
import com.drabenex.xmediator.mediation.facebook.createInitParams
import com.drabenex.xmediator.mediation.facebook.createLoadParams
import com.drabenex.xmediator.mediation.fyber.FyberInitParams
import com.drabenex.xmediator.mediation.fyber.FyberLoadParams
import com.drabenex.xmediator.mediation.google_ads.GoogleParams
import com.drabenex.xmediator.mediation.google_ads.createLoadParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceParams
import com.drabenex.xmediator.mediation.ironsource.createInitParams
import com.drabenex.xmediator.mediation.ironsource.createLoadParams
import com.drabenex.xmediator.mediation.mopub.MoPubLoadParams
import com.drabenex.xmediator.mediation.mopub.MoPubParams
import com.drabenex.xmediator.mediation.unity.UnityParams
import com.drabenex.xmediator.mediation.unity.createInitParams
import com.drabenex.xmediator.mediation.unity.createLoadParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Every network's params parser accepts its full params and answers InvalidConfiguration when a
 * required key is missing or unusable.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkParamsParsersTest {

    @Test
    fun aMissingRequiredKeyGivesInvalidConfiguration() {
        // After each full map come the keys whose absence must fail; every listed key must be in
        // the map, or the removal changes nothing and the parse still succeeds.
        requires({ AppLovinParams.createInitParams(it) }, mapOf("sdk_key" to "k"), "sdk_key")
        requires({ AppLovinParams.createLoadParams(it) }, mapOf("sdk_key" to "k", "zone_id" to "z"), "sdk_key", "zone_id")
        val chartboost = mapOf("app_id" to "a", "app_signature" to "s", "init_timeout" to "3000")
        requires({ ChartboostInitParams.createFrom(it) }, chartboost, "app_id", "app_signature", "init_timeout")
        requires({ ChartboostLoadParams.createFrom(it) }, mapOf("ad_location" to "l"), "ad_location")
        requires({ FacebookParams.createInitParams(it) }, mapOf("placement_ids" to "a,b"), "placement_ids")
        // The load parser needs the whole placement_ids list as well as the single placement_id
        // being loaded.
        requires({ FacebookParams.createLoadParams(it) }, mapOf("placement_ids" to "a,b", "placement_id" to "a"), "placement_ids", "placement_id")
        requires({ GoogleParams.createLoadParams(it) }, mapOf("adunit_id" to "u"), "adunit_id")
        requires({ IronSourceParams.createInitParams(it) }, mapOf("app_key" to "k"), "app_key")
        requires({ IronSourceParams.createLoadParams(it) }, mapOf("app_key" to "k", "instance_id" to "i"), "app_key", "instance_id")
        requires({ MoPubLoadParams.createFrom(it) }, mapOf("adunit_id" to "u"), "adunit_id")
        val unity = mapOf("game_id" to "g", "init_timeout" to "5000", "init_delay_interval" to "100")
        // Both timing values are required alongside game_id, not just the id.
        requires({ UnityParams.createInitParams(it) }, unity, "game_id", "init_timeout", "init_delay_interval")
        requires({ UnityParams.createLoadParams(it) }, mapOf("game_id" to "g", "placement_id" to "p"), "game_id", "placement_id")
        requires({ AdColonyInitParams.createFrom(it) }, mapOf("app_id" to "a"), "app_id")
        requires({ AdColonyLoadParams.createFrom(it) }, mapOf("zone_id" to "z"), "zone_id")
        requires({ FyberInitParams.createFrom(it) }, mapOf("app_id" to "a"), "app_id")
        requires({ FyberLoadParams.createFrom(it) }, mapOf("spot_id" to "s"), "spot_id")
        // price_points is in the full map but not listed, so only the loss of app_key is checked;
        // its JSON value still has to parse for the full map to succeed.
        requires({ ApsInitParams.createFrom(it) }, mapOf("app_key" to "k", "price_points" to """{"p1":"0.5"}"""), "app_key")
    }

    /**
     * Keys are present here, so these cases show that parsers check values as well as presence.
     */
    @Test
    fun unusableValuesGiveInvalidConfiguration() {
        // A null map fails the same way as a map with a key missing.
        assertInvalid(ChartboostInitParams.createFrom(null))
        // An app_id of a single space counts as unusable even though the key exists.
        assertInvalid(ChartboostInitParams.createFrom(mapOf("app_id" to " ", "app_signature" to "s", "init_timeout" to "1")))
        // "soon" cannot be read as a millisecond timeout, so parsing fails.
        assertInvalid(UnityParams.createInitParams(mapOf("game_id" to "g", "init_timeout" to "soon", "init_delay_interval" to "100")))
        assertInvalid(MoPubLoadParams.createFrom(mapOf("adunit_id" to " ")))
        // "p1=0.5" is not a JSON object, unlike the form the key-removal test accepts.
        assertInvalid(ApsInitParams.createFrom(mapOf("app_key" to "k", "price_points" to "p1=0.5")))
        // The MoPub SDK's own params give null instead.
        assertNull(MoPubParams.createFrom(mapOf("keywords" to "k")))
        // adunit_id alone is enough for a non-null result, while keywords alone gave null.
        assertNotNull(MoPubParams.createFrom(mapOf("adunit_id" to "u")))
    }

    /**
     * Runs the success check on the full map before any removal, so a failure there points at the
     * map and not at a key.
     */
    private fun requires(parse: (Map<String, String>) -> Either<AdapterLoadError, *>, valid: Map<String, String>, vararg keys: String) {
        assertTrue("$valid", parse(valid) is Either.Success)
        // valid - it yields a copy without that key; the key is the assertion message, so a
        // failure names the key that was not enforced.
        keys.forEach { assertEquals(it, Either.Error<AdapterLoadError, Any>(AdapterLoadError.InvalidConfiguration), parse(valid - it)) }
    }

    /**
     * Compares with equals against a freshly built error, so the error type must compare by value.
     */
    private fun assertInvalid(result: Either<AdapterLoadError, *>) =
        assertEquals(Either.Error<AdapterLoadError, Any>(AdapterLoadError.InvalidConfiguration), result)
}
