// Stand-in for android-gif-drawable's GifImageView: the served library decodes with a native
// Android library that the host cannot load. A plain ImageView, which shows the first frame.
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class GifImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
