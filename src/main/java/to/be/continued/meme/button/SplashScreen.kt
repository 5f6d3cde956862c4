/*
 * Runs a portrait, full-screen splash that may show one interstitial ad before opening
 * MainActivity. onCreate checks connectivity: when online, getAds fetches ad ids from RestAPI and
 * stores them through TipoAnuncios; either way control reaches next(). next() starts Mobile Ads,
 * checks connectivity again, and then either loads the interstitial or waits briefly and opens
 * MainActivity. The ad listener set up in fullScreenUapo decides when the splash ends: after the
 * ad closes, after repeated load failures, or when the user leaves through the ad. contador is the
 * only state kept across those listener calls.
 */
package to.be.continued.meme.button

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.chartboost.sdk.Chartboost
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.mediation.chartboost.ChartboostAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashScreen : AppCompatActivity() {

    /**
     * Set in onCreate before getAds runs, because getAds dereferences it with !!.
     */
    private var api: RestAPI? = null
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Counts failed interstitial loads. Nothing resets it, so the retry limit covers the whole
     * life of the activity.
     */
    private var contador: Int = 0
    /**
     * Assigned in onCreate. Each ad id it returns is read from SharedPreferences at the moment it
     * is asked for.
     */
    private lateinit var tipoAnuncios: TipoAnuncios


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        tipoAnuncios = TipoAnuncios(this)

        api = RestAPI(this)
        // When online, next() runs from the getAds callback, after saveAds, so the fresh ad unit
        // id is used. When offline, or when the request fails, it uses whatever was stored
        // earlier, or the key-name defaults.
        if(isOnlineNet(baseContext)) {
            getAds()
        } else {
            next()
        }




    }

    fun next(){
        cargarMediacion()
        // Connectivity is checked again here, so a connection lost after onCreate sends the flow
        // to the delayed launch instead.
        if (isOnlineNet(this)) {
            fullScreenUapo()
        } else {
            // Holds the splash for two seconds on a background thread, then opens MainActivity
            // with the same extra the failure path uses. Any exception, including an interrupt, is
            // ignored, and then the splash stays open.
            object : Thread() {

                override fun run() {
                    try {
                        Thread.sleep(2000)
                        val intent = Intent(baseContext, MainActivity::class.java)
                        intent.putExtra("soyYo", "creampie")
                        startActivity(intent)
                        finish()
                    } catch (e: Exception) {
                    }

                }
            }.start()
        }
    }

    /**
     * Builds a new InterstitialAd each call. It must run before cargarFull, because mInterstitialAd
     * is lateinit.
     */
    fun inicializarFull() {

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = tipoAnuncios.fullUapo

    }


    private fun cargarFull() {

        // The Chartboost extras are attached to both request variants.
        val chartboostExtras = ChartboostAdapter.ChartboostExtrasBundleBuilder().setFramework(Chartboost.CBFramework.CBFrameworkOther, "1.2.3").build()
        //Tests Devices
        val request: AdRequest
        // typeAds defaults to Tipos.VIRGEN, so the else branch is used unless NON_PERSONALIZED was
        // stored. An "npa" value of "1" in the AdMob extras is the AdMob flag for a
        // non-personalized ad request.
        if (tipoAnuncios.typeAds == Tipos.NON_PERSONALIZED) {
            val extras = Bundle()
            extras.putString("npa", "1")
            request = AdRequest.Builder().addTestDevice("EB7ED54751B2B196817476CA46D6A735").addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D").addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA").addTestDevice("0C10C00130EB671F285E0110B3F92793").addTestDevice("439C71BFFA4A0487F62D0EEABED78144").addTestDevice("439C71BFFA4A0487F62D0EEABED78144").addTestDevice("0C839C020D47F59B7007DE53B76E1CBB").addTestDevice("3BE584F352556DFD3B93C04EE716E9B9").addTestDevice("3927AB3323A8FB04294CB5896A09CE4B").addTestDevice("1F50B4A95146B675BD54A9AD89D4A938").addTestDevice("094F39325946E5E9CC42C859AA924466").addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0").addTestDevice("0C839C020D47F59B7007DE53B76E1CBB").addTestDevice("439C71BFFA4A0487F62D0EEABED78144").addTestDevice("3BE584F352556DFD3B93C04EE716E9B9").addNetworkExtrasBundle(AdMobAdapter::class.java, extras).addNetworkExtrasBundle(ChartboostAdapter::class.java, chartboostExtras).build()
        } else {
            // Same test-device list as the other branch. Only the AdMob extras bundle is left out.
            request = AdRequest.Builder().addTestDevice("EB7ED54751B2B196817476CA46D6A735").addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D").addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA").addTestDevice("0C10C00130EB671F285E0110B3F92793").addTestDevice("439C71BFFA4A0487F62D0EEABED78144").addTestDevice("439C71BFFA4A0487F62D0EEABED78144").addTestDevice("0C839C020D47F59B7007DE53B76E1CBB").addTestDevice("3BE584F352556DFD3B93C04EE716E9B9").addTestDevice("3927AB3323A8FB04294CB5896A09CE4B").addTestDevice("1F50B4A95146B675BD54A9AD89D4A938").addTestDevice("094F39325946E5E9CC42C859AA924466").addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0").addTestDevice("0C839C020D47F59B7007DE53B76E1CBB").addTestDevice("439C71BFFA4A0487F62D0EEABED78144").addTestDevice("3BE584F352556DFD3B93C04EE716E9B9").addNetworkExtrasBundle(ChartboostAdapter::class.java, chartboostExtras).build()
        }
        // Loads into the instance made by the latest inicializarFull. Retries from the listener
        // reuse that same instance.
        mInterstitialAd.loadAd(request)

    }


    fun cargarMediacion() {
        MobileAds.initialize(baseContext, tipoAnuncios.app)
    }

    fun fullScreenUapo() {
        inicializarFull()
        cargarFull()
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The ad is shown as soon as it loads, and the splash stays behind it until one of
                // the callbacks below ends it.
                mInterstitialAd.show()
            }


            override fun onAdFailedToLoad(errorCode: Int) {
                // Trace: contador goes 0 to 5 on six failures, and each of those failures retries.
                // The seventh failure finds contador at 6 and opens MainActivity, so there are at
                // most seven load attempts.
                if (contador <= 5) {
                    contador++
                    cargarFull()
                } else {
                    val intent = Intent(baseContext, MainActivity::class.java)
                    intent.putExtra("soyYo", "creampie")
                    startActivity(intent)
                    finish()
                }
            }

            override fun onAdOpened() {
                // Turns the splash background black while the ad covers the screen.
                findViewById<ConstraintLayout>(R.id.splash).setBackgroundColor(Color.BLACK)

            }

            // The user left through the ad. The splash finishes without starting MainActivity.
            override fun onAdLeftApplication() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAfterTransition()
                else
                    finish()
            }


            override fun onAdClosed() {

                // Opens MainActivity without the "soyYo" extra that the other two launch paths
                // add. finishAfterTransition exists only from API 21, so older devices call
                // finish.
                val intent = Intent(baseContext, MainActivity::class.java)
                startActivity(intent)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAfterTransition()
                else
                    finish()

            }
        }

    }




    fun isOnlineNet(context: Context): Boolean {

        val conMgr = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val netInfo = conMgr.activeNetworkInfo
        // With no active network, netInfo is null and the result is false.
        return netInfo != null && netInfo.isAvailable && netInfo.isConnected
    }


    fun getAds() {
        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, so next() can start ads and activities from them.
        api!!.getAds().enqueue(object : Callback<Anuncios> {

            override fun onResponse(call: Call<Anuncios>?, response: Response<Anuncios>?) {
                if (response!!.isSuccessful) {
                    val anuncios = response.body()
                    // Every field of the body must be non-null. All the arguments are evaluated
                    // before saveAds is called, so a missing field throws before any value is
                    // stored or next() runs.
                    tipoAnuncios.saveAds(anuncios!!.publisherIds!!, anuncios.app!!, anuncios.appIDChartboost!!, anuncios.fullUapo!!, anuncios.banner!!, anuncios.appSignatureChartboost!!)

                    println("Valor " + anuncios.app + anuncios.appIDChartboost + anuncios.fullUapo + anuncios.banner)
                    next()


                } else {
                    // A non-2xx response keeps the ids stored earlier and still continues the
                    // flow.
                    println("Ni puta")
                    next()
                }
            }

            // Covers network or conversion failures and falls back the same way as a failed
            // response.
            override fun onFailure(call: Call<Anuncios>?, t: Throwable?) {
                println("En la vagina no, tirali en el ull enca quesiga${call}${t!!.getLocalizedMessage()}${t.cause}${t.message} ${call!!.request().url()}")
                next()
            }
        })


    }


}
