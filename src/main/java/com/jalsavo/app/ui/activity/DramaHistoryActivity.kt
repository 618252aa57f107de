/*
 * Shows the drama viewing history from DramaHistoryStore, where tapping an entry reopens
 * DramaPlayerActivity at its saved source and episode, and the clear button wipes the store.
 * refreshList reloads the whole list in onCreate and again in every onResume, so returning from
 * the player shows the latest history. The status bar placeholder is sized from window insets.
 */
package com.jalsavo.app.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalsavo.app.databinding.ActivityDramaHistoryBinding
import app.adapter.DramaHistoryAdapter
import app.dialog.ToastHelper
import app.playback.DramaHistoryStore

class DramaHistoryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDramaHistoryBinding
    private lateinit var adapter: DramaHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityDramaHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupEdgeToEdge()
        setupRecyclerView()
        bindClickListeners()
        refreshList()
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    private fun setupEdgeToEdge() {
        val decorView = window.decorView
        // Requests dark status bar icons over a light background.
        decorView.systemUiVisibility = decorView.systemUiVisibility or 
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                
        // The placeholder takes the status bar height from the insets, and the insets are returned
        // unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            binding.statusBarPlaceholder.layoutParams.height = statusBars.top
            binding.statusBarPlaceholder.requestLayout()
            insets
        }
    }

    private fun setupRecyclerView() {
        // Passes the stored source index and episode index, so playback resumes where the history
        // entry points.
        adapter = DramaHistoryAdapter { history ->
            DramaPlayerActivity.start(
                this,
                history.vodId,
                history.vodName,
                history.sourceIdx,
                history.epIdx
            )
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    private fun bindClickListeners() {
        binding.btnBack.setOnClickListener { finish() }
        
        binding.btnClear.setOnClickListener {
            // itemCount reflects the list last given to the adapter; when it is empty, a toast is
            // shown and the store is left untouched.
            if (adapter.itemCount == 0) {
                ToastHelper.showToast(this, "暂无历史记录")
                return@setOnClickListener
            }
            
            DramaHistoryStore.clearHistory()
            // Reloads right after clearing, so the adapter and the empty view match the cleared
            // store.
            refreshList()
            ToastHelper.showToast(this, "已清空历史记录")
        }
    }

    private fun refreshList() {
        // Loads on the main thread and replaces the adapter's list as a whole.
        val list = DramaHistoryStore.loadHistory()
        adapter.submitList(list)
        
        // Exactly one of the empty view and the list is visible.
        binding.layoutEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }
}
