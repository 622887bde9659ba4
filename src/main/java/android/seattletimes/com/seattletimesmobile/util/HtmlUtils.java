/*
 * Parses HTML into a Spanned, using legacy-mode fromHtml on Android N and later and the
 * one-argument overload on older versions.
 */
package android.seattletimes.com.seattletimesmobile.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
