/*
 * Supplies row-scoped content for a composable slot that shows the text t returns for the "login"
 * key in the language given at construction.
 */
package com.daltadex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AuthCardLabel(
                private val lang: String
            ) : @Composable (RowScope) -> Unit {
                @Composable
                override fun invoke(
                    scope: RowScope
                ) {
                    Text(t("login", lang))
                }
            }
