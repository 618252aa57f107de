/*
 * Shows a ranked list of search words with a 1-based rank number and passes the tapped word to
 * onClick. submitList replaces the whole list and rebinds every row.
 */
package app.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.R

class WordAdapter(
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<WordAdapter.WordViewHolder>() {

    private val words = mutableListOf<String>()

    inner class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Both views are looked up once per holder instead of on every bind.
        private val indexView: TextView = itemView.findViewById(R.id.tvIndex)
        private val wordView: TextView  = itemView.findViewById(R.id.tvWord)

        init {
            itemView.setOnClickListener {
                val pos = bindingAdapterPosition
                // A tap made while the holder has no adapter position is ignored.
                if (pos != RecyclerView.NO_POSITION) onClick(words[pos])
            }
        }

        fun bind(i: Int, word: String) {
            // The shown rank is the position plus one, so position 0 displays 1.
            indexView.text = (i + 1).toString()
            wordView.text  = word
            // Top three ranks get highlight colours
            indexView.setTextColor(when (i) {
                // Position 0 gets its own colour, positions 1 and 2 share a second colour, and
                // every later position uses a third.
                0 -> Color.parseColor("#FF4444")
                1, 2 -> Color.parseColor("#FF8C00")
                else -> Color.parseColor("#666666")
            })
        }
    }

    override fun onBindViewHolder(holder: WordViewHolder, i: Int) {
        holder.bind(i, words[i])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        WordViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_hot, parent, false)
        )

    override fun getItemCount() = words.size

    fun submitList(list: List<String>) {
        words.clear()
        words.addAll(list)
        notifyDataSetChanged()
    }
}
