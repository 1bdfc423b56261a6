// Stand-in for the popup library: a popup at the bottom of its Activity.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BottomPopupView(context: Context) : FrameLayout(context) {
    protected abstract fun getImplLayoutId(): Int
    protected open fun getMaxWidth() = LayoutParams.MATCH_PARENT
    protected open fun onCreate() {}
    protected open fun onDismiss() {}
    protected open fun onDestroy() {}

    fun show() {
        (context as Activity).findViewById<ViewGroup>(android.R.id.content)
            .addView(this, LayoutParams(getMaxWidth(), LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        View.inflate(context, getImplLayoutId(), this)
        onCreate()
    }

    /**
     * Detaches at once and calls both hooks synchronously, without the library's dismiss
     * animation.
     */
    fun dismiss() {
        (parent as ViewGroup?)?.removeView(this)
        onDismiss()
        onDestroy()
    }
}
