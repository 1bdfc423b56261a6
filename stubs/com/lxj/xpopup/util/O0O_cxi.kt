// Stand-in for the popup library: OlllIIlOI0 gives the app's width.
package com.lxj.xpopup.util

import android.content.Context

object O0O_cxi {
    @JvmStatic
    fun OlllIIlOI0(context: Context) = context.resources.displayMetrics.widthPixels
}
