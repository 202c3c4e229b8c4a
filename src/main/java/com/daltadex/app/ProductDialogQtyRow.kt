/*
 * Lazy-list item that shows a quantity and edits it through a MutableIntState the caller owns and
 * reads.
 */
package com.daltadex.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Quantity selector: decrement (not below 1), current value, increment.
internal class ProductDialogQtyRow(private val qty: MutableIntState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Writes to the shared state, so the caller sees the new value and this row
            // recomposes. For example, 2 becomes 1, and further taps leave it at 1; a value
            // already at 0 or below also stays unchanged.
            OutlinedButton(onClick = { if (qty.intValue > 1) qty.intValue-- }) { Text("-") }
            Text(qty.intValue.toString(), modifier = Modifier.padding(horizontal = 16.dp), fontWeight = FontWeight.Bold)
            // No upper bound is checked here, so each tap adds exactly one.
            OutlinedButton(onClick = { qty.intValue++ }) { Text("+") }
        }
    }
}
