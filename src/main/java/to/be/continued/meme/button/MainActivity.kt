/*
 * Runs a one-screen soundboard in which each tap plays a sound clip while the GIF switches to a
 * second drawable for the clip's length. Every few taps, the screen may also show a Chartboost
 * interstitial. onCreate starts Chartboost and AdMob with the settings from TipoAnuncios, loads a
 * banner, builds the player through cargar, caches an interstitial and fills a RecyclerView from a
 * RestAPI call. The Chartboost delegate shares flags with the rest of the class: cargado gates
 * playUapo's interstitial, and vengoDeFull tells onRestart whether to rebuild the player or leave
 * for PermisionActivity. consentSDK and consentForm let the user change ad consent, which is
 * stored on TipoAnuncios.
 */
package to.be.continued.meme.button

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import java.net.MalformedURLException
import java.net.URL
import java.util.Random

import pl.droidsonroids.gif.GifImageView

import retrofit2.Call
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    private var currentActivity: Context? = null
    private var mAdView: AdView? = null
    /**
     * Read in onCreate for the Chartboost ids and ad type, and by cargarPubli for the AdMob ids;
     * consentSDK replaces it with a fresh instance.
     */
    private lateinit var tipoAnuncios: TipoAnuncios

    private var handler: Handler? = null
    private var gif: GifImageView? = null
    private var mp: MediaPlayer? = null
    /**
     * Clip length in milliseconds plus 300, set by cargar; for a 1200 ms clip it holds 1500, which
     * is how long the alternate GIF frame stays up.
     */
    private var duracion = 0
    /**
     * Must be assigned before load() runs, because the loaded callback calls show() on this field.
     */
    lateinit var form: ConsentForm
    /**
     * Taps since the last interstitial was shown; playUapo resets it to 0 when it shows one.
     */
    private var contador = 0
    private var r: Random? = null
    private var num: Int? = null
    /**
     * Becomes true once Chartboost reports a cached interstitial; playUapo shows an interstitial
     * only while this is set.
     */
    private var cargado = false
    private var api: RestAPI? = null
    /**
     * Set when an interstitial closes and cleared by onRestart, which uses it to choose between
     * rebuilding the player and returning to the splash screen.
     */
    private var vengoDeFull = false
    /**
     * One Chartboost location name, used for both caching and showing, so the two must match.
     */
    private var location: String = "Default"

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        tipoAnuncios = TipoAnuncios(this)

        // With automatic callbacks off, every lifecycle method below forwards to Chartboost by
        // hand.
        Chartboost.setActivityCallbacks(false)
        // Data collection is restricted before startWithAppId, so the setting applies from the
        // first request.
        if (tipoAnuncios.typeAds == Tipos.NON_PERSONALIZED)
            Chartboost.restrictDataCollection(this, true)

        Chartboost.setDelegate(delegate)
        Chartboost.startWithAppId(
            this, tipoAnuncios.appIDChartboost,
            tipoAnuncios.appSignatureChartboost
        )

        // MobileAds is initialized before the banner loads, and cargar runs before getApps because
        // getApps reads the api and consentInformation that cargar creates.
        cargarMediacion()
        banner()
        cargar()

        Chartboost.cacheInterstitial(location)

        Chartboost.onCreate(this)
        getApps()
    }

    override fun onStart() {
        super.onStart()
        Chartboost.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        // onStop leaves the player stopped; onRestart then either rebuilds it or leaves the
        // activity.
        mp?.stop()
        Chartboost.onStop(this)
    }

    // Coming back from anything other than an interstitial restarts at the splash screen; coming
    // back from one rebuilds the player that onStop stopped.
    override fun onRestart() {
        super.onRestart()
        if(vengoDeFull){
            vengoDeFull = false
            cargar()
        }else{
            goToSplash()
        }
    }

    override fun onResume() {
        super.onResume()
        Chartboost.onResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // release frees the player's native resources, and stop comes first because the player may
        // still be running.
        mp?.stop()
        mp?.release()
        Chartboost.onDestroy(this)
    }

    /**
     * Called from onCreate, from onRestart after an interstitial, and from didDisplayInterstitial.
     * Each call creates a new RestAPI, Random, Handler and MediaPlayer and resets the GIF to its
     * first drawable.
     */
    fun cargar() {
        consentInformation = ConsentInformation.getInstance(baseContext)
        api = RestAPI(this)
        r = Random()
        num = 0
        handler = Handler()
        gif = findViewById<GifImageView>(R.id.gif)
        gif!!.setImageResource(R.drawable.babydancingpizzadough)

        try {
            mp?.release()
        } catch (e: NullPointerException) {
        } finally {
            // The finally block runs whether or not release succeeded, so the field always ends up
            // holding a freshly created player.
            mp = null
            mp = MediaPlayer.create(this, R.raw.groundpound)
        }
        duracion = mp!!.duration + 300
    }

    fun cargarMediacion() {
        // cargarPubli repeats this initialization with the same app id before every banner
        // request.
        MobileAds.initialize(this, tipoAnuncios.app)
    }

    fun startFull() {
        Chartboost.showInterstitial(location)
    }

    /**
     * Only three callbacks act: caching sets cargado, display rebuilds the player and re-caches,
     * and close sets vengoDeFull. The two should- methods always return true, so Chartboost is
     * never blocked from requesting or showing.
     */
    private val delegate: ChartboostDelegate = object : ChartboostDelegate() {
        override fun shouldRequestInterstitial(location: String): Boolean {
            return true
        }

        override fun didCacheInterstitial(location: String) {
            cargado = true
        }

        override fun willDisplayInterstitial(location: String) {}
        override fun didDismissInterstitial(location: String) {}
        override fun didCloseInterstitial(location: String) {
            vengoDeFull = true
        }

        override fun didDisplayInterstitial(location: String) {
            // The current clip is paused and rewound so it does not play over the ad, and then
            // cargar replaces the player entirely.
            mp!!.pause()
            mp!!.seekTo(0)
            cargar()
            // The next interstitial is cached as soon as this one is displayed, so a later tap can
            // show it.
            Chartboost.cacheInterstitial(location)
        }

        override fun didFailToLoadInterstitial(location: String, error: CBError.CBImpressionError) {}
        override fun didClickInterstitial(location: String) {}
        override fun willDisplayVideo(location: String) {}
        override fun shouldDisplayInterstitial(location: String): Boolean {
            return true
        }

        override fun didFailToRecordClick(uri: String, error: CBError.CBClickError) {}
    }

    override fun onPause() {
        super.onPause()
        Chartboost.onPause(this)
    }


    /**
     * Each call cancels any pending revert before posting a new one, so rapid taps extend the
     * swap. With 1500 ms, taps at 0 and 800 ms revert the GIF at 2300 ms, not at 1500.
     */
    fun chutarFull(milisegundos: Int) {
        gif!!.setImageResource(R.drawable.babydancingpizzadoughu)
        handler!!.removeCallbacksAndMessages(null)
        handler!!.postDelayed({
            gif!!.setImageResource(R.drawable.babydancingpizzadough)
        }, milisegundos.toLong())
    }

    /**
     * Wired as a View click handler. It sends a plain-text message with the app name and a store
     * link built from the package name through the system share chooser.
     */
    fun compartir(v: View) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Download " + getString(com.karumi.dexter.R.string.app_name) + " from Google play. https://play.google.com/store/apps/details?id=" + packageName + "\n Follow us on twitter https://twitter.com/ExampleAppsStudio"
        )
        startActivity(Intent.createChooser(sharingIntent, "Share with:"))
    }

    /**
     * A clip that is already playing is rewound and restarted, so every tap plays the sound from
     * its start. The GIF swap is timed to the full clip length each time.
     */
    fun reproducirSonido() {
        if (mp != null) {
            chutarFull(duracion)
            if (mp!!.isPlaying) {
                mp!!.seekTo(0)
                mp!!.start()
            } else {
                mp!!.start()
            }
        }
    }

    /**
     * The first two taps only play the sound. From the third tap on, each tap draws a number from
     * 0 to 23 and shows an interstitial on a 4, so the chance is 1 in 24 per tap, and only once
     * one is cached. The sound plays in every case.
     */
    fun playUapo(v: View) {
        contador++
        if (contador > 2) {
            num = r!!.nextInt(24)
            if (num != null) {
                if (num == 4 && cargado) {
                    startFull()
                    num = null
                    contador = 0
                }
            }
        }
        reproducirSonido()
    }

    lateinit var consentInformation: ConsentInformation

    /**
     * Attaches retry logic to the current mAdView. A failed load while the network is up calls
     * banner() again, which builds a new AdView with a new listener. Opening an ad resets the
     * retry count.
     */
    fun comprobarPubli() {
        mAdView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // The counter is checked before it is raised, so values 0 through 30 each allow a
                // retry. That gives at most 31 retries in a row.
                if (isOnlineNet(this@MainActivity.baseContext) && contadorBanner <= 30) {
                    contadorBanner += 1
                    banner()
                }
            }

            override fun onAdOpened() {
                contadorBanner = 0
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {}
        }
    }

    private var contadorBanner = 0

    fun cargarPubli() {
        currentActivity = this
        MobileAds.initialize(this, tipoAnuncios.app)
        mAdView = AdView(baseContext)
        // Both branches register the same test devices. The non-personalized branch differs only
        // by adding the npa extras bundle to the AdMob adapter.
        val adRequest: AdRequest = if (tipoAnuncios.typeAds == Tipos.NON_PERSONALIZED) {
            val extras = Bundle()
            extras.putString("npa", "1")
            AdRequest.Builder()
                .addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D")
                .addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA")
                .addTestDevice("0C10C00130EB671F285E0110B3F92793")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                .addTestDevice("3927AB3323A8FB04294CB5896A09CE4B")
                .addTestDevice("1F50B4A95146B675BD54A9AD89D4A938")
                .addTestDevice("094F39325946E5E9CC42C859AA924466")
                .addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0")
                .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
        } else {
            AdRequest.Builder()
                .addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D")
                .addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA")
                .addTestDevice("0C10C00130EB671F285E0110B3F92793")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                .addTestDevice("3927AB3323A8FB04294CB5896A09CE4B")
                .addTestDevice("1F50B4A95146B675BD54A9AD89D4A938")
                .addTestDevice("094F39325946E5E9CC42C859AA924466")
                .addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0")
                .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                .build()
        }
        // This AdView is the one that gets placed and loaded. It needs its size and unit id set
        // before loadAd is called.
        mAdView = AdView(baseContext)
        mAdView!!.adSize = AdSize.BANNER
        mAdView!!.adUnitId = tipoAnuncios.banner
        // The banner replaces the one before it in the ad_view container each time this runs.
        val adContainer = findViewById<RelativeLayout>(R.id.ad_view)
        adContainer.removeAllViews()
        adContainer.addView(mAdView)
        mAdView!!.loadAd(adRequest)
    }

    fun banner() {
        // cargarPubli must run first, because comprobarPubli attaches its listener to the mAdView
        // that cargarPubli just created.
        cargarPubli()
        comprobarPubli()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first. Otherwise Chartboost may consume it, for example to
        // dismiss an interstitial, and only if it does not does the activity handle Back normally.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            return
        }
        if (Chartboost.onBackPressed()) {
            // Nada
        } else {
            super.onBackPressed()
        }
    }

    fun isOnlineNet(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // Returns false when there is no active network, and also when the active network is not
        // both available and connected.
        return activeNetwork != null && activeNetwork.isAvailable && activeNetwork.isConnected
    }

    fun goToSplash() {
        startActivity(Intent(baseContext, PermisionActivity::class.java))
        // finish removes this activity, so Back from PermisionActivity does not return here.
        finish()
    }

    fun consentTocoOus(view: View) {
        // A click-handler wrapper, so the consent flow can be started from a view in the layout.
        consentSDK()
    }

    /**
     * Runs only when the SDK places the user in the EEA or cannot tell; elsewhere the call does
     * nothing. A successful update always shows the form, whatever status comes back.
     */
    fun consentSDK() {
        tipoAnuncios = TipoAnuncios(this)
        val consentInfo = ConsentInformation.getInstance(baseContext)
        val list = arrayOf(tipoAnuncios.publisherIds)
        if (consentInfo.isRequestLocationInEeaOrUnknown) {
            consentInfo.requestConsentInfoUpdate(list, object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    consentForm()
                }

                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    Toast.makeText(baseContext, "Error inesperado, contacta con nosotros", Toast.LENGTH_SHORT)
                        .show()
                }
            })
        }
    }

    fun consentForm(){
        var privacyUrl: URL? = null
        try {
            // If the string does not parse as a URL, privacyUrl stays null and is passed to the
            // builder as null.
            privacyUrl = URL(getString(R.string.terms_of_service))
        } catch (e: MalformedURLException) {
        }
       form =  ConsentForm.Builder(this, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // show() is called from the loaded callback because the form can only be
                    // displayed once loading has finished.
                    form.show()
                }

                override fun onConsentFormOpened() {
                    // Consent form was displayed.
                }

                override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
                    // The status name is stored as the ad type. The toast asks for a restart
                    // because onCreate and cargarPubli read the ad type only when they run.
                    tipoAnuncios.typeAds = consentStatus.name
                    Toast.makeText(baseContext, "Reinicia la apliación para aplicar los cambios.", Toast.LENGTH_SHORT).show()
                }

                override fun onConsentFormError(errorDescription: String) {
                    Toast.makeText(baseContext, "Erro inesperado, contacta con nosotros", Toast.LENGTH_SHORT).show()
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build()

        form.load()
    }

    fun abrirMenuDesplegable(v: View) {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
    }

    fun getApps(){
        // The request runs asynchronously. A non-successful response returns early and leaves the
        // list empty. A successful one hands the body's ey list, with consentInformation, to a
        // BotonesAdapter on a vertical LinearLayoutManager.
        api!!.apps.enqueue(object : retrofit2.Callback<AppJSONResponse?> {
            override fun onResponse(
                call: Call<AppJSONResponse?>?,
                response: Response<AppJSONResponse?>?
            ) {
                if (!response!!.isSuccessful) {
                    println("Ni puta")
                    return
                } else {
                    val appResponse: AppJSONResponse? = response.body()
                    val posts = appResponse!!.ey
                    println()
                    val list = findViewById<RecyclerView>(R.id.list_view)
                    val botonesAdapter = BotonesAdapter(posts, baseContext, consentInformation)
                    list.layoutManager = LinearLayoutManager(applicationContext)
                    list.setAdapter(botonesAdapter)
                }
            }

            override fun onFailure(call: Call<AppJSONResponse?>?, t: Throwable?) {
                // A failure is only written to standard output; the list stays empty and no retry
                // is made.
                System.out.println(
                    "En la vagina no, tirali en el ull enca quesiga" + call.toString() + t!!.localizedMessage + t.cause + t.message + " " + call!!.request()
                        .url()
                )
            }
        })
    }
}
