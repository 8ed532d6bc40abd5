/*
 * Shows a body text, a link line, or both, in one of two forms: a collapsed form cut to a set
 * number of lines and ending with a tappable suffix, and a full form ending with a closing suffix.
 * A caller supplies the texts, the line limit and the callbacks through init. setState then picks
 * one of four states from which strings are blank. initReadMoreText measures where line maxLines
 * ends, builds collapsedText and expandedText, and shows the collapsed one. Taps flip between the
 * two forms through toggleReadMore, which swaps the shown text and reports to the callbacks.
 */
package com.jalnovan.kscore.feed.view

import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.jalnovan.kscore.R
import com.jalnovan.kscore.helpers.Utils

import kotlin.math.abs

class ReadMoreClickableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Every method has an empty default, so a caller overrides only the events it needs;
         * byUser is false when initReadMoreText shows the collapsed text, true for the view's own
         * click, and otherwise whatever toggleReadMore received.
         */
        interface ReadMoreClickableTextViewCallbacks {
            fun onHyperlinkClick() {}
            fun onTextViewExpanded(byUser: Boolean) {}
            fun onTextViewCollapsed(byUser: Boolean) {}
        }
    }

    /**
     * Reset by init and flipped only by toggleReadMore; it decides which of the two built texts is
     * shown.
     */
    var isExpanded: Boolean = false
        private set
    private var callBacks: ReadMoreClickableTextViewCallbacks? = null
    /**
     * Both suffixes start with a space that the underline spans skip by starting one character
     * after the suffix begins.
     */
    private val lessText = " פחות"
    private val moreText = " עוד"
    private val moreTextFull = "..." + moreText
    /**
     * The four states record which of the two strings are non-blank; measurement and both text
     * builds branch on them.
     */
    private val STATE_NONE = 0
    private val STATE_ONLY_TEXT = 1
    private val STATE_ONLY_HYPERLINK = 2
    private val STATE_BOTH = 3
    private var originalText: String = ""
    private var hyperLinkText: String = ""
    private var maxLines: Int = Integer.MAX_VALUE
    private var state: Int = STATE_NONE
    /**
     * Both are rebuilt from scratch by every initReadMoreText pass.
     */
    private var collapsedText = SpannableString("")
    private var expandedText = SpannableStringBuilder("")

    // custom hyperlink text size
    private var hyperLinkTextSize: Float = 0.0f

    // custom hyperlink text color
    private var hyperLinkTextColor: Int = 0

    // custom read more text size
    private var readMoreTextSize: Float = 0.0f

    // custom read more text color
    private var readMoreTextColor: Int = 0

    init {
        // The styled attributes must be recycled after reading; 0 for any of the four values means
        // unset, and the spans then fall back to view defaults.
        context.obtainStyledAttributes(attrs, R.styleable.ReadMoreClickableTextView).apply {
            hyperLinkTextSize = getDimension(R.styleable.ReadMoreClickableTextView_hyperlinkTextSize, 0.0f)
            hyperLinkTextColor = getColor(R.styleable.ReadMoreClickableTextView_hyperlinkTextColor, 0)
            readMoreTextSize = getDimension(R.styleable.ReadMoreClickableTextView_readMoreTextSize, 0.0f)
            readMoreTextColor = getColor(R.styleable.ReadMoreClickableTextView_readMoreTextColor, 0)

            recycle()
        }

        // Tapping anywhere toggles, but only when a suffix was appended; a text that fits is left
        // alone.
        setOnClickListener {
            if (isExpandable())
                toggleReadMore(true)
        }
    }

    fun isExpandable(): Boolean {
        // The collapsed form ends with moreTextFull only when initReadMoreText appended it, so
        // this tells whether a cut happened.
        return collapsedText.endsWith(moreTextFull)
    }

    fun init(
        text: String,
        hyperLinkText: String,
        maxLines: Int,
        callBacks: ReadMoreClickableTextViewCallbacks
    ) {
        this.originalText = text
        this.hyperLinkText = hyperLinkText
        this.maxLines = maxLines
        this.callBacks = callBacks
        // A new text starts collapsed, as initReadMoreText shows it.
        isExpanded = false

        // setState must run before initReadMoreText, because measurement and both builds read
        // state.
        setState()
        initReadMoreText()
    }

    private fun initReadMoreText() {
        // This is the end offset of line maxLines, or -1 when the text wraps to fewer lines; an
        // exact fit returns the full length, which the range checks below treat as no cut.
        val truncatePosition = getLastCharacterIndexOnLine()

        collapsedText = when (state) {
            STATE_NONE -> SpannableString("")
            STATE_ONLY_HYPERLINK -> SpannableString(
                if (truncatePosition in 0 until hyperLinkText.length) hyperLinkText
                    .substring(
                        0,
                        abs(truncatePosition - moreTextFull.length)
                    )
                    .trim()
                    .removeLastCharacterIfDotOrComma() + moreTextFull
                else hyperLinkText
            ).apply {
                // The link span covers the whole collapsed string, suffix included, so a tap
                // anywhere on it reaches onHyperlinkClick.
                setSpan(createHyperlinkSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (endsWith(moreTextFull))
                    setSpan(createUnderlineSpan(), length - moreText.length + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            else -> SpannableString(
                // Text that fits is cut only in STATE_BOTH, which hides the link: there it is kept
                // whole before the suffix.
                if (truncatePosition in 0 until originalText.length || state == STATE_BOTH)
                    originalText
                        .substring(
                            0,
                            if (truncatePosition < 0) originalText.length else abs(truncatePosition - moreTextFull.length)
                        )
                        .trim()
                        .removeLastCharacterIfDotOrComma() + moreTextFull
                else
                    originalText
            ).apply {
                // Collapsed text in STATE_ONLY_TEXT and STATE_BOTH carries no link span, only the
                // suffix underline.
                if (endsWith(moreTextFull))
                    setSpan(createUnderlineSpan(), length - moreText.length + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // An expanded form is built only when a collapsed one exists; STATE_NONE or a blank
        // collapsed text leaves it empty.
        expandedText = if (state != STATE_NONE && !collapsedText.isBlank())
            when (state) {
                STATE_ONLY_HYPERLINK -> SpannableStringBuilder(hyperLinkText).apply {
                    setSpan(createHyperlinkSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append(lessText)
                    setSpan(createUnderlineSpan(), length - lessText.length + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                STATE_ONLY_TEXT -> SpannableStringBuilder(originalText).apply {
                    append(lessText)
                    setSpan(createUnderlineSpan(), length - lessText.length + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                else -> SpannableStringBuilder(originalText).apply {
                    append("\n$hyperLinkText\n")
                    // The start is computed after the newlines are appended, so the span runs from
                    // the link's first character over the trailing newline.
                    setSpan(createHyperlinkSpan(), length - hyperLinkText.length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append(lessText)
                    setSpan(
                        createUnderlineSpan(),
                        length - (lessText.length) + 1,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        else
            SpannableStringBuilder("")

        // The layout needs a measured width; retry once the view has been laid out
        if (collapsedText.isBlank() || width > 0)
            // A blank collapsed text needs no measurement and is shown at once; each posted pass
            // otherwise measures again and rebuilds both texts.
            setCollapsed(false)
        else
            post { initReadMoreText() }
    }

    private fun setCollapsed(byUser: Boolean) {
        this.text = collapsedText
        // Collapsed text does not scroll, so the parent-intercept listener and the fading edge
        // from setExpanded are removed; LinkMovementMethod stays so ClickableSpan still receives
        // taps.
        this.setOnTouchListener(null)
        this.isVerticalFadingEdgeEnabled = false
        this.movementMethod = LinkMovementMethod.getInstance()
        callBacks?.onTextViewCollapsed(byUser)
    }

    private fun setExpanded(byUser: Boolean) {
        this.text = expandedText
        // Each touch asks the parent not to intercept, so the view keeps the gesture and can
        // scroll its own text; returning false lets normal touch handling continue.
        this.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
        this.isVerticalFadingEdgeEnabled = true
        this.movementMethod = LinkMovementMethod.getInstance()

        callBacks?.onTextViewExpanded(byUser)
    }

    fun toggleReadMore(byUser: Boolean) {
        isExpanded = !isExpanded

        if (isExpanded)
            setExpanded(byUser)
        else
            setCollapsed(byUser)

        // Clears any scroll offset left by the expanded form, so the new text starts at the top.
        scrollTo(0, 0)
    }

    private fun createUnderlineSpan(): UnderlineSpan {
        return object : UnderlineSpan() {
            override fun updateDrawState(tp: TextPaint) {
                tp.isUnderlineText = true
                // Apply custom color, size
                tp.color = readMoreTextColor.takeIf { it != 0 } ?: context.getColor(R.color.white_60)
                tp.textSize = readMoreTextSize.takeIf { it > 0.0f } ?: textSize
            }
        }
    }

    private fun createHyperlinkSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                callBacks?.onHyperlinkClick()
            }

            override fun updateDrawState(tp: TextPaint) {
                tp.isUnderlineText = true
                // Apply custom color, size
                tp.color = hyperLinkTextColor.takeIf { it != 0 } ?: linkTextColors.defaultColor
                tp.textSize = hyperLinkTextSize.takeIf { it > 0.0f } ?: textSize
            }
        }
    }

    private fun getLastCharacterIndexOnLine(): Int {
        // In STATE_BOTH only originalText is measured, because the collapsed form never shows the
        // hyperlink. Before layout the width is 0, and the padding is not taken from it.
        val layout = if (state == STATE_ONLY_HYPERLINK)
            StaticLayout.Builder.obtain(
                hyperLinkText,
                0,
                hyperLinkText.length,
                paint,
                (width - paddingLeft - paddingRight).coerceAtLeast(0)
            ).build() else
            StaticLayout.Builder.obtain(
                originalText,
                0,
                originalText.length,
                paint,
                (width - paddingLeft - paddingRight).coerceAtLeast(0)
            ).build()

        val lineCount = layout.lineCount
        // maxLines counts from 1, so line maxLines - 1 is the last allowed line. maxLines of 0 or
        // below, or more than the layout's line count, gives -1 and no cut. Example: 5 lines with
        // maxLines 3 returns the end offset of line index 2.
        return if (maxLines in 1..lineCount) {
            val lineStart = layout.getLineStart(maxLines - 1)
            val lineEnd = layout.getLineEnd(maxLines - 1)
            // An empty last line, where start equals end, also gives -1.
            if (lineStart < lineEnd)
                lineEnd
            else
                -1
        } else
            -1
    }

    private fun String.removeLastCharacterIfDotOrComma(): String {
        // At most one character is dropped, so "a.," becomes "a.".
        return if (this.isNotEmpty() && (this.endsWith(".") || this.endsWith(",")))
            this.substring(0, this.length - 1)
        else
            this
    }

    private fun setState() {
        // Blank means empty or whitespace only; when both strings are blank, STATE_NONE shows an
        // empty text.
        state = if (originalText.isNotBlank() && hyperLinkText.isNotBlank())
            STATE_BOTH
        else if (originalText.isBlank() && hyperLinkText.isNotBlank())
            STATE_ONLY_HYPERLINK
        else
            if (originalText.isNotBlank() && hyperLinkText.isBlank())
                STATE_ONLY_TEXT
            else
                STATE_NONE
    }

    // custom hyperlink text size
    fun setHyperlinkTextSize(size: Float) {
        // Converts from sp to pixels with the view's display metrics; the spans read this field
        // when they draw, so the new size shows at the next redraw without rebuilding the texts.
        hyperLinkTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            size,
            getDisplayMetricsOrSystem()
        )
    }

    // custom hyperlink text color
    fun setHyperlinkTextColor(color: Any) {
        // The field changes only when Utils.getColorIntOrNull returns a value; otherwise the
        // previous color stays.
        Utils.getColorIntOrNull(color, context, null)?.let {
            hyperLinkTextColor = it
        }
    }

    // custom read more text size
    fun setReadMoreTextSize(size: Float) {
        readMoreTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            size,
            getDisplayMetricsOrSystem()
        )
    }

    // custom read more text color
    fun setReadMoreTextColor(color: Any) {
        // As with the hyperlink color, a null result leaves the current color in place; the span
        // reads it at its next draw.
        Utils.getColorIntOrNull(color, context, null)?.let {
            readMoreTextColor = it
        }
    }

    private fun getDisplayMetricsOrSystem(): DisplayMetrics {
        // Falls back to the system resources' metrics when the context gives none.
        return (getContext()?.resources ?: Resources.getSystem()).displayMetrics
    }
}
