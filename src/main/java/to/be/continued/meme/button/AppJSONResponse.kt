package to.be.continued.meme.button

/** The REST server's list of the studio's other apps. */
class AppJSONResponse(val ey: List<App>?)

/** One of the studio's apps: the name its button shows and the link it opens. */
class App(val name: String?, val link: String?)
