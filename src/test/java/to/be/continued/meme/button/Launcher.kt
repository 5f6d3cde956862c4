/*
 * Walks the app's screens as a device would. From the package's launch intent it builds the named
 * activity through setup, waits for it to start another and follows that intent, until
 * MainActivity opens. There it prints the stored ad settings and how many studio apps the drawer
 * lists.
 */
package to.be.continued.meme.button

import android.app.Activity
import android.support.v7.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: start.sh runs the app with it under Robolectric, from its launcher activity. It does
 * the host's part only: it starts each activity that the app asks for and runs the main looper,
 * and prints each screen as it opens.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        Host.registerSound()
        var intent = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        while (true) {
            println("Screen: ${intent.component!!.shortClassName} ${intent.extras?.keySet() ?: ""}")
            @Suppress("UNCHECKED_CAST")
            val activity = Class.forName(intent.component!!.className) as Class<Activity>
            val screen = Robolectric.buildActivity(activity, intent).setup().get()
            if (screen is MainActivity) return showMain(screen)
            // A screen that starts nothing within 15 s ends the walk; before MainActivity the loop
            // has no other exit.
            if (!Host.idleUntil(15000) { shadowOf(screen).peekNextStartedActivity() != null }) {
                return println("${activity.simpleName} opened no other screen")
            }
            intent = shadowOf(screen).nextStartedActivity
        }
    }

    private fun showMain(main: MainActivity) {
        val ads = TipoAnuncios(main)
        println("Stored ad settings: publisher ${ads.publisherIds}, AdMob app ${ads.app}, " +
            "interstitial ${ads.fullUapo}, banner ${ads.banner}, Chartboost ${ads.appIDChartboost}")
        val apps = main.findViewById<RecyclerView>(R.id.list_view)!!
        // Waits up to the default 5 s for the adapter; if none comes, the count printed is 0.
        Host.idleUntil { apps.adapter != null }
        println("Drawer: ${apps.adapter?.itemCount ?: 0} of the studio's apps")
    }
}
