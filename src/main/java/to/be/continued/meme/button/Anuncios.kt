package to.be.continued.meme.button

/** The ad settings that the REST server sends; a field it leaves out is null. */
class Anuncios(
    val publisherIds: String?,
    val app: String?,
    val appIDChartboost: String?,
    val fullUapo: String?,
    val banner: String?,
    val appSignatureChartboost: String?
)
