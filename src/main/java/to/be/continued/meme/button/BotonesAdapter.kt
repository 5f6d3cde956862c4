/*
 * Lists the studio's apps as buttons in a RecyclerView. The count comes from the list, and is zero
 * when the list is null. Each holder wraps one button inflated from R.layout.boton. Binding sets
 * the app's name as the button's label and adds a tap handler that opens the app's link with
 * ACTION_VIEW.
 */
package to.be.continued.meme.button

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button

import com.google.ads.consent.ConsentInformation

/** One button for each of the studio's apps, named by it; a tap opens the app's link. */
class BotonesAdapter(
    private val posts: List<App>?,
    private val context: Context,
    consentInformation: ConsentInformation
) : RecyclerView.Adapter<BotonesAdapter.Boton>() {

    class Boton(val button: Button) : RecyclerView.ViewHolder(button)

    override fun getItemCount(): Int = posts?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Boton =
        Boton(LayoutInflater.from(parent.context).inflate(R.layout.boton, parent, false) as Button)

    override fun onBindViewHolder(holder: Boton, position: Int) {
        // posts is not null here: a null list gives a count of zero, so nothing is ever bound.
        val app = posts!![position]
        holder.button.text = app.name
        holder.button.setOnClickListener {
            // The new-task flag lets the given context start the activity even when that context
            // is not an Activity, such as the application.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(app.link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
