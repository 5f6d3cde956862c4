/*
 * Keeps the ad configuration, an ad type and six ad ids, in one private SharedPreferences file.
 * Each getter reads its key on every access. typeAds defaults to Tipos.VIRGEN, and each other
 * property defaults to its own key name. Each setter writes one key with apply(), which updates
 * the in-memory values at once and writes to disk later. Because of this, SplashScreen reads the
 * new values right after saveAds.
 */
package to.be.continued.meme.button

import android.content.Context
import android.content.SharedPreferences

class TipoAnuncios(context: Context) {


    private var THIS: Context
    private val PREFS_FILENAME = "SEXO_ANAL"
    private val TYPE_ADS = "TYPE_ADS"
    private val PUBLISHERIDS = "publisherIds"
    private val ID_ADMOB = "app"
    private val ID_CHARTBOOST = "appIDChartboost"
    private val FULL_ADMOB = "fullUapo"
    private val BANNER_ADMOB = "banner"
    private val SIGNATURE_CHARTBOOST = "appSignatureChartboost"
    /**
     * Declared nullable but always assigned in init. The getters and setters rely on that through
     * !!.
     */
    private val prefs: SharedPreferences?



    var typeAds: String
        get() = prefs!!.getString(TYPE_ADS, Tipos.VIRGEN)!!
        /**
         * Only the NON_PERSONALIZED value changes how SplashScreen builds its ad request.
         */
        set (value) {
            val editor = prefs!!.edit()
            editor.putString(TYPE_ADS, value)
            editor.apply()
        }

    var publisherIds: String
        get() = prefs!!.getString(PUBLISHERIDS,PUBLISHERIDS)!!
        set(publisherIds) {
            val editor = prefs!!.edit()
            editor.putString(PUBLISHERIDS, publisherIds)
            editor.apply()
        }

    /**
     * Passed to MobileAds.initialize on each next() call in SplashScreen.
     */
    var app: String
        get() = prefs!!.getString(ID_ADMOB,ID_ADMOB)!!
        set(app) {
            val editor = prefs!!.edit()
            editor.putString(ID_ADMOB, app)
            editor.apply()
        }

    var appIDChartboost: String
        get() = prefs!!.getString(ID_CHARTBOOST,ID_CHARTBOOST)!!
        set(appIDChartboost) {
            val editor = prefs!!.edit()
            editor.putString(ID_CHARTBOOST, appIDChartboost)
            editor.apply()
        }

    /**
     * Read by inicializarFull as the interstitial ad unit id.
     */
    var fullUapo: String
        get() = prefs!!.getString(FULL_ADMOB,FULL_ADMOB)!!
        set(fullUapo) {

            val editor = prefs!!.edit()
            editor.putString(FULL_ADMOB, fullUapo)
            editor.apply()
        }

    var banner: String
        get() = prefs!!.getString(BANNER_ADMOB,BANNER_ADMOB)!!
        set(banner) {
            val editor = prefs!!.edit()
            editor.putString(BANNER_ADMOB, banner)
            editor.apply()
        }

    var appSignatureChartboost: String
        get() = prefs!!.getString(SIGNATURE_CHARTBOOST,SIGNATURE_CHARTBOOST)!!
        set(appSignatureChartboost) {
            val editor = prefs!!.edit()
            editor.putString(SIGNATURE_CHARTBOOST, appSignatureChartboost)
            editor.apply()
        }


    /**
     * Property initializers and init blocks run in declaration order, so PREFS_FILENAME is already
     * set when prefs is opened here.
     */
    init {
        THIS = context
        prefs = THIS.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)


    }


    /**
     * Makes six separate edits, each applied on its own. typeAds is left untouched.
     */
    fun saveAds(publisherIds: String, app: String, appIDChartboost: String, fullUapo: String, banner: String, appSignatureChartboost: String) {
        this.publisherIds = publisherIds
        this.app = app
        this.appIDChartboost = appIDChartboost
        this.fullUapo = fullUapo
        this.banner = banner
        this.appSignatureChartboost = appSignatureChartboost
    }

}
