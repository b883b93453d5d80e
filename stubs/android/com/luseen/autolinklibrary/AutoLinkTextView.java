// Stand-in for the AutoLinkTextView library (com.luseen.autolinklibrary), which no registry here serves:
// a TextView that makes hashtags, mentions and web addresses in its text tappable links.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends AppCompatTextView {

    public interface AutoLinkOnClickListener {
        void onAutoLinkTextClick(AutoLinkMode mode, String matchedText);
    }

    /** Hears every tap on the text: the link under the finger, or null outside every link. */
    public interface OnTextClickListener {
        void onTextClick(ClickableSpan span);
    }

    private static final Pattern HASHTAG = Pattern.compile("#[\\w/.]*\\w");
    private static final Pattern MENTION = Pattern.compile("@\\w+");

    private AutoLinkOnClickListener autoLinkOnClickListener;
    private final List<OnTextClickListener> textClickListeners = new ArrayList<>();
    private boolean disableClicks = false;
    private int linkColor = Color.BLUE;

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        autoLinkOnClickListener = listener;
    }

    public void addOnTextClickListener(OnTextClickListener listener) {
        textClickListeners.add(listener);
    }

    public void setDisableClicks(boolean disableClicks) {
        this.disableClicks = disableClicks;
    }

    /** The colour of every kind of link. */
    public void setAllColors(int color) {
        linkColor = color;
        setText(getText().toString());
    }

    /**
     * This stub links hashtags, mentions and web addresses in every text passed to setText. The
     * library links only the modes that were added with addAutoLinkMode, and it applies them
     * through its own setAutoLinkText call.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (linkColor != 0) { // 0 only while TextView's constructor sets the first text
            link(spannable, HASHTAG, AutoLinkMode.MODE_HASHTAG);
            link(spannable, MENTION, AutoLinkMode.MODE_MENTION);
            link(spannable, Patterns.WEB_URL, AutoLinkMode.MODE_URL);
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private void link(SpannableString text, Pattern pattern, AutoLinkMode mode) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (text.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length > 0) continue;
            String matched = matcher.group();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (autoLinkOnClickListener != null) autoLinkOnClickListener.onAutoLinkTextClick(mode, matched);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(linkColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || disableClicks) return super.onTouchEvent(event);
        int offset = getOffsetForPosition(event.getX(), event.getY());
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        ClickableSpan span = spans.length > 0 ? spans[0] : null;
        for (OnTextClickListener listener : textClickListeners) listener.onTextClick(span);
        if (span != null) span.onClick(this);
        return span != null || !textClickListeners.isEmpty() || super.onTouchEvent(event);
    }
}
