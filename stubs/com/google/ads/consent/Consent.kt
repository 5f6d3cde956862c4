// Stand-in for Google's consent SDK, which no registry here serves: only the members this app
// calls. The location is unknown (no location service here), so consent is always asked for.
// Publisher ids of the form pub-<digits> are accepted. The form is a plain dialog of the offered
// choices. Answers come later on the main looper, as the real SDK's do.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

open class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {}
    open fun onConsentFormError(errorDescription: String) {}
}

private fun later(step: () -> Unit) {
    Handler(Looper.getMainLooper()).post(step)
}

class ConsentInformation private constructor() {

    val isRequestLocationInEeaOrUnknown = true

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        val invalid = publisherIds.firstOrNull { !Regex("pub-\\d+").matches(it) }
        later {
            if (invalid == null) listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN)
            else listener.onFailedToUpdateConsentInfo("Invalid publisher id: $invalid")
        }
    }

    companion object {
        /**
         * This stub makes a new object on each call, where Google's SDK returns one shared
         * instance.
         */
        fun getInstance(context: Context) = ConsentInformation()
    }
}

class ConsentForm private constructor(
    private val context: Context,
    private val privacyUrl: URL?,
    private val listener: ConsentFormListener?,
    private val choices: List<Choice>
) {
    /** One offered choice: its label, the status it gives and whether it asks for no ads. */
    class Choice(val label: String, val status: ConsentStatus, val adFree: Boolean)

    fun load() = later {
        if (privacyUrl == null) listener?.onConsentFormError("No privacy policy URL")
        else listener?.onConsentFormLoaded()
    }

    /**
     * Shows the dialog whether or not load succeeded; Google's form reports an error instead when
     * shown before it has loaded.
     */
    fun show() {
        AlertDialog.Builder(context)
            .setTitle(privacyUrl.toString())
            .setItems(choices.map { it.label }.toTypedArray()) { _, which ->
                listener?.onConsentFormClosed(choices[which].status, choices[which].adFree)
            }
            .show()
        listener?.onConsentFormOpened()
    }

    class Builder(private val context: Context, private val privacyUrl: URL?) {
        private var listener: ConsentFormListener? = null
        private val choices = ArrayList<Choice>()

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }

        fun withPersonalizedAdsOption() = apply {
            choices += Choice("Personalized ads", ConsentStatus.PERSONALIZED, false)
        }

        fun withNonPersonalizedAdsOption() = apply {
            choices += Choice("Non-personalized ads", ConsentStatus.NON_PERSONALIZED, false)
        }

        fun withAdFreeOption() = apply { choices += Choice("Ad-free", ConsentStatus.UNKNOWN, true) }

        fun build() = ConsentForm(context, privacyUrl, listener, choices)
    }
}
