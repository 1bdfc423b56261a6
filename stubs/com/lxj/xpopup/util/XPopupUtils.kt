// Stand-in for the popup library: getAppWidth gives the app's width.
package com.lxj.xpopup.util

import android.content.Context

object XPopupUtils {
    @JvmStatic
    fun getAppWidth(context: Context) = context.resources.displayMetrics.widthPixels
}
