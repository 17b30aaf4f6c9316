/*
 * Chainable extensions for MaterialAlertDialogBuilder: each one calls the builder's matching
 * setter and returns the same builder, so calls can be strung together. The button helpers turn a
 * nullable lambda with a DialogInterface receiver into the platform click listener, and the button
 * index is dropped along the way. showDialog runs a setup block on the builder and then shows it.
 */
package app.common

import android.content.DialogInterface

import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun MaterialAlertDialogBuilder.withMessage(sequence: CharSequence?): MaterialAlertDialogBuilder {
    this.setMessage(sequence)
    return this
}

fun MaterialAlertDialogBuilder.withNegativeButton(
    textId: Int,
    listener: (DialogInterface.() -> Unit)?
): MaterialAlertDialogBuilder {
    // The index i goes to the helper but is never used; with a null listener a click triggers
    // nothing beyond the dialog's default handling.
    this.setNegativeButton(textId) { di, i ->
        notifyNegativeClick(listener, di, i)
    }
    return this
}

private fun notifyNegativeClick(
    listener: (DialogInterface.() -> Unit)?,
    di: DialogInterface,
    i: Int
) {
    listener?.invoke(di)
}

fun MaterialAlertDialogBuilder.withNeutralButton(
    textId: Int,
    listener: (DialogInterface.() -> Unit)?
): MaterialAlertDialogBuilder {
    this.setNeutralButton(textId) { di, i
        ->
        notifyNeutralClick(listener, di, i)
    }
    return this
}

private fun notifyNeutralClick(
    listener: (DialogInterface.() -> Unit)?,
    di: DialogInterface,
    i: Int
) {
    listener?.invoke(di)
}

fun MaterialAlertDialogBuilder.withPositiveButton(
    textId: Int,
    listener: (DialogInterface.() -> Unit)?
): MaterialAlertDialogBuilder {
    this.setPositiveButton(textId) { di, i
        ->
        notifyPositiveClick(listener, di, i)
    }
    return this
}

private fun notifyPositiveClick(
    listener: (DialogInterface.() -> Unit)?,
    di: DialogInterface,
    i: Int
) {
    listener?.invoke(di)
}

fun MaterialAlertDialogBuilder.showDialog(
    setupFunc: MaterialAlertDialogBuilder.() -> Unit
): MaterialAlertDialogBuilder {
    // Setup runs before show(), so every builder call made in the block affects the dialog that
    // appears; the builder is returned, not the created dialog.
    setupFunc.invoke(this)
    this.show()
    return this
}

fun MaterialAlertDialogBuilder.withTitle(sequence: CharSequence?): MaterialAlertDialogBuilder {
    this.setTitle(sequence)
    return this
}
