/*
 * Renders one banner of a lazy list as a fixed 310 by 150 dp card with 24 dp rounded corners,
 * picking the banner by index from the held list. Inside one Box it stacks three layers, each
 * drawn over the one before: a cropped image filling the card, a translucent green tint, and a
 * bold white 20 sp title pinned to the bottom-left corner.
 */
package com.daltadex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

internal class BannerItemContent(
                private val items: List<Banner>,
                private val lang: String
            ) : @Composable (LazyItemScope, Int) -> Unit {
                @Composable
                override fun invoke(
                    scope: LazyItemScope,
                    index: Int
                ) {
                    // The index must lie within items, because List.get throws for a position
                    // outside it.
                    val banner = items[index]
                    Card(
                        modifier = Modifier.width(310.dp).height(150.dp),
                        shape = RoundedCornerShape(24.dp)
                    ) {
                        Box {
                            AsyncImage(model = banner.image, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            // Drawn after the image, so it covers it, and its 0.35 alpha lets the
                            // picture show through the tint.
                            Box(Modifier.fillMaxSize().background(Green.copy(alpha = .35f)))
                            // A blank titleEn, meaning empty or only whitespace, is replaced by
                            // the fixed fallback before name gets it, while titleBn is passed as
                            // it is.
                            Text(name(banner.titleEn.ifBlank { "Fresh Grocery Offers" }, banner.titleBn, lang), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 20.sp, modifier = Modifier.align(Alignment.BottomStart).padding(18.dp))
                        }
                    }
                }
            }
