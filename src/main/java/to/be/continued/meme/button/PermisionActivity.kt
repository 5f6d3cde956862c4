/*
 * Forwards at once to SplashScreen and finishes, so this screen does not stay behind in the back
 * stack.
 */
package to.be.continued.meme.button

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Launcher activity: opens the splash screen. MainActivity.goToSplash() comes back here to start
 * the app over.
 */
class PermisionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, SplashScreen::class.java))
        finish()
    }
}
