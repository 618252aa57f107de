/*
 * Bottom sheet dialog that lists episodes in a vertical RecyclerView, with one row inflated for
 * each entry of episodes. onCreateDialog builds the dialog and, once the dialog is shown, stops
 * the sheet from being dragged. onCreateView inflates the layout and attaches the adapter, which
 * reads episodes through the outer fragment each time it counts rows.
 */
package com.jalsavo.app.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalsavo.app.LayoutIds
import com.jalsavo.app.ViewIds
import design.DesignIds

class DownloadEpisodeSheet : BottomSheetDialogFragment() {
    private var title: String = ""
    var episodes: List<Any> = emptyList()
        private set


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext())
        // The sheet view exists only after the dialog is shown, so its behavior is looked up in
        // the show listener; if the view is not found, dragging stays enabled.
        dialog.setOnShowListener {
            val sheet = dialog.findViewById<View>(DesignIds.bottomSheet)
            sheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.isDraggable = false
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.sheetDownloadEpisode, container, false)
        val rv = view.findViewById<RecyclerView>(ViewIds.episodeList)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = EpisodeAdapter()
        return view
    }

    /**
     * Being an inner class lets the row count follow the fragment's current episodes list; an
     * empty list shows no rows.
     */
    private inner class EpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = episodes.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.itemDownloadEpisode, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        }
    }
}
