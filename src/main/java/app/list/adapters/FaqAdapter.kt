/*
 * Shows FAQ rows from two parallel string-array resources, with one question and one answer at
 * each position. Each answer stays collapsed until its row is tapped. The view holder's click
 * listener toggles the answer and the icon directly, then records the result in the adapter's
 * expanded set. onBindViewHolder reads that set, so a row keeps its open or closed state when it
 * is rebound.
 */
package app.list.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrarex.proxy.App
import com.evrarex.proxy.R

class FaqAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var questions: Array<String> = App.Instance.resources.getStringArray(R.array.faq_question)
    var answers: Array<String> = App.Instance.resources.getStringArray(R.array.faq_answer)
    /** Positions whose answer is open; a recycled row takes its new position's state. */
    val expanded = HashSet<Int>()

    /**
     * The count comes from answers, so questions must have at least as many entries, or binding
     * throws.
     */
    override fun getItemCount(): Int = answers.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as FaqViewHolder
        val answer = answers[position]
        val question = questions[position]
        val faqViewHolder = holder
        // The icon follows the answer's visibility: i_unfold when closed, i_receive when open.
        faqViewHolder.answer.visibility = if (position in expanded) View.VISIBLE else View.GONE
        if (faqViewHolder.answer.visibility != View.VISIBLE) {
            holder.icon.setImageResource(R.mipmap.i_unfold)
        } else {
            holder.icon.setImageResource(R.mipmap.i_receive)
        }
        faqViewHolder.answer.text = answer
        faqViewHolder.question.text = question
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fqa, parent, false)
        return FaqViewHolder(view)
    }

    class FaqViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val question: TextView
        val answer: TextView
        val icon: ImageView

        init {
            question = itemView.findViewById(R.id.item_question)
            icon = itemView.findViewById(R.id.img2)
            answer = itemView.findViewById(R.id.item_answer)
            // The listener is set once per holder, not on each bind, so it reads
            // bindingAdapterPosition at click time instead of a position captured earlier.
            itemView.setOnClickListener(View.OnClickListener {
                if (answer.visibility == View.VISIBLE) {
                    icon.setImageResource(R.mipmap.i_unfold)
                    answer.visibility = View.GONE
                } else {
                    icon.setImageResource(R.mipmap.i_receive)
                    answer.visibility = View.VISIBLE
                }
                (bindingAdapter as? FaqAdapter)?.expanded?.let {
                    // The view changes first, so the set is brought in line with what is now shown
                    // instead of being toggled separately.
                    if (answer.visibility == View.VISIBLE) it.add(bindingAdapterPosition) else it.remove(bindingAdapterPosition)
                }
            })
        }
    }
}
