/*
 * Fits a TextView's text into a set number of lines with a trailing clickable suffix, or shows it
 * whole. setResizableText waits until the view has a width and measures the text with
 * StaticLayout, using the view's own paint, padding and spacing. It then searches one character at
 * a time for the longest prefix that still fits together with the suffix.
 * addClickablePartTextResizable turns the chosen text into a Spannable, appends the suffix and
 * attaches a NoUnderlineClickSpan. That span's click either opens the full text in a dialog or
 * runs the fitting again in truncating mode. The caller's highlight callback is applied last, to
 * the final Spannable.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH

import android.content.Context
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogDescription

import kotlin.math.roundToInt

fun TextView.setResizableText(
    fullText: String, maxLines: Int, viewMore: Boolean,
    applyExtraHighlights: ((Spannable) -> Spannable)? = null
) {
    val EXPAND_TEXT = "... \u05e7\u05e8\u05d0 \u05e2\u05d5\u05d3"
    val width = this.width
    if (width <= 0) {
        // initialize with zero–size, post to run layout again after views get measured
        this.post { setResizableText(fullText, maxLines, viewMore, applyExtraHighlights) }
        return

    }
    // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan added later.
    this.movementMethod = LinkMovementMethod.getInstance()
    val paddingLeft: Int = this.paddingLeft
    val paddingRight: Int = this.paddingRight
    val textPaint: TextPaint = this.paint
    // Every layout below is measured at this content width, so it wraps the same way the view
    // does.
    val textWidth = width - paddingLeft - paddingRight

    val layout = StaticLayout(
        fullText, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL,
        this.lineSpacingMultiplier, this.lineSpacingExtra, this.includeFontPadding
    )

    // Text of three lines or fewer, or empty text, is shown whole with no suffix. Newlines become
    // <br/> because fromHtml would otherwise fold them into spaces.
    if (layout.lineCount <= 3 || fullText.isEmpty()) {
        val viewMoreText = HtmlCompat.fromHtml(
            fullText.replace("\n", "<br/>"),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        this.text = addClickablePartTextResizable(
            fullText,
            maxLines,
            viewMoreText, null, viewMore, applyExtraHighlights
        )
        return
    }
    // First guess at the cut is the end of the last allowed line minus the suffix length. For
    // example, a line ending at 120 with an 11-character suffix gives 109.
    var lineEndIndex = layout.getLineEnd(maxLines - 1)
    lineEndIndex -= EXPAND_TEXT.length
    // With viewMore false the whole text is kept and the suffix follows it; tapping the suffix
    // calls this function again with viewMore true.
    if (!viewMore) {
        val viewMoreText = HtmlCompat.fromHtml(
            fullText.replace("\n", "<br/>"),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        this.text = addClickablePartTextResizable(
            fullText,
            maxLines,
            viewMoreText, EXPAND_TEXT, viewMore, applyExtraHighlights
        )
        return
    }
    val subText = fullText.substring(
        startIndex = layout.getLineStart(maxLines - 1), endIndex = layout.getLineEnd(
            maxLines - 1
        )
    )
    var spacedText = fullText
    // A newline in the last allowed line would end that line early, so each newline there is
    // swapped for a run of no-break spaces about one line long. The cut then moves by the length
    // that one such swap adds.
    if (subText.contains("\n")) {
        // Estimates how many characters fill a full line. Example: a first line of 40 chars using
        // 300 of 600 px gives 80. An empty first line gives no estimate, and no spaces.
        val ratio =
            (layout.getLineEnd(0) / (layout.getLineWidth(0) / layout.ellipsizedWidth))
        val spacesCount: Int = if (ratio.isFinite()) ratio.roundToInt() else 0
        val spaces = "\u00A0".repeat(spacesCount)
        val addedLength = spaces.length - 1
        lineEndIndex += addedLength
        val strStart = fullText.take(layout.getLineStart(maxLines - 1))
        val strSub = fullText.substring(
            startIndex = layout.getLineStart(maxLines - 1),
            endIndex = layout.getLineEnd(maxLines - 1)
        ).replace("\n", spaces)
        val strEnd = fullText.substring(
            startIndex = layout.getLineEnd(maxLines - 1)
        )

        spacedText = strStart + strSub + strEnd
    }
    var newText = spacedText.take(lineEndIndex) + EXPAND_TEXT
    val newLayout = StaticLayout(
        newText, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL,
        this.lineSpacingMultiplier, this.lineSpacingExtra, this.includeFontPadding
    )

    // If the last allowed line of the guess reaches the end of the text, the guess fits and the
    // search grows it; otherwise the search shrinks it. Growing starts one back so that the first
    // loop pass tests the guess again.
    var lastLine = newLayout.getLineEnd(maxLines - 1)
    var step = 1
    if (lastLine >= newText.length) {
        lineEndIndex -= 1
    } else {
        step = -1
    }

    // Moves the cut by one character per pass, measuring again each time, until fitting flips.
    do {
        lineEndIndex += step
        newText = spacedText.take(lineEndIndex) + EXPAND_TEXT
        val finalLayout = StaticLayout(
            newText, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL,
            this.lineSpacingMultiplier, this.lineSpacingExtra, this.includeFontPadding
        )
        lastLine = finalLayout.getLineEnd(maxLines - 1)
    } while ((step < 0 && lastLine < newText.length) || (step > 0 && lastLine >= newText.length))

    // Growing ends one past the last fit, while shrinking ends on the first fit. For example, with
    // a fit at 109, growing tests 109, 110 and 111; 111 overflows, so 110 characters are kept. The
    // suffix is appended later, not here.
    if (step > 0) {
        newText = spacedText.take(lineEndIndex - 1)
    } else {
        newText = spacedText.take(lineEndIndex)
    }
    val htmlText =
        HtmlCompat.fromHtml(newText.replace("\n", "<br/>"),
            HtmlCompat.FROM_HTML_MODE_COMPACT)
    this.text = addClickablePartTextResizable(
        fullText,
        maxLines,
        htmlText, EXPAND_TEXT, viewMore, applyExtraHighlights
    )
}

/**
 * Copies the shown text into a builder; with a non-null option it appends that option and makes it
 * clickable. When viewMore is true, the click needs the view's context to be MainActivity.
 */
