/*
 * Follows the path from launch to MainActivity. PermisionActivity opens SplashScreen, which, when
 * online, fetches ads.json from a MockWebServer, stores the settings with TipoAnuncios, loads an
 * interstitial through the ad stub and then opens MainActivity. Each test pumps the main looper
 * until the splash starts its next screen, and reads the interstitial from the private field
 * mInterstitialAd.
 */
package to.be.continued.meme.button

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.InterstitialAd
import java.time.Duration
import java.time.Instant
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    /**
     * ca-app-pub-1/3 and ca-app-pub-1/4 match the form the ad stub loads; changing either makes
     * its loads fail.
     */
    private val ads = """{"publisherIds": "pub-1", "app": "ca-app-pub-1~2", "appIDChartboost": "cb-id",
        "fullUapo": "ca-app-pub-1/3", "banner": "ca-app-pub-1/4", "appSignatureChartboost": "cb-sig"}"""

    /** Runs the splash screen against a server that answers [response], until it opens a screen. */
    private fun splashWith(response: MockResponse): SplashScreen {
        val server = Host.server(response)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        Host.idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // The splash must ask for ads.json at exactly that path; takeRequest returns the first
        // request the server received.
        assertEquals("/ads.json", server.takeRequest().path)
        server.shutdown()
        return splash
    }

    private fun interstitial(splash: SplashScreen) =
        SplashScreen::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(splash) as InterstitialAd

    @Test
    fun launcherOpensSplashScreen() {
        val launcher = Robolectric.buildActivity(PermisionActivity::class.java).setup().get()
        assertEquals(SplashScreen::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun offlineOpensMainAfterTheWait() {
        val server = Host.server()
        val connectivity = Host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val created = Instant.now()  // Robolectric's own clock stands still
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertTrue(Host.idleUntil { shadowOf(splash).peekNextStartedActivity() != null })
        // Offline, the splash waits at least two seconds of real time before opening the main
        // screen, and sends no request at all.
        assertTrue(Duration.between(created, Instant.now()).toMillis() >= 2000)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The soyYo extra is expected to carry creampie on each route to MainActivity, offline or
        // after a refused interstitial.
        assertEquals("creampie", main.getStringExtra("soyYo"))
        assertEquals(0, server.requestCount)
        server.shutdown()
    }

    @Test
    fun onlineStoresTheAdSettingsAndShowsTheInterstitial() {
        val splash = splashWith(MockResponse().setBody(ads))
        val stored = TipoAnuncios(splash)
        assertEquals(
            listOf("pub-1", "ca-app-pub-1~2", "cb-id", "ca-app-pub-1/3", "ca-app-pub-1/4", "cb-sig"),
            with(stored) { listOf(publisherIds, app, appIDChartboost, fullUapo, banner, appSignatureChartboost) })
        assertEquals("ca-app-pub-1/3", interstitial(splash).adUnitId)
        // One request: the stub loads the well-formed unit the first time, so there is no retry.
        // No AdMob extras means personalized ads.
        assertEquals(1, interstitial(splash).requests.size)
        assertNull(interstitial(splash).requests[0].getNetworkExtrasBundle(AdMobAdapter::class.java))
        assertEquals(Color.BLACK, (splash.findViewById<View>(R.id.splash).background as ColorDrawable).color)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun nonPersonalizedAsksTheInterstitialForNonPersonalizedAds() {
        TipoAnuncios(Host.app).typeAds = Tipos.NON_PERSONALIZED
        // Only the first request is read; with NON_PERSONALIZED stored, its AdMob extras carry npa
        // set to "1".
        val request = interstitial(splashWith(MockResponse().setBody(ads))).requests[0]
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
    }

    @Test
    fun refusedInterstitialIsTriedSevenTimesThenMainOpens() {
        val splash = splashWith(MockResponse().setBody(ads.replace("ca-app-pub-1/3", "not-an-ad-unit")))
        // A unit the stub refuses fails each load. The splash tries seven times in all, one first
        // load and six retries, before going on.
        assertEquals(7, interstitial(splash).requests.size)
        assertEquals("creampie", shadowOf(splash).nextStartedActivity.getStringExtra("soyYo"))
    }

    @Test
    fun httpErrorOrNoServerKeepsTheStoredSettingsAndGoesOn() {
        // Stored before the server answers 500, so the splash has nothing new to store and must
        // use what was saved.
        TipoAnuncios(Host.app).saveAds("pub-9", "app-9", "cb-9", "ca-app-pub-9/9", "banner-9", "sig-9")
        val splash = splashWith(MockResponse().setResponseCode(500).setBody(ads))
        val stored = TipoAnuncios(splash)
        assertEquals(listOf("pub-9", "ca-app-pub-9/9", "sig-9"), listOf(stored.publisherIds, stored.fullUapo, stored.appSignatureChartboost))
        assertEquals("ca-app-pub-9/9", interstitial(splash).adUnitId)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // No server is started for this one, so the connection is refused and the splash must
        // still open a screen.
        val unanswered = Robolectric.buildActivity(SplashScreen::class.java).setup().get()  // no server listens
        assertTrue(Host.idleUntil { shadowOf(unanswered).peekNextStartedActivity() != null })
    }
}
