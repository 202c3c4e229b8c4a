/*
 * Builds a review form inside a lazy list item: a row of rating chips, a title field, a comment
 * field and a submit button. The rating, title and comment states belong to the caller and are
 * passed in, so the form reads and writes them directly, and the caller sees every change.
 * Pressing the button sends the current values to model.submitReview through submitReviewFrom.
 */
package com.daltadex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Reads the three states when it is called, so the values submitted are whatever was chosen or
 * typed at the moment the button was pressed.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun submitReviewFrom(
    model: MainViewModel,
    product: Product,
    reviewRating: MutableIntState,
    reviewTitle: MutableState<String>,
    reviewComment: MutableState<String>
) {
    model.submitReview(
        product,
        reviewRating.intValue,
        reviewTitle.value,
        reviewComment.value
    )
}

/**
 * One label shared by the title field, the comment field and the button, so all three show the
 * same translated "review" text.
 */
private fun labelOf(state: AppState): String = t("review", state.language)

internal class ProductDialogReviewSection(
    private val state: AppState,
    private val model: MainViewModel,
    private val product: Product,
    private val reviewRating: MutableIntState,
    private val reviewTitle: MutableState<String>,
    private val reviewComment: MutableState<String>
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = t("write_review", state.language), fontWeight = FontWeight.Bold)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // One chip per star rating
                val ratings = (1..5).toList()
                // A chip shows as selected only when the stored rating equals its number. If the
                // rating holds a value outside 1..5, such as 0, no chip is selected until one is
                // tapped.
                items(ratings) { number ->
                    FilterChip(
                        selected = reviewRating.intValue == number,
                        onClick = { reviewRating.intValue = number },
                        label = { Text(number.toString()) }
                    )
                }
            }
            OutlinedTextField(value = reviewTitle.value, onValueChange = { reviewTitle.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(labelOf(state)) })
            OutlinedTextField(value = reviewComment.value, onValueChange = { reviewComment.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(labelOf(state)) }, minLines = 2)
            OutlinedButton(onClick = {
                submitReviewFrom(model, product, reviewRating, reviewTitle, reviewComment)
            }, modifier = Modifier.fillMaxWidth(), content = { Text(labelOf(state)) })
        }
    }
}
