/*
 * Checks that the app's layouts inflate under AppTheme in Robolectric and hold the views its code
 * looks up. One test finds every compiled view-binding class in the build output and calls each
 * static inflate by reflection. Another inflates layouts used without a binding and checks that
 * each looked-up id resolves to a view of the expected type. The last lays out the search history
 * container to see its chips wrap into rows.
 */
package com.jalsavo.app.databinding

import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.card.MaterialCardView
import com.jalsavo.app.LayoutIds
import com.jalsavo.app.R
import com.jalsavo.app.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {
    /**
     * AppTheme is needed because Material and AppCompat widgets read theme attributes when
     * inflated.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    /**
     * A binding's inflate throws when a view it binds is missing or of the wrong type, so calling
     * each one checks every layout against its generated binding.
     */
    @Test
    fun everyBuiltBindingInflatesAndFindsAllItsViews() {
        // The path is relative to the working directory, so the test has to run from the module
        // root after the classes are compiled.
        val dir = File("target/classes/com/jalsavo/app/databinding")
        // list() returns null for a missing directory, which fails the test through !!; the suffix
        // filter keeps only the generated binding classes.
        val names = dir.list()!!.filter { it.endsWith("Binding.class") }.map { it.removeSuffix(".class") }
        // Guards against an empty or wrong directory passing with nothing checked; 80 is a lower
        // bound, not an exact count.
        assertTrue(names.size >= 80)
        // mapNotNull keeps one message for each binding that failed and drops the ones that
        // inflated.
        val failed = names.mapNotNull { name ->
            val inflate = Class.forName("com.jalsavo.app.databinding.$name")
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            // A FrameLayout parent with attachToParent false lets layout params resolve without
            // adding the view. Reflection wraps errors in InvocationTargetException, so cause
            // carries the real inflate error.
            runCatching { inflate.invoke(null, inflater, FrameLayout(context), false) }.exceptionOrNull()?.let { "$name: ${it.cause ?: it}" }
        }
        // Comparing against an empty list prints every failing binding at once.
        assertEquals(emptyList<String>(), failed)
    }

    /**
     * These layouts are inflated with LayoutInflater directly, so no generated binding checks
     * their ids.
     */
    @Test
    fun layoutsInflatedWithoutABindingHoldTheViewsTheCodeLooksUp() {
        // Pairs each layout with the ids the code finds by id and the class each view must be; an
        // empty list means only the root matters, which is checked after the loop.
        val lookups: List<Pair<Int, List<Pair<Int, Class<*>>>>> = listOf(
            R.layout.activity_activate to listOf(R.id.et_code to EditText::class.java, R.id.btn_activate to TextView::class.java,
                R.id.progress_activate to ProgressBar::class.java, R.id.btn_back to View::class.java),
            R.layout.dialog_activate_result to listOf(R.id.iv_result_icon to ImageView::class.java, R.id.tv_result_title to TextView::class.java,
                R.id.tv_result_message to TextView::class.java, R.id.btn_result_confirm to TextView::class.java),
            R.layout.activity_splash to listOf(R.id.splashImage to ImageView::class.java, R.id.defaultLayout to View::class.java, R.id.skipView to TextView::class.java),
            R.layout.activity_main to listOf(R.id.fragment_container to FrameLayout::class.java),
            R.layout.activity_feedback to listOf(R.id.btnBack to View::class.java, R.id.btnSubmit to TextView::class.java,
                R.id.etContent to EditText::class.java, R.id.etContact to EditText::class.java, R.id.progressBar to ProgressBar::class.java),
            R.layout.activity_download to listOf(R.id.toolbar to Toolbar::class.java, R.id.tab_all to TextView::class.java,
                R.id.tab_downloading to TextView::class.java, R.id.tab_downloaded to TextView::class.java, R.id.layout_empty to View::class.java,
                R.id.refresh_layout to SwipeRefreshLayout::class.java, R.id.rv_tasks to RecyclerView::class.java),
            R.layout.item_download_task to listOf(R.id.iv_cover to ImageView::class.java, R.id.tv_title to TextView::class.java,
                R.id.tv_subtitle to TextView::class.java, R.id.iv_arrow to ImageView::class.java),
            LayoutIds.activityDownloadEpisodes to listOf(ViewIds.toolbar to Toolbar::class.java, ViewIds.tvTitle to TextView::class.java,
                ViewIds.btnEdit to TextView::class.java, ViewIds.bottomBar to View::class.java, ViewIds.btnBatchExport to TextView::class.java,
                ViewIds.btnBatchDelete to TextView::class.java, ViewIds.rvEpisodes to RecyclerView::class.java, ViewIds.layoutEmpty to View::class.java),
            LayoutIds.itemDownloadEpisode to listOf(ViewIds.tvEpisode to TextView::class.java, ViewIds.ivSelected to ImageView::class.java,
                ViewIds.progressBar to ProgressBar::class.java),
            LayoutIds.itemEpisode to listOf(ViewIds.episodeRoot to View::class.java, ViewIds.ivEpisodeCheck to ImageView::class.java,
                ViewIds.tvEpisodeTitle to TextView::class.java, ViewIds.tvEpisodeSize to TextView::class.java),
            LayoutIds.sheetDownloadEpisode to listOf(ViewIds.episodeList to RecyclerView::class.java),
            LayoutIds.ID_UPDATE_DIALOG to listOf(ViewIds.ID_PROGRESS_CONTAINER to LinearLayout::class.java, ViewIds.ID_PROGRESS_BAR to ProgressBar::class.java,
                ViewIds.ID_STATUS to TextView::class.java, ViewIds.ID_PERCENT to TextView::class.java, ViewIds.ID_BTN_ACTION to TextView::class.java,
                ViewIds.ID_BTN_LATER to TextView::class.java, ViewIds.ID_VERSION to TextView::class.java, ViewIds.ID_RELEASE_NOTES to TextView::class.java),
            LayoutIds.ID_SERVER_ERROR_DIALOG to listOf(ViewIds.ID_ERROR_TITLE to TextView::class.java, ViewIds.ID_ERROR_HINT to TextView::class.java,
                ViewIds.ID_ERROR_ITEMS to LinearLayout::class.java, ViewIds.ID_RETRY to TextView::class.java, ViewIds.ID_IGNORE to TextView::class.java),
            LayoutIds.ID_SERVER_ERROR_ITEM to listOf(ViewIds.ID_ITEM_NUMBER to TextView::class.java, ViewIds.ID_ITEM_TEXT to TextView::class.java),
            LayoutIds.ID_TOAST to listOf(ViewIds.ID_TOAST_MESSAGE to TextView::class.java),
            LayoutIds.itemEpisodeChip to emptyList(),
            LayoutIds.itemOption to emptyList(),
            LayoutIds.playerLayout to emptyList(),
            LayoutIds.progressDialogLayout to listOf(ViewIds.progressDialogAllDurationText to TextView::class.java,
                ViewIds.progressDialogCurrentDurationText to TextView::class.java, ViewIds.progressDialogImage to ImageView::class.java,
                ViewIds.progressDialogProgress to ProgressBar::class.java),
            R.layout.item_search_history to listOf(R.id.tvTag to TextView::class.java),
            R.layout.item_search_hot to listOf(R.id.tvIndex to TextView::class.java, R.id.tvWord to TextView::class.java),
            R.layout.item_recommend_section to listOf(R.id.tv_group_title to TextView::class.java, R.id.tv_more to TextView::class.java,
                R.id.recyclerView to RecyclerView::class.java),
            R.layout.layout_speed_sections to listOf(R.id.layoutSpeedOptions to LinearLayout::class.java, R.id.layoutLongPressSpeedOptions to LinearLayout::class.java,
                R.id.tvCurrentSpeed to TextView::class.java, R.id.tvCurrentLongPressSpeed to TextView::class.java),
            R.layout.panel_right to listOf(R.id.panelContent to View::class.java, R.id.tvPanelTitle to TextView::class.java,
                R.id.ivPanelIcon to ImageView::class.java, R.id.scrollView2 to FrameLayout::class.java),
            R.layout.panel_skip to listOf(R.id.switchSkip to SwitchCompat::class.java, R.id.btnSkipPanelAction to View::class.java,
                R.id.seekSkipStart to SeekBar::class.java, R.id.seekSkipEnd to SeekBar::class.java, R.id.tvSkipStart to TextView::class.java,
                R.id.tvSkipEnd to TextView::class.java, R.id.skipPanelContent to View::class.java),
        )
        // Each layout is inflated once into a fresh parent.
        val wrong = lookups.flatMap { (layout, ids) ->
            val root = inflater.inflate(layout, FrameLayout(context), false)
            // isInstance is false for null, so a missing id and a wrong type both fail.
            // getResourceName gives "package:type/entry", e.g.
            // com.jalsavo.app:layout/activity_main, for a readable failure.
            ids.filter { (id, type) -> !type.isInstance(root.findViewById<View>(id)) }
                .map { context.resources.getResourceName(layout) + " " + context.resources.getResourceName(it.first) }
        }
        assertEquals(emptyList<String>(), wrong)
        // These layouts are used as a single view, so the root's type is what the code depends on.
        assertTrue(inflater.inflate(LayoutIds.itemEpisodeChip, null) is TextView && inflater.inflate(LayoutIds.itemOption, null) is TextView)
        // item_search_history's root is a MaterialCardView, the chip that the next test adds into
        // the flow.
        assertTrue(inflater.inflate(R.layout.item_search_history, null) is MaterialCardView)
    }

    /**
     * Builds the search screen's history container with real chip bindings and lays it out in a
     * narrow width.
     */
    @Test
    fun historyChipsWrapIntoRows() {
        // Only the activity binding's flowHistory container is used.
        val search = ActivitySearchBinding.inflate(inflater)
        repeat(12) {
            // Each chip is inflated against flowHistory without attaching, so it gets that
            // container's layout params before addView.
            val chip = ItemSearchHistoryBinding.inflate(inflater, search.flowHistory, false)
            chip.tvHistoryWord.text = "搜索关键词 $it"
            search.flowHistory.addView(chip.root)
        }
        // A width of exactly 150 px with unbounded height forces the chips to wrap.
        search.flowHistory.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // layout sets the children's positions, so their top and right become meaningful.
        search.flowHistory.layout(0, 0, 150, search.flowHistory.measuredHeight)
        val chips = (0 until 12).map { search.flowHistory.getChildAt(it) }
        // More than two distinct tops means at least three rows, and every right edge within 150
        // shows no chip overflows.
        assertTrue(chips.map { it.top }.distinct().size > 2 && chips.all { it.right <= 150 })
    }
}
