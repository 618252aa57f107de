/*
 * Shows a bottom-sheet dialog with a Compose grid of episode labels that highlights the current
 * episode and marks the ones with a local download. newInstance packs the labels, current index,
 * sort order and the two ids into the arguments and attaches the click and sort callbacks.
 * onAttach fills any callback still unset from a host that implements EpisodeSheetListener.
 * onCreateView reads the arguments, asks OfflineDownloadRepository about each episode and builds
 * the grid, and onStart turns off dragging on the sheet.
 */
package com.jalsavo.app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalsavo.app.player.OfflineDownloadRepository
import episodegrid.EpisodeGridLayout

/**
 * A tap on an episode reports its index and closes the sheet, while a sort toggle reports the new
 * order and keeps the sheet open.
 */
class EpisodeSheetFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * The data goes into the arguments Bundle, but the two lambdas are kept only in fields, so
         * a fragment the system recreates from its arguments starts with null callbacks.
         */
        fun newInstance(
            episodeTexts: List<String>,
            currentIndex: Int,
            isAsc: Boolean,
            vodId: Int,
            sourceIdx: Int,
            onEpisodeClick: (Int) -> Unit,
            onSortChange: (Boolean) -> Unit
        ): EpisodeSheetFragment {
            val fragment = EpisodeSheetFragment()
            val args = Bundle()
            args.putStringArrayList("arg_episode_texts", ArrayList(episodeTexts))
            args.putInt("arg_current_index", currentIndex)
            args.putBoolean("arg_is_asc", isAsc)
            args.putInt("arg_vod_id", vodId)
            args.putInt("arg_source_idx", sourceIdx)
            fragment.arguments = args
            // These fields are also set directly, so they hold the right values before
            // onCreateView reads them back from the arguments.
            fragment.vodId = vodId
            fragment.sourceIdx = sourceIdx
            fragment.onEpisodeClick = onEpisodeClick
            fragment.onSortChange = onSortChange
            return fragment
        }
    }

    var onEpisodeClick: ((Int) -> Unit)? = null
    var onSortChange: ((Boolean) -> Unit)? = null

    private var vodId: Int = 0
    private var sourceIdx: Int = 0

    interface EpisodeSheetListener {
        fun onEpisodeSelected(index: Int)
        fun onEpisodeSortChanged(isAsc: Boolean)
    }

    /**
     * Host callbacks are used only for fields that are still null, so lambdas passed to
     * newInstance win. If the host does not implement the interface, unset callbacks stay null and
     * the later invoke calls do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? EpisodeSheetListener)?.let { listener ->
            if (onEpisodeClick == null) {
                onEpisodeClick = { idx -> listener.onEpisodeSelected(idx) }
            }
            if (onSortChange == null) {
                onSortChange = { asc -> listener.onEpisodeSortChanged(asc) }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val episodeTexts = arguments?.getStringArrayList("arg_episode_texts")?.toList()
            ?: emptyList()
        val currentIndex = arguments?.getInt("arg_current_index", 0) ?: 0
        val initialIsAsc = arguments?.getBoolean("arg_is_asc", true) ?: true
        // The current field value is the fallback if the key is missing, so an id set directly in
        // newInstance survives.
        vodId = arguments?.getInt("arg_vod_id", vodId) ?: vodId
        sourceIdx = arguments?.getInt("arg_source_idx", sourceIdx) ?: sourceIdx

        // Episodes that already have a local download
        val downloadedIndexes = mutableSetOf<Int>()
        // Each index into episodeTexts is checked once while the view is built. For example, three
        // labels mean lookups for indices 0, 1 and 2, and a non-null playlist result marks that
        // index. The marks are not refreshed while the sheet stays open.
        episodeTexts.indices.forEach { idx ->
            if (OfflineDownloadRepository.getLocalM3u8(requireContext(), vodId, sourceIdx, idx) != null) {
                downloadedIndexes.add(idx)
            }
        }

        return ComposeView(requireContext()).apply {
            // The composition is released when the view tree's lifecycle is destroyed, which
            // matches the fragment's view lifecycle rather than the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Both values start from the arguments and then change only through the grid
                // callbacks below. This local state drives recomposition of the grid.
                var isAsc by remember { mutableStateOf(initialIsAsc) }
                var selectedIndex by remember { mutableIntStateOf(currentIndex) }

                MaterialTheme {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.White),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            // A small rounded bar drawn centred at the top as a handle.
                            Box(
                                modifier = Modifier.padding(top = 10.dp)
                                    .width(36.dp)
                                    .height(4.dp)
                                    .background(Color(0xFFE6E6EB), RoundedCornerShape(2.dp))
                            )
                        }
                        EpisodeGridLayout(
                            epList = episodeTexts,
                            ascending = isAsc,
                            selectedIndex = selectedIndex,
                            onItemClick = { idx ->
                                selectedIndex = idx
                                onEpisodeClick?.invoke(idx)
                                dismiss()
                            },
                            onSortChange = { asc ->
                                isAsc = asc
                                onSortChange?.invoke(asc)
                            },
                            markedIndices = downloadedIndexes
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog exists by onStart, so its sheet view can be looked up here. Any other dialog
        // type leaves the behaviour unchanged.
        val bottomSheetDialog = dialog as? BottomSheetDialog ?: return
        val bottomSheet = bottomSheetDialog.findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        )
        // The sheet cannot be dragged closed
        bottomSheet?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            // The sheet can still be closed through dismiss or the dialog's own cancel handling,
            // but not by dragging.
            behavior.isDraggable = false
        }
    }
}
