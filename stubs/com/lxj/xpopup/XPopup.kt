// Stand-in for the popup library: asConfirm builds a confirm popup (an AlertDialog).
package com.lxj.xpopup

import android.app.AlertDialog
import android.content.Context

class XPopup {
    class Builder(private val context: Context) {
        /**
         * Builds a platform AlertDialog, unlike the library's own confirm popup view.
         */
        fun asConfirm(
            title: String?, content: String?, cancel: String?, confirm: String?,
            onConfirm: () -> Unit, onCancel: () -> Unit, hideCancel: Boolean,
        ): AlertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(content)
            .setPositiveButton(confirm) { _, _ -> onConfirm() }
            .apply { if (!hideCancel) setNegativeButton(cancel) { _, _ -> onCancel() } }.create()
    }
}
