package app.common

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import java.util.regex.Pattern

object SpanUtils {
    /**
     * Replaces each match of the regex pattern with the replacement, keeping the spans of the
     * text. Each copy of the replacement gets its own spans, since a span object can stand in one
     * place only.
     */
    fun replace(text: CharSequence, pattern: String, replacement: CharSequence): CharSequence {
        val builder = SpannableStringBuilder(text)
        val matcher = Pattern.compile(pattern).matcher(text)
        val matches = generateSequence { if (matcher.find()) matcher.start() to matcher.end() else null }.toList()
        // From the end, so the earlier match positions stay valid.
        for ((start, end) in matches.asReversed()) {
            builder.replace(start, end, replacement.toString())
            if (replacement is Spanned) {
                for (span in replacement.getSpans(0, replacement.length, CharacterStyle::class.java)) {
                    builder.setSpan(CharacterStyle.wrap(span), start + replacement.getSpanStart(span),
                        start + replacement.getSpanEnd(span), replacement.getSpanFlags(span))
                }
            }
        }
        return builder
    }
}
