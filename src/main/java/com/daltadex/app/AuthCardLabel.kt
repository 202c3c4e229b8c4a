package com.daltadex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Button content for the auth card, showing the localized login text.
 */
private class AuthCardLabel(
                private val lang: String
            ) : Function3<RowScope, Composer, Int, Unit> {
                @Composable
                override fun invoke(
                    scope: RowScope,
                    composer: Composer,
                    changed: Int
                ) {
                    // The language is fixed when this object is built, so a language change only
                    // shows once a new instance is created.
                    Text(t("login", lang))
                }
            }
