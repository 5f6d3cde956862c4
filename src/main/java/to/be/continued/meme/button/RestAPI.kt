/*
 * Builds one Retrofit client for the REST server, with Gson mapping the JSON to Anuncios and
 * AppJSONResponse. It hands out calls that have not started yet, and each caller enqueues or
 * executes its own.
 */
package to.be.continued.meme.button

import android.content.Context
import android.os.Handler
import android.os.Looper

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/**
 * The app's REST server, at the base_url setting. Callbacks run on the main thread, since both
 * callers touch views or start activities from them.
 */
class RestAPI(context: Context) {

    /**
     * Retrofit rejects a base URL whose path does not end in a slash; apps.json and ads.json
     * resolve relative to it.
     */
    private val service: Service = Retrofit.Builder()
        .baseUrl(context.getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(Service::class.java)

    /** The studio's other apps; a new call each time it is read. */
    val apps: Call<AppJSONResponse?>
        get() = service.apps()

    fun getAds(): Call<Anuncios> = service.getAds()

    interface Service {
        @GET("apps.json")
        fun apps(): Call<AppJSONResponse?>

        @GET("ads.json")
        fun getAds(): Call<Anuncios>
    }
}
