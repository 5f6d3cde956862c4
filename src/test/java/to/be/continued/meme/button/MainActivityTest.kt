/*
 * Drives MainActivity under Robolectric. Each test builds it through setup, then checks what it
 * did through shadows and through private fields read by reflection: mp for the player and
 * contadorBanner for banner retries. The ad and consent SDKs are stubs, so outcomes depend on the
 * ids stored with TipoAnuncios before start: a well-formed unit loads, and any other fails. The
 * sound's length is registered before each test so the shadow player knows when playback ends.
 */
package to.be.continued.meme.button

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.RelativeLayout
import com.chartboost.sdk.Chartboost
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import pl.droidsonroids.gif.GifImageView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    /**
     * Read anew on each access, since the activity can replace its player; tests compare
     * references to notice that.
     */
    private val player get() = field("mp") as MediaPlayer
    /**
     * The resource id that the GIF view's drawable was made from, which tells which of the two
     * images shows.
     */
    private val frame get() = shadowOf(main.findViewById<GifImageView>(R.id.gif).drawable).createdFromResId
    private val banners get() = main.findViewById<RelativeLayout>(R.id.ad_view)

    @Before
    fun registerSound() = Host.registerSound()

    private fun field(name: String) =
        MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(main)

    private fun start() {
        // setup runs create, start, postCreate, resume and visible; the idle after it delivers
        // what the stubs posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun buttonPlaysTheSoundFromTheStartAndSwapsTheGifUntilItEnds() {
        start()
        val gif = main.findViewById<GifImageView>(R.id.gif)
        gif.performClick()
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.babydancingpizzadoughu, frame)
        // The shadow player's position moves with the looper's clock, so idling 1000 ms puts it at
        // 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(1000, player.currentPosition)
        gif.performClick()
        idle()
        assertEquals(0, player.currentPosition)
        // The second tap restarts the sound from 0, so the swap back waits the full length again:
        // at 1499 ms the dancing image still shows, and at 1500 ms the plain one returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499))
        assertEquals(R.drawable.babydancingpizzadoughu, frame)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(R.drawable.babydancingpizzadough, frame)
    }

    /** Taps the button until Chartboost's interstitial shows; returns the player it replaced. */
    private fun tapUntilTheInterstitialShows(): MediaPlayer {
        val before = player
        // Gives up after 1000 taps, so an interstitial that never shows fails the test instead of
        // looping forever.
        repeat(1000) {
            main.findViewById<GifImageView>(R.id.gif).performClick()
            idle()
            if (player !== before) return before
        }
        throw AssertionError("no interstitial in 1000 taps")
    }

    @Test
    fun chartboostInterstitialRebuildsThePlayerAndSkipsOneReturnToTheLauncher() {
        start()
        val stopped = tapUntilTheInterstitialShows()
        // The replaced player was released: END is a shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).state)
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.babydancingpizzadough, frame)
        tapUntilTheInterstitialShows()
        // A full return from the background after the second interstitial must not restart the app
        // through PermisionActivity.
        controller.pause().stop().restart().start().resume()
        assertNull(shadowOf(main).nextStartedActivity)
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)  // as a device
        main.findViewById<GifImageView>(R.id.gif).performClick()
        assertTrue(player.isPlaying)
        // The next return from the background does restart it: PermisionActivity is started and
        // the main screen finishes.
        controller.pause().stop().restart()
        assertEquals(PermisionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun bannerLoadsTheStoredUnitAndRetriesFailuresOnlyWhileOnline() {
        TipoAnuncios(Host.app).banner = "ca-app-pub-1/4"
        start()
        assertEquals("ca-app-pub-1/4", (banners.getChildAt(0) as AdView).adUnitId)
        assertEquals(1, banners.childCount)
        TipoAnuncios(Host.app).banner = "refused"
        start()
        // With a unit the stub refuses, every load fails and is retried while online. The test
        // pins contadorBanner at 31, and the retries keep a single banner view.
        assertEquals(31, field("contadorBanner"))
        assertEquals(1, banners.childCount)
        val connectivity = Host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network reads as offline for this start; the layout still holds one
        // banner.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        start()
        assertEquals(1, banners.childCount)
    }

    @Test
    fun nonPersonalizedRestrictsChartboostAndAsksForNonPersonalizedBanners() {
        // Stored before start. It must reach both Chartboost's data restriction and the banner
        // request's AdMob extras, where npa set to "1" asks for non-personalized ads.
        TipoAnuncios(Host.app).typeAds = Tipos.NON_PERSONALIZED
        start()
        assertTrue(Chartboost.dataCollectionRestricted)
        val extras = (banners.getChildAt(0) as AdView).request!!.getNetworkExtrasBundle(AdMobAdapter::class.java)
        assertEquals("1", extras!!.getString("npa"))
    }

    @Test
    fun shareOffersTheAppNameAndItsStoreLink() {
        start()
        main.compartir(banners)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent under EXTRA_INTENT; its text must hold the app name
        // and the store link for the package.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(main.getString(R.string.app_name)))
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=to.be.continued.meme.button"))
    }

    @Test
    fun consentStoresThePickOrToastsTheError() {
        start()
        // No id of the form pub-<digits> is stored yet, so the stub's consent update fails. The
        // result is a toast, no dialog, and typeAds stays VIRGEN.
        main.consentTocoOus(banners)
        idle()
        assertEquals("Error inesperado, contacta con nosotros", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(Tipos.VIRGEN, TipoAnuncios(main).typeAds)
        TipoAnuncios(main).publisherIds = "pub-1"
        main.consentTocoOus(banners)
        idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(Tipos.NON_PERSONALIZED, TipoAnuncios(main).typeAds)
        assertEquals("Reinicia la apliación para aplicar los cambios.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun drawerOpensAndBackClosesItFirst() {
        start()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Robolectric draws no frames: the drawer's slide is run to its end by hand.
        val slide = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            drawer.computeScroll()
            idle()
        }
        main.abrirMenuDesplegable(drawer)
        slide()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        main.onBackPressed()
        slide()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
    }

    @Test
    fun studioAppsFillTheDrawerOrLeaveItEmptyOnAnHttpError() {
        val apps = """{"ey": [{"name": "Violin", "link": "https://example.com/violin"},
            {"name": "Airhorn", "link": "https://example.com/airhorn"}]}"""
        var server = Host.server(MockResponse().setBody(apps))
        start()
        val list = main.findViewById<RecyclerView>(R.id.list_view)
        assertTrue(Host.idleUntil { list.adapter != null })
        assertEquals("/apps.json", server.takeRequest().path)
        server.shutdown()
        // Robolectric lays nothing out by itself; measuring and laying out the list by hand makes
        // the RecyclerView create and bind its buttons.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        val buttons = (0 until list.childCount).map { list.getChildAt(it) as Button }
        assertEquals(listOf("Violin", "Airhorn"), buttons.map { it.text.toString() })
        buttons[1].performClick()
        val link = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://example.com/airhorn", link.dataString)

        server = Host.server(MockResponse().setResponseCode(500).setBody(apps))
        start()
        // Waits a full second on a condition that never holds, so any retry would have time to
        // arrive. Exactly one request means the 500 is not retried.
        Host.idleUntil(1000) { false }
        assertEquals(1, server.requestCount)
        server.shutdown()
        assertNull(main.findViewById<RecyclerView>(R.id.list_view).adapter)
        main.findViewById<GifImageView>(R.id.gif).performClick()
        assertTrue(player.isPlaying)
    }
}
