/*
 * Colours the Snackbar's root view background and returns the same Snackbar so calls can be
 * chained.
 */
package android.seattletimes.com.seattletimesmobile.util

import androidx.annotation.ColorInt
import com.google.android.material.snackbar.Snackbar

fun Snackbar.setBackgroundColor(@ColorInt color: Int): Snackbar
{
    this.view.setBackgroundColor(color)
    return this
}