private fun TextView.addClickablePartTextResizable(
    fullText: String,
    maxLines: Int,
    strSpanned: Spanned,
    option: String?,
    viewMore: Boolean,
    applyExtraHighlights: ((Spannable) -> Spannable)? = null
): Spannable {
    val spannableStr = SpannableStringBuilder(strSpanned)
    if (option != null) {
        spannableStr.append(option)
        // In the dialog case the span starts four characters in, past the leading "... ", so only
        // the label is clickable.
        val clickStartOffset = if (viewMore) 4 else 0
        val clickableSpan: ClickableSpan = object : NoUnderlineClickSpan(context) {
            override fun onClick(widget: View) {
                if (viewMore) {
                    val fragmentManager = (context as MainActivity).supportFragmentManager
                    DialogDescription(fullText).show(fragmentManager, "dialog_tag")
                    return
                }
                setResizableText(fullText, maxLines, true, applyExtraHighlights)
            }
        }

        // The span runs from the first occurrence of option in the builder, plus the offset, to
        // the end of that occurrence.
        spannableStr.setSpan(
            clickableSpan,
            spannableStr.indexOf(option) + clickStartOffset,
            spannableStr.indexOf(option) + option.length,
            0
        )
    }

    // When the callback is given, it decides which Spannable is returned.
    return applyExtraHighlights?.invoke(spannableStr) ?: spannableStr
}

/**
 * A clickable span drawn as plain white text, without the link underline.
 */
abstract class NoUnderlineClickSpan(private val context: Context) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = context.getColor(R.color.white)
        ds.isUnderlineText = false
    }
}
