/*
 * Shows a ranked list of videos, each row with a name, a meta line, a blurb, up to four actor tags
 * and a poster loaded through Glide. submitList replaces the whole backing list and redraws every
 * row. Each RankViewHolder registers one click listener when it is created and looks up the item
 * by its current adapter position when tapped. bind and renderActors rebuild all row content each
 * time a holder is reused. Sections with nothing to show are hidden with GONE rather than left
 * empty.
 */
package app.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.databinding.ItemRankListBinding
import com.jalsavo.app.ui.viewmodel.VideoItem
import com.bumptech.glide.load.engine.DiskCacheStrategy

class RankListAdapter(
    private val onClick: (VideoItem) -> Unit
) : RecyclerView.Adapter<RankListAdapter.RankViewHolder>() {

    /**
     * Holds the adapter's own list, filled from the caller's list, so later changes to the
     * caller's list object itself are not seen here.
     */
    private val items = ArrayList<VideoItem>()

    /**
     * Clears and refills the list in place, then reports a full data change, so there is no
     * per-row diffing or change animation.
     */
    fun submitList(list: List<VideoItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class RankViewHolder(private val binding: ItemRankListBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Set once per holder. The position is read at click time, and NO_POSITION, reported while
         * the holder has no current row, makes the tap do nothing instead of indexing items with
         * -1.
         */
        init {
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onClick(items[pos])
            }
        }

        fun bind(item: VideoItem) {
            binding.tvName.text = item.name

            // Meta line
            val metaParts = listOfNotNull(
                item.year.takeUnless { it.isBlank() },
                item.type.takeUnless { it.isBlank() },
                item.area.takeUnless { it.isBlank() }
            )
            // Blank year, type or area values are dropped before joining, so year 2020, an empty
            // type and area US give "2020 / US". If all three are blank, the line is hidden.
            val metaText = metaParts.joinToString(" / ")
            if (metaText.isNotBlank()) {
                binding.tvMeta.visibility = View.VISIBLE
                binding.tvMeta.text = metaText
            } else {
                binding.tvMeta.visibility = View.GONE
            }

            // Blurb
            val blurb = item.blurb.trim().replace(Regex("\\s+"), " ")
            // The blurb is trimmed and each run of whitespace, line breaks included, becomes one
            // space, so two leading spaces, "a", two line breaks, " b" and a trailing space show
            // as "a b".
            if (blurb.isNotBlank()) {
                binding.tvBlurb.visibility = View.VISIBLE
                binding.tvBlurb.text = blurb
            } else {
                binding.tvBlurb.visibility = View.GONE
            }

            // Actor tags
            renderActors(item.actor)

            // Poster
            Glide.with(binding.ivCover)
                .load(item.pic)
                .placeholder(DrawableResources.coverPlaceholder)
                .error(DrawableResources.coverPlaceholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .override(240, 340)
                .into(binding.ivCover)
        }

        private fun renderActors(actor: String) {
            val layout = binding.layoutTags
            // Old tags are removed first because the holder may be reused for a different item.
            layout.removeAllViews()

            // Splits on runs of the comma, slash and whitespace separators in the pattern, drops
            // empty pieces and keeps only the first four. For example, "A, B/C D E" yields A, B, C
            // and D, and a name containing a space becomes two tags.
            val names = actor
                .split(Regex("[,，/、\\s]+"))
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .take(4)

            // When there are no usable names, the tag row is hidden.
            if (names.isEmpty()) {
                layout.visibility = View.GONE
                return
            }

            layout.visibility = View.VISIBLE
            val ctx = layout.context

            for (name in names) {
                // Each tag is built in code on one line, with a fixed text size, colors, padding,
                // a rounded background and an end margin that spaces it from the next tag.
                val view = TextView(ctx).apply {
                    text = name
                    textSize = 11f
                    setTextColor(Color.parseColor("#888888"))
                    setPadding(dp(10), dp(4), dp(10), dp(4))
                    background = GradientDrawable().apply {
                        setColor(Color.parseColor("#F2F3F5"))
                        cornerRadius = dp(12f)
                    }
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { marginEnd = dp(6) }
                    maxLines = 1
                    ellipsize = null
                }
                layout.addView(view)
            }
        }

        /**
         * Converts dp to whole pixels, adding 0.5 before truncating so the result rounds. For
         * example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
         */
        private fun dp(v: Int): Int {
            return (v * binding.root.context.resources.displayMetrics.density + 0.5f).toInt()
        }

        /**
         * This Float variant does not round; it is used for the tag corner radius.
         */
        private fun dp(v: Float): Float {
            return v * binding.root.context.resources.displayMetrics.density
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankViewHolder {
        val binding = ItemRankListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RankViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RankViewHolder, position: Int) = holder.bind(items[position])
    override fun getItemCount(): Int = items.size
}
