/*
 * Turns article fields into comma-joined strings for analytics dimensions, substituting
 * "(not-set)" whenever the joined text is empty.
 */
package android.seattletimes.com.seattletimesmobile.analytics

import android.seattletimes.com.seattletimesmobile.models.Article
import java.io.IOException

object AnalyticsFormatter {
  @Throws(IOException::class)
  fun formatSections(article: Article): String {
    val sections: MutableList<String> = ArrayList()
    for (section in article.sectionList) {
      if (section == article.parentSectionSlug || section == article.sectionSlug) {
        continue
      }
      sections.add(section)
    }
    return orNotSet(sections.joinToString(","))
  }

  @Throws(IOException::class)
  fun formatAuthors(article: Article): String {
    val names: MutableList<String> = ArrayList()
    for (author in article.authors) {
      names.add(author.name)
    }
    return orNotSet(names.joinToString(","))
  }

  fun orNotSet(input: String): String {
    if (input.isEmpty()) {
      return "(not-set)"
    }
    return input
  }
}
