// Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
// An ad unit id of the form ca-app-pub-<digits>/<digits> loads; any other fails with error code 1.
// Answers come later on the main looper, as the real SDK's do. Nothing is shown.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    var appId: String? = null
        private set

    fun initialize(context: Context, appId: String) {
        this.appId = appId
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor(val testDevices: Set<String>, private val extras: Map<Class<*>, Bundle>) {

    fun getNetworkExtrasBundle(adapter: Class<*>): Bundle? = extras[adapter]

    class Builder {
        private val testDevices = LinkedHashSet<String>()
        private val extras = HashMap<Class<*>, Bundle>()

        fun addTestDevice(deviceId: String) = apply { testDevices += deviceId }

        fun addNetworkExtrasBundle(adapter: Class<*>, networkExtras: Bundle) = apply { extras[adapter] = networkExtras }

        fun build() = AdRequest(testDevices, extras)
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

/** Loads for a well-formed unit id, else fails; the listener is read when the answer comes. */
private fun answer(adUnitId: String?, listener: () -> AdListener?) {
    val valid = adUnitId != null && Regex("ca-app-pub-\\d+/\\d+").matches(adUnitId)
    Handler(Looper.getMainLooper()).post {
        if (valid) listener()?.onAdLoaded() else listener()?.onAdFailedToLoad(1)
    }
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var request: AdRequest? = null
        private set

    /**
     * No check that adSize and adUnitId are set. Google's AdView throws IllegalStateException when
     * loadAd comes before both.
     */
    fun loadAd(adRequest: AdRequest) {
        request = adRequest
        answer(adUnitId) { adListener }
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val requests = ArrayList<AdRequest>()

    fun loadAd(adRequest: AdRequest) {
        requests += adRequest
        answer(adUnitId) { adListener }
    }

    /** The stand-in's ad closes as soon as it opens. */
    fun show() {
        // Opens and closes even when no ad has loaded; Google's InterstitialAd shows nothing until
        // one has.
        Handler(Looper.getMainLooper()).post {
            adListener?.onAdOpened()
            adListener?.onAdClosed()
        }
    }
}
