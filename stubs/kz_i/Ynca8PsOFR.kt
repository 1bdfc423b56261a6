// Stand-in for the popup library: qlom_iol0 builds a confirm popup (an AlertDialog).
package kz_i

import android.app.AlertDialog
import android.content.Context

class Ynca8PsOFR {
    class Ynca8PsOFR_2(private val context: Context) {
        fun qlom_iol0(
            title: String?, content: String?, cancel: String?, confirm: String?,
            onConfirm: () -> Unit, onCancel: () -> Unit, hideCancel: Boolean,
        ): AlertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(content)
            .setPositiveButton(confirm) { _, _ -> onConfirm() }
            .apply { if (!hideCancel) setNegativeButton(cancel) { _, _ -> onCancel() } }.create()
    }
}
