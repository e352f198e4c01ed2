/*
 * Creates a new Typeface from the bundled bold font asset on each call.
 */
package app.util

import android.content.Context
import android.graphics.Typeface

object FontLoader {
    fun loadBoldFont(context: Context): Typeface =
        Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf")
}
