/*
 * Builds a headline prefixed with the localized live label. The label is drawn in white on an
 * orange background, and the title keeps the view's own styling.
 */
package android.seattletimes.com.seattletimesmobile.util

import android.seattletimes.com.seattletimesmobile.StApplication
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat

import com.seattletimes.android.SeattleTimesMobileNews.R

fun buildLiveLabel(title: String): SpannableStringBuilder {
    val labelText = " " + StApplication.getContext().getString(R.string.live_label) + " "
    val text = labelText + " " + title
    val textColor = ResourcesCompat.getColor(StApplication.getContext().resources, R.color.white,  null)
    val bgColor = ResourcesCompat.getColor(StApplication.getContext().resources, R.color.orange,  null)

    val spanBuilder = SpannableStringBuilder(text)

    // Both spans cover only labelText, which carries a space on each side as padding. The extra
    // space before the title stays uncoloured. For example, a label "LIVE" becomes " LIVE " (6
    // characters), so the spans cover indexes 0 to 6.
    spanBuilder.setSpan(ForegroundColorSpan(textColor), 0, labelText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    spanBuilder.setSpan(BackgroundColorSpan(bgColor), 0, labelText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    return spanBuilder
}
