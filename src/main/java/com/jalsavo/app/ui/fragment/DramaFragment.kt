/*
 * Shows a vertical pager of short-drama videos and drives one shared ExoPlayer through it. On each
 * page change, playAt takes the player off the old page and clears it. It then fetches the new
 * video's detail and plays the first episode URL of the first play source. The player listener
 * updates the play icon, buffering bar and cover of the page in playingPosition, found through
 * holderAt, while the adapter attaches the player only to that page. onDestroyView releases the
 * player and resets playingPosition, so a recreated view builds a new player and starts playback
 * over.
 */
package com.jalsavo.app.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.model.Video
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.FragmentDramaBinding
import com.jalsavo.app.databinding.ItemDramaVideoBinding
import com.jalsavo.app.ui.activity.DramaPlayerActivity
import com.jalsavo.app.ui.viewmodel.DramaViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 短剧 Tab：竖向翻页的短剧流，当前页内联播放第一集，其余页停止。
 */
@AndroidEntryPoint
class DramaFragment : Hilt_DramaFragment() {

    /**
     * In this class it is read only for the app config before the first load.
     */
    @Inject lateinit var repository: VideoRepository

    private val viewModel: DramaViewModel by viewModels()

    private var _binding: FragmentDramaBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; posted and async code uses _binding
     * instead so it does nothing once the view is gone.
     */
    private val binding: FragmentDramaBinding get() = _binding!!

    /**
     * Created once per fragment, so after the view is recreated it keeps the old items until the
     * list observer resubmits them.
     */
    private val adapter = DramaAdapter()
    /**
     * Null before onViewCreated and after onDestroyView; every use goes through a null check or a
     * local copy.
     */
    private var player: ExoPlayer? = null
    /** 当前在播的页；-1 表示还没有页被选中 */
    private var playingPosition = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDramaBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        player = ExoPlayer.Builder(requireContext()).build().apply {
            // REPEAT_MODE_ONE loops the single episode that playAt loads.
            repeatMode = Player.REPEAT_MODE_ONE
            addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    // Each callback targets the page in playingPosition; holderAt returns null
                    // when that page is not laid out or nothing is selected, and the update is
                    // then skipped.
                    holderAt(playingPosition)?.b?.ivPlay?.visibility = if (isPlaying) View.GONE else View.VISIBLE
                }

                override fun onPlaybackStateChanged(state: Int) {
                    holderAt(playingPosition)?.b?.progressBar?.visibility =
                        if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
                }

