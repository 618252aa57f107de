/*
 * Displays banner images, each loaded by Glide into a cropped image view with an optional title
 * badge, and reports the tapped banner through onClick. The items list is replaced wholesale by
 * submitList, and click handlers read that same list by adapter position.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalsavo.app.ui.viewmodel.BannerItem
import com.jalsavo.app.databinding.ItemBannerBinding
import com.bumptech.glide.load.engine.DiskCacheStrategy

class BannerAdapter(
    private val onClick: (BannerItem) -> Unit
) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

    private val items = mutableListOf<BannerItem>()

    inner class BannerViewHolder(private val binding: ItemBannerBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                // While the holder is being removed or rebound, bindingAdapterPosition is
                // NO_POSITION, so the tap is dropped rather than indexing items with -1.
                if (pos != RecyclerView.NO_POSITION) onClick(items[pos])
            }
        }

        fun bind(item: BannerItem) {
            // The image is decoded at 1080x560 and cached on disk in both source and transformed
            // form, so rebinding the same banner can reuse the result.
            Glide.with(binding.imageView)
                .load(item.pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .override(1080, 560)
                .into(binding.imageView)
            // Both branches set visibility because a recycled holder keeps the previous banner's
            // badge state; a whitespace-only title counts as blank.
            if (!item.title.isBlank()) {
                binding.tvBadge.text = item.title
                binding.tvBadge.visibility = View.VISIBLE
            } else {
                binding.tvBadge.visibility = View.GONE
            }
        }
    }

    override fun onBindViewHolder(holder: BannerViewHolder, i: Int) {
        holder.bind(items[i])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(
            ItemBannerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun getItemCount() = items.size

    fun submitList(list: List<BannerItem>) {
        items.clear()
        items.addAll(list)
        // The whole list rebinds because old and new contents are not compared.
        notifyDataSetChanged()
    }
}
