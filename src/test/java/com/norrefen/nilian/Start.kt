/*
 * Renders the launch screen after three seconds of main-looper time, using native graphics, and
 * saves it as a PNG under target for viewing.
 */
package com.norrefen.nilian

import android.graphics.*
import android.os.Looper.getMainLooper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        val view = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // Lets the dialog lay out and the countdown tick before drawing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Uses the laid-out decor view size; a width or height of zero would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
