// Stand-in for the Chartboost SDK, which no registry here serves: only the members this app calls.
// After startWithAppId, a cached location can be shown once; the delegate hears of each step later
// on the main looper, as with the real SDK. Nothing is shown: the interstitial closes at once.
package com.chartboost.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.chartboost.sdk.Model.CBError

object Chartboost {

    enum class CBFramework { CBFrameworkOther }

    var currentDelegate: ChartboostDelegate? = null
        private set
    var appId: String? = null
        private set
    var dataCollectionRestricted = false
        private set
    private val cached = HashSet<String>()

    /**
     * Ignored here. In the Chartboost SDK, this sets whether the SDK follows the activity
     * lifecycle by itself or relies on the onCreate to onDestroy calls below.
     */
    fun setActivityCallbacks(enabled: Boolean) {}

    fun restrictDataCollection(context: Context, restrict: Boolean) {
        dataCollectionRestricted = restrict
    }

    fun setDelegate(delegate: ChartboostDelegate) {
        currentDelegate = delegate
    }

    fun startWithAppId(context: Context, appId: String, appSignature: String) {
        this.appId = appId
        cached.clear()
    }

    fun cacheInterstitial(location: String) {
        if (appId == null) return
        later { delegate ->
            if (delegate.shouldRequestInterstitial(location)) {
                cached += location
                delegate.didCacheInterstitial(location)
            }
        }
    }

    fun showInterstitial(location: String) = later { delegate ->
        if (!cached.remove(location)) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND)
        } else if (delegate.shouldDisplayInterstitial(location)) {
            delegate.willDisplayInterstitial(location)
            delegate.didDisplayInterstitial(location)
            delegate.didCloseInterstitial(location)
            delegate.didDismissInterstitial(location)
        }
    }

    private fun later(step: (ChartboostDelegate) -> Unit) {
        Handler(Looper.getMainLooper()).post { currentDelegate?.let(step) }
    }

    /** Nothing of the stand-in's stays on screen, so back is never taken. */
    fun onBackPressed() = false

    fun onCreate(activity: Activity) {}
    fun onStart(activity: Activity) {}
    fun onResume(activity: Activity) {}
    fun onPause(activity: Activity) {}
    fun onStop(activity: Activity) {}
    fun onDestroy(activity: Activity) {}
}

abstract class ChartboostDelegate {
    open fun shouldRequestInterstitial(location: String) = true
    open fun didCacheInterstitial(location: String) {}
    open fun shouldDisplayInterstitial(location: String) = true
    open fun willDisplayInterstitial(location: String) {}
    open fun didDisplayInterstitial(location: String) {}
    open fun didCloseInterstitial(location: String) {}
    open fun didDismissInterstitial(location: String) {}
    open fun didFailToLoadInterstitial(location: String, error: CBError.CBImpressionError) {}
    open fun didClickInterstitial(location: String) {}
    open fun willDisplayVideo(location: String) {}
    open fun didFailToRecordClick(uri: String, error: CBError.CBClickError) {}
}
