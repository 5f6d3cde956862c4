/*
 * Holds the ad-type strings. VIRGEN is an alias for UNKNOWN, the default type.
 */
package to.be.continued.meme.button

object Tipos {

    val NON_PERSONALIZED = "NON_PERSONALIZED"
    private val PERSONALIZED = "PERSONALIZED"
    private val UNKNOWN = "UNKNOWN"
    val VIRGEN = UNKNOWN

}