                override fun onRenderedFirstFrame() {
                    // The cover stays until the first video frame is drawn; onBindViewHolder shows
                    // it again on every bind.
                    holderAt(playingPosition)?.b?.ivCover?.visibility = View.GONE
                }
            })
        }
        binding.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.viewPager.adapter = adapter
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = playAt(position)
        })
        // 空态点一下重新加载
        binding.tvEmpty.setOnClickListener { viewModel.refresh() }

        viewModel.videoList.observe(viewLifecycleOwner) { list ->
            adapter.submit(list)
            binding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            // 首次拿到数据时 ViewPager2 不一定回调 onPageSelected(0)
            if (list.isNotEmpty()) binding.viewPager.post { if (playingPosition < 0) _binding?.let { playAt(it.viewPager.currentItem) } }
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            binding.progressLoading.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Loads only when the ViewModel has no list yet; a recreated view reuses the existing
        // list.
        if (viewModel.videoList.value == null) {
            // 短剧分类与每页条数来自 app/config
            viewLifecycleOwner.lifecycleScope.launch {
                val config = repository.getAppConfig()
                // A type id of 0 or less is passed as null.
                viewModel.loadInitial(config.shortDramaTypeId.takeIf { it > 0 }, config.shortDramaPageSize)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Being shown again with no page selected starts nothing.
        if (hidden) player?.pause() else if (playingPosition >= 0) player?.play()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        // isHidden is checked because a hidden tab is resumed along with its host.
        if (!isHidden && playingPosition >= 0) player?.play()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player belongs to this view; onViewCreated builds a new one. Resetting
        // playingPosition to -1 lets the first-data post start playback again.
        player?.release()
        player = null
        playingPosition = -1
        _binding = null
    }

    private fun holderAt(position: Int): DramaAdapter.Holder? {
        // ViewPager2's first child is its internal RecyclerView. For -1 or a page with no laid-out
        // holder, findViewHolderForAdapterPosition gives null.
        val rv = _binding?.viewPager?.getChildAt(0) as? RecyclerView ?: return null
        return rv.findViewHolderForAdapterPosition(position) as? DramaAdapter.Holder
    }

    /** 切到某页：其他页停止，这一页拿到详情后播放第一条线路的第一集 */
    private fun playAt(position: Int) {
        val p = player ?: return
        val video = adapter.items.getOrNull(position) ?: return
        // The old page is detached before playingPosition changes, since afterwards holderAt could
        // no longer find it.
        holderAt(playingPosition)?.b?.playerView?.player = null
        playingPosition = position
        p.stop()
        p.clearMediaItems()
        // If the page's holder is not bound yet, onBindViewHolder attaches it later because its
        // position equals playingPosition.
        holderAt(position)?.let { attach(it) }
        // 翻到倒数第二页时加载下一页
        if (position >= adapter.items.size - 2) viewModel.loadMore()
        viewModel.loadFavoriteState(video.vodId)
        // The result is dropped if the user has paged elsewhere or the view was recreated with a
        // new player before the detail arrived.
        viewModel.loadVideoDetail(video.vodId) { detail ->
            if (playingPosition != position || player !== p) return@loadVideoDetail
            // With no play source, no episode or a blank URL, the page keeps its cover and nothing
            // plays.
            val url = detail?.playSources?.firstOrNull()?.episodes?.firstOrNull()?.url
            if (url.isNullOrBlank()) return@loadVideoDetail
            // Any exception from loading the item is swallowed, leaving the page unplayed.
            runCatching {
                p.setMediaItem(MediaItem.fromUri(url))
                p.prepare()
                // When paused or hidden, the item is prepared but not started; onResume or
                // onHiddenChanged starts it later.
                if (isResumed && !isHidden) p.play()
            }
        }
    }

    private fun attach(holder: DramaAdapter.Holder) {
        holder.b.playerView.player = player
        holder.b.ivPlay.visibility = View.GONE
    }

    private fun toggleFavorite(video: Video) {
        // Read before toggling so the toast can say which way the change went.
        val wasFavorite = viewModel.isFavorited(video.vodId)
        viewModel.toggleFavorite(video, wasFavorite) { success, message ->
            val text = if (success) (if (wasFavorite) "已取消收藏" else "已收藏") else message ?: "操作失败"
            // context is null if the fragment has been detached before the callback runs.
            context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
        }
    }

    inner class DramaAdapter : RecyclerView.Adapter<DramaAdapter.Holder>() {
        /**
         * Replaced in full by submit; playAt reads it by position and uses its size for the
         * load-more check.
         */
        val items = mutableListOf<Video>()

        @SuppressLint("NotifyDataSetChanged")
        fun submit(list: List<Video>) {
            items.clear()
            items.addAll(list)
            // Every visible page rebinds, which reattaches the player to the page at
            // playingPosition.
            notifyDataSetChanged()
        }

        inner class Holder(val b: ItemDramaVideoBinding) : RecyclerView.ViewHolder(b.root)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemDramaVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val video = items[position]
            val b = holder.b
            b.ivCover.visibility = View.VISIBLE
            Glide.with(b.ivCover).load(video.vodPic).placeholder(DrawableResources.coverDefault).into(b.ivCover)
            b.tvTitle.text = video.vodName
            b.tvDescription.text = video.vodContent ?: ""
            // Splits the class string on ASCII comma, full-width comma and slash, then adds year
            // and area. For example, class "A,B/ B" with area "C" becomes #A #B #C after trimming,
            // dropping empties and removing duplicates.
            val tags = (video.vodClass ?: "").split(",", "，", "/") + listOfNotNull(video.vodYear, video.vodArea)
            b.llTags.removeAllViews()
            tags.map { it.trim() }.filter { it.isNotEmpty() }.distinct().forEach { tag ->
                b.llTags.addView(TextView(b.root.context).apply {
                    text = "#$tag"
                    setTextColor(Color.WHITE)
                    setPadding(0, 0, 24, 0)
                })
            }
            // The tag row is hidden when no tag survives filtering.
            b.hsvTags.visibility = if (b.llTags.childCount > 0) View.VISIBLE else View.GONE
            // 选集胶囊：进入短剧播放页
            b.tvEpisodePill.text = video.vodRemarks?.takeIf { it.isNotBlank() } ?: "选集"
            b.tvEpisodePill.setOnClickListener {
                DramaPlayerActivity.start(it.context, video.vodId, video.vodName)
            }
            // Resets views that a recycled holder may still show from another page.
            b.tvSpeedTip.visibility = View.GONE
            b.progressBar.visibility = View.GONE
            b.ivPlay.visibility = View.GONE
            // 单击暂停/播放，双击收藏（需登录），长按 2 倍速
            val detector = GestureDetector(b.root.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent) = true
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    player?.let { if (it.isPlaying) it.pause() else it.play() }
                    return true
                }
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    toggleFavorite(video)
                    return true
                }
                override fun onLongPress(e: MotionEvent) {
                    // The speed tip's visibility also records that 2x is active, so the touch
                    // listener knows to restore it.
                    player?.setPlaybackSpeed(2f)
                    b.tvSpeedTip.visibility = View.VISIBLE
                }
            })
            b.root.setOnTouchListener { _, e ->
                detector.onTouchEvent(e)
                // Speed returns to 1x on release or cancel only when a long press turned the tip
                // on.
                if ((e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) && b.tvSpeedTip.visibility == View.VISIBLE) {
                    player?.setPlaybackSpeed(1f)
                    b.tvSpeedTip.visibility = View.GONE
                }
                true
            }
            // A page that is not playing drops any player it kept from an earlier binding.
            if (position == playingPosition) attach(holder) else b.playerView.player = null
        }
    }
}
