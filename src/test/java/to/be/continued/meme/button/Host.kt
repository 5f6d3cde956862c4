/*
 * Stands in for the device around the app under Robolectric. It gives the application object, the
 * sound's length for the shadow MediaPlayer, a main-looper pump that also waits for real threads,
 * and a MockWebServer bound where base_url points. Call registerSound before a player is created,
 * and start the server before the app asks it.
 */
package to.be.continued.meme.button

import android.app.Application
import android.net.Uri
import android.os.Looper
import java.io.File
import java.net.InetAddress
import javax.sound.sampled.AudioSystem
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The Android host's part under Robolectric, shared by the tests and the Launcher. */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Tells Robolectric's MediaPlayer the length of R.raw.groundpound, read from the file. */
    fun registerSound() {
        val format = AudioSystem.getAudioFileFormat(File("src/main/res/raw/groundpound.wav"))
        // frameLength counts frames and frameRate is frames per second, so frames × 1000 / rate
        // gives milliseconds: 66150 frames at 44100 Hz give 1500.
        val ms = (format.frameLength * 1000 / format.format.frameRate).toInt()
        val source = DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.groundpound}")
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(ms, 0))
    }

    /**
     * Runs the main looper until [done] holds, giving the network and other threads time (counted
     * in sleeps: Robolectric's clock stands still).
     */
    fun idleUntil(timeoutMs: Int = 5000, done: () -> Boolean): Boolean {
        // Runs timeoutMs / 10 rounds: the default 5000 gives 500. A timeout under 10 gives no
        // rounds, so false comes back at once.
        repeat(timeoutMs / 10) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** A test's REST server on this machine, where the base_url setting points. */
    fun server(vararg responses: MockResponse): MockWebServer {
        val url = Uri.parse(app.getString(R.string.base_url))
        return MockWebServer().apply {
            responses.forEach { enqueue(it) }
            start(InetAddress.getByName(url.host), url.port)
        }
    }
}
