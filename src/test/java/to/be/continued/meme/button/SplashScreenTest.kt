package to.be.continued.meme.button

import android.content.Context
import android.net.ConnectivityManager
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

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
        assertTrue(Duration.between(created, Instant.now()).toMillis() >= 2000)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("creampie", main.getStringExtra("soyYo"))
        assertEquals(0, server.requestCount)
        server.shutdown()
    }
}
