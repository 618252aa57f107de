/*
 * Renders an episode picker: a header row with a sort-order icon, then a five-column grid of
 * episode tiles. The caller owns all state. It passes in the list, the ascending flag, the
 * selected index and the marked indices, and it receives taps through onItemClick and
 * onSortChange. When descending, the tiles are shown in reverse order, but selection, marks and
 * click callbacks all use indices into epList. That way they stay attached to the same episode in
 * either order.
 */
package episodegrid

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalsavo.app.DrawableResources

/**
 * Holds no state of its own. Sorting or selecting changes what is shown only after the caller
 * passes new arguments back in.
 */
@Composable
fun EpisodeGridLayout(
    epList: List<String>,
    ascending: Boolean,
    selectedIndex: Int,
    onItemClick: (Int) -> Unit,
    onSortChange: (Boolean) -> Unit,
    markedIndices: Set<Int> = emptySet()
) {
    // Ascending uses epList as given. Otherwise a reversed copy is built on each recomposition and
    // only used for the tile text.
    val displayList = if (ascending) epList else epList.reversed()

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Because of SpaceBetween, the title sits at the start and the sort icon at the end of the
        // full-width row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "全部选集",
                color = Color.Black,
                fontSize = 16.sp
            )

            // The icon's painter depends on the current flag. A tap sends the negated flag to
            // onSortChange rather than flipping anything locally.
            Icon(
                painter = painterResource(
                    if (ascending) DrawableResources.icSortAscending
                    else DrawableResources.icSortDescending
                ),
                contentDescription = null,
                modifier = Modifier
                    .padding(6.dp)
                    .size(20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onSortChange(!ascending) },
                tint = Color.Unspecified
            )
        }

        // Uses fixed five columns. The height is capped at 360dp, so longer lists scroll inside
        // the grid.
        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp)
                .padding(horizontal = 12.dp),
            contentPadding = PaddingValues(vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Tiles are generated by count, with no keys. For example, with ten episodes in
            // descending order, display position 0 maps to originalIndex 9, and position 9 maps to
            // 0.
            items(displayList.size) { index ->
                // Map the displayed position back to the index in epList
                val originalIndex = if (ascending) index else epList.lastIndex - index
                // The comparison is made in epList index space. A selectedIndex outside
                // 0..lastIndex, such as -1, highlights no tile.
                val selected = originalIndex == selectedIndex

                // The click reports originalIndex, not the display position, so the caller never
                // has to undo the reversal.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .clickable { onItemClick(originalIndex) },
                    shape = RoundedCornerShape(8.dp),
                    color = Color(if (selected) 0xFF2979FF else 0xFFF1F2F6)
                ) {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // Long episode titles wrap to at most two lines and are then cut with an
                        // ellipsis.
                        Text(
                            text = displayList[index],
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
                            color = if (selected) Color.White else Color(0xFF1A1A2E),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )

                        // Marks are looked up by originalIndex, so a marked episode keeps its dot
                        // after a re-sort. The default empty set shows no dots.
                        if (markedIndices.contains(originalIndex)) {
                            // Draws a 6dp circular dot aligned to the tile's top-end corner, on
                            // top of the centred text.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(top = 3.dp, end = 3.dp)
                                    .size(6.dp)
                                    .background(Color(0xFF4CAF50), CircleShape)
                            )
                        }
                    }
                }
            }
        }
    }
}
