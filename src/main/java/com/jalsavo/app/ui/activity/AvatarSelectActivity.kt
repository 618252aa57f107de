/*
 * Lets the user pick a new avatar. UserViewModel.userInfo drives the circular preview of the
 * current avatar, and UserViewModel.avatars fills a four-column grid. Tapping a grid item
 * highlights it, previews it in place of the current avatar and records its URL. Save sends that
 * URL to updateAvatar. The view model's toast LiveData reports the outcome, and the page closes
 * when the message equals the success text. All observers are registered before refresh and
 * loadAvatars start the loads.
 */
package com.jalsavo.app.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jalsavo.app.R
import com.jalsavo.app.data.model.Avatar
import com.jalsavo.app.databinding.ActivityAvatarSelectBinding
import com.jalsavo.app.databinding.ItemAvatarSelectBinding
import com.jalsavo.app.ui.viewmodel.UserViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Lets the user pick an avatar from the list loaded by [UserViewModel].
 */
@AndroidEntryPoint
class AvatarSelectActivity : Hilt_AvatarSelectActivity() {

    private lateinit var binding: ActivityAvatarSelectBinding
    private val viewModel: UserViewModel by viewModels()
    private var adapter: AvatarAdapter? = null
    /**
     * This stays null until a grid item is tapped. Save refuses a null or blank value with a
     * prompt.
     */
    private var selectedAvatarUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAvatarSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Back
        binding.btnBack.setOnClickListener { finish() }

        // Current avatar preview
        viewModel.userInfo.observe(this) { u ->
            if (u != null) {
                // A null or blank avatar URL falls through to the run branch instead of starting a
                // Glide load.
                u.avatar?.takeIf { it.isNotBlank() }?.let { url ->
                    Glide.with(this).load(url)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .placeholder(R.drawable.avatar_placeholder)
                        .error(R.drawable.avatar_placeholder)
                        .into(binding.ivCurrent)
                } ?: run {
                    // Clearing the view cancels any pending Glide request, so a late image cannot
                    // overwrite the placeholder.
                    Glide.with(this).clear(binding.ivCurrent)
                    binding.ivCurrent.setBackgroundResource(R.drawable.avatar_placeholder)
                }
            }
        }

        // List
        binding.recyclerAvatars.layoutManager = GridLayoutManager(this, 4)
        // Selection only changes the preview and the stored URL. Nothing is sent until Save is
        // pressed.
        adapter = AvatarAdapter { url ->
            selectedAvatarUrl = url
            Glide.with(this).load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder)
                .into(binding.ivCurrent)
        }
        binding.recyclerAvatars.adapter = adapter

        // Each emission replaces the adapter contents. An empty list shows the empty-state text
        // instead of the grid.
        viewModel.avatars.observe(this) { list ->
            adapter?.setAvatars(list)
            binding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }

        binding.btnSave.setOnClickListener {
            val url = selectedAvatarUrl
            if (url.isNullOrBlank()) {
                Toast.makeText(this, "请选择头像", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            viewModel.updateAvatar(url)
        }

        // A message is shown once and then cleared through consumeToast. Only the exact text
        // "资料已更新" closes the page; any other message leaves it open.
        viewModel.toast.observe(this) { msg ->
            msg?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                // On success, leave the page
                if (it == "资料已更新") {
                    finish()
                }
                viewModel.consumeToast()
            }
        }

        viewModel.refresh()
        viewModel.loadAvatars()
    }

    private inner class AvatarAdapter(
        private val onSelect: (String) -> Unit
    ) : RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {

        /**
         * Holds the adapter's own copy of the list. It is changed only through setAvatars.
         */
        private val avatars = mutableListOf<Avatar>()
        /**
         * -1 means no item is selected.
         */
        private var selectedPosition = -1

        inner class AvatarViewHolder(
            val binding: ItemAvatarSelectBinding
        ) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
            val binding = ItemAvatarSelectBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return AvatarViewHolder(binding)
        }

        override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
            val avatar = avatars[position]
            holder.binding.apply {
                Glide.with(this@AvatarSelectActivity)
                    .load(avatar.imageUrl)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .placeholder(R.drawable.avatar_placeholder)
                    .error(R.drawable.avatar_placeholder)
                    .into(ivAvatar)
                // Both branches set the background because recycled item views keep whatever
                // background they had for their previous position.
                if (position == selectedPosition) {
                    itemRoot.setBackgroundResource(R.drawable.bg_avatar_selected)
                } else {
                    itemRoot.setBackgroundResource(android.R.color.transparent)
                }
                // Only the old and new positions are rebound, not the whole grid. For example, if
                // item 2 is selected and item 5 is tapped, items 2 and 5 redraw. When the old
                // value is -1, only the tapped item redraws.
                itemRoot.setOnClickListener {
                    val prev = selectedPosition
                    selectedPosition = position
                    if (prev >= 0) {
                        notifyItemChanged(prev)
                    }
                    notifyItemChanged(position)
                    onSelect(avatar.imageUrl)
                }
            }
        }

        override fun getItemCount() = avatars.size

        /**
         * A new list clears the highlight, because a selected index would not map to the same
         * avatar in the replaced list.
         */
        fun setAvatars(list: List<Avatar>) {
            avatars.clear()
            avatars.addAll(list)
            selectedPosition = -1
            notifyDataSetChanged()
        }
    }
}
