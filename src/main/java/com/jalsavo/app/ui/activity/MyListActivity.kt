/*
 * Shows either the user's play history or their favorites, depending on the "mode" intent extra.
 * onCreate sets the title and buttons for that mode, then attaches either a full-width vertical
 * history list or a three-column grid of videos. It observes the view model's state LiveData to
 * refresh the list, the spinner and the empty view. History mode adds an edit toggle that switches
 * the adapter into delete mode, and confirm dialogs send single deletes and clear-all to the view
 * model. Observers are registered before viewModel.load(mode) starts the load.
 */
package com.jalsavo.app.ui.activity

import app.adapter.HorizontalHistoryAdapter
import app.adapter.VideoGridAdapter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalsavo.app.data.model.History
import com.jalsavo.app.databinding.ActivityMyListBinding
import com.jalsavo.app.ui.viewmodel.MyListViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.dialog.ConfirmDialog
import app.playback.DramaHistoryStore

@AndroidEntryPoint
class MyListActivity : Hilt_MyListActivity() {

    private val viewModel: MyListViewModel by viewModels()
    private lateinit var binding: ActivityMyListBinding
    private var historyAdapter: HorizontalHistoryAdapter? = null
    /**
     * Whether history rows show delete controls; only reachable in history mode because the edit
     * button is hidden otherwise.
     */
    private var editMode = false

    /**
     * Keeps the flag, the button label, the clear button and the adapter's delete mode in step;
     * the clear button is hidden while editing.
     */
    private fun setEditMode(editing: Boolean) {
        editMode = editing
        binding.btnEdit.text = if (editing) "完成" else "编辑"
        binding.btnClear.visibility = if (editing) View.GONE else View.VISIBLE
        historyAdapter?.setDeleteMode(editing)
    }

    /**
     * The record is removed only from the confirm callback, and a null vodName falls back to a
     * placeholder title.
     */
    private fun showDeleteDialog(history: History) {
        ConfirmDialog.Builder(this)
            .setTitle("删除记录")
            .setMessage("确定删除《${history.vodName ?: "该影片"}》的播放记录吗？")
            .setConfirmText("删除")
            .setCancelText("取消")
            .setOnConfirm { viewModel.removeHistory(history) }
            .show()
    }

    private fun onBackClicked(view: View) = finish()

    private fun onEditClicked(view: View) {
        setEditMode(!editMode)
    }

    private fun onClearClicked(view: View) {
        ConfirmDialog.Builder(this)
            .setTitle("清空历史")
            .setMessage("确定要清空全部播放历史吗？")
            .setConfirmText("清空")
            .setCancelText("取消")
            .setOnConfirm { viewModel.clearHistory() }
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra, or any value other than "history", takes the favorites branch.
        val mode = intent.getStringExtra("mode") ?: "favorite"
        val isHistory = mode == "history"

        binding.tvTitle.text = if (isHistory) "播放历史" else "我的收藏"
        binding.btnClear.visibility = if (isHistory) View.VISIBLE else View.GONE
        binding.btnEdit.visibility = if (isHistory) View.VISIBLE else View.GONE

        binding.btnBack.setOnClickListener(::onBackClicked)
        binding.btnEdit.setOnClickListener(::onEditClicked)
        binding.btnClear.setOnClickListener(::onClearClicked)

        if (isHistory) {
            val adapter = HorizontalHistoryAdapter(
                onClick = { h ->
                    if (h.isDrama) {
                        // Looks up the drama's saved entry by vodId; when one exists, playback
                        // resumes at its stored source and episode indices, otherwise it starts
                        // without them.
                        val entry = DramaHistoryStore.loadHistory().find { it.vodId == h.vodId }
                        if (entry != null) {
                            DramaPlayerActivity.start(
                                this, h.vodId, h.vodName ?: "",
                                entry.sourceIdx, entry.epIdx
                            )
                        } else {
                            DramaPlayerActivity.start(this, h.vodId, h.vodName ?: "")
                        }
                    } else {
                        // Converts the 1-based episode to an index, e.g. episode 3 gives 2, and 0
                        // or below clamps to 0; saved progress is passed along.
                        var epIndex = (h.episode - 1).coerceAtLeast(0)
                        PlayerActivity.launch(this, h.vodId, -1, epIndex, h.progress)
                    }
                },
                fullWidth = true,
                onDelete = { showDeleteDialog(it) }
            )
            historyAdapter = adapter
            binding.recyclerList.layoutManager = LinearLayoutManager(this)
            binding.recyclerList.adapter = adapter

            viewModel.state.observe(this) { state ->
                // 先提交空列表，提交完成后再提交新的历史列表
                adapter.submitList(emptyList()) {
                    // Runs in the commit callback of the empty submit, so the new list is diffed
                    // against an empty one and every row is freshly bound.
                    adapter.submitList(state.history)
                }
                binding.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
                // The empty view appears only after loading ends, when the state is empty or
                // carries an error, whose text replaces the default message.
                val isEmpty = !state.loading && (state.empty || state.error != null)
                binding.layoutEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                binding.tvEmpty.text = state.error ?: "暂无内容"
                // Leaves edit mode once the last entry is gone, restoring the button label and the
                // clear button.
                if (state.history.isEmpty() && editMode) {
                    setEditMode(false)
                }
            }
        } else {
            val adapter = VideoGridAdapter(false) { video ->
                PlayerActivity.launch(this, video.vodId, -1, -1)
            }
            binding.recyclerList.layoutManager = GridLayoutManager(this, 3)
            binding.recyclerList.adapter = adapter

            viewModel.state.observe(this) { state ->
                adapter.submitList(state.videos)
                binding.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
                val isEmpty = !state.loading && (state.empty || state.error != null)
                // The grid branch toggles only tvEmpty, not layoutEmpty as the history branch
                // does.
                binding.tvEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                binding.tvEmpty.text = state.error ?: "暂无内容"
            }
        }

        viewModel.toast.observe(this) { msg ->
            if (msg != null) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                // Called after each shown message; null values are skipped above.
                viewModel.consumeToast()
            }
        }

        viewModel.load(mode)
    }
}
