/*
 * Hosts the Compose UI by passing an activity-scoped MainViewModel into DaltaDexApp when the
 * activity is created.
 */
package com.daltadex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels

class MainActivity : ComponentActivity() {
    /**
     * The viewModels() delegate keeps the same instance across configuration changes such as
     * rotation.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DaltaDexApp(viewModel)
        }
    }
}
