/*
 * Turns the category list into a PopupMenu whose item ids and order are the list indices. The
 * click listener can therefore map the tapped item back with a plain index lookup.
 */
package dialog

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.jalsavo.app.ui.viewmodel.CategoryItem

/**
 * 分类选择: 在锚点处列出分类, 当前分类打勾 ("全部" 对应 null); 选中一项后回调 [onPick].
 */
class CategoryPickerDialog(
    private val context: Context,
    private val categories: List<CategoryItem>,
    private val selectedTypeId: Int?,
    private val onPick: (CategoryItem) -> Unit
) {
    fun show(anchor: View) {
        val popup = PopupMenu(context, anchor)
        categories.forEachIndexed { index, category ->
            popup.menu.add(0, index, index, category.typeName).apply {
                isCheckable = true
                // A null selectedTypeId checks only the "all" entry. A value such as 3 checks each
                // entry whose typeId is 3.
                isChecked = if (category.isAll) selectedTypeId == null else category.typeId == selectedTypeId
            }
        }
        popup.setOnMenuItemClickListener { item ->
            onPick(categories[item.itemId])
            true
        }
        popup.show()
    }
}
