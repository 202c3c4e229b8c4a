package com.daltadex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): starts the shop server from stubs/, launches MainActivity under
 * Robolectric against it, prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule val app = AppRule()

    @Test
    fun start() {
        // Both lists must be loaded before the home screen is printed and drawn.
        app.waitState { it.products.isNotEmpty() && it.banners.isNotEmpty() }
        app.compose.waitForIdle()
        println("DaltaDex home, served by ${TestServer.server.baseUrl}")
        app.vm.state.value.products.forEach { println("  ${it.nameEn} (${it.unit}): ${price(it.salePrice ?: it.price)}") }
        // Drawing happens on the UI thread. NATIVE graphics mode makes Robolectric render real
        // pixels into the bitmap.
        app.compose.activity.runOnUiThread {
            val view = app.compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory. PNG is lossless, so the quality
            // argument 100 is ignored.
            File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/home.png")
    }
}
