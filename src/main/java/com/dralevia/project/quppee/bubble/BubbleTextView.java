/*
 * Keeps a list of texts to mark and rebuilds the spans each time text is set, so the bubbles
 * follow whatever text is current. Each pattern is searched for after the end of the previous
 * match, so patterns must be added in the order they appear. selectIndex only changes the
 * background colour of the matching bubble, and setBubbleSelect forces a rebuild by setting the
 * same text again.
 */
package com.dralevia.project.quppee.bubble;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A TextView that shows each added text as a tappable bubble wherever it occurs in the text (in
 * the order added). A tap calls onBubbleClick with a Hyperlink whose index is the bubble's
 * position; setBubbleSelect marks one bubble as chosen.
 */
public class BubbleTextView extends TextView {
    private static final int COLOR_BUBBLE = 0xffe0e0e0;
    private static final int COLOR_SELECT = 0xff5bcaef;

    /**
     * Searched in list order; the list index becomes the Hyperlink's index and is what selectIndex
     * is compared with.
     */
    private ArrayList<String> patterns = new ArrayList<String>();
    /**
     * -1 matches no pattern index, so no bubble is drawn as selected.
     */
    private int selectIndex = -1;
    private OnBubbleClickListener listener;

    public BubbleTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void addBubbleText(String text) {
        patterns.add(text);
    }

    public void clearPatterns() {
        patterns.clear();
        selectIndex = -1;
    }

    public void setBubbleSelect(int index) {
        selectIndex = index;
        // Setting the plain text again runs setText below, which drops the old spans and colours
        // the newly selected bubble.
        setText(getText().toString());
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's constructor calls this before patterns exists.
        if (patterns == null || text == null) {
            super.setText(text, type);
            return;
        }
        String str = text.toString();
        SpannableString span = new SpannableString(str);
        int from = 0;
        for (int i = 0; i < patterns.size(); i++) {
            final Hyperlink link = new Hyperlink();
            link.textSpan = patterns.get(i);
            // Example: text "rice and soup" with patterns "rice" then "soup": rice is found at 0
            // to 4, the search resumes at 4, and soup is found at 9 to 13.
            link.start = str.indexOf(patterns.get(i), from);
            // The first pattern not found stops the loop, so it and every later pattern stay plain
            // even if they occur earlier in the text.
            if (link.start < 0) {
                break;
            }
            link.end = link.start + patterns.get(i).length();
            link.index = i;
            from = link.end;
            span.setSpan(new BackgroundColorSpan(i == selectIndex ? COLOR_SELECT : COLOR_BUBBLE),
                    link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onBubbleClick(BubbleTextView.this, link);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // SPANNABLE keeps the spans attached; the LinkMovementMethod set in the constructors is
        // what routes taps to the ClickableSpans.
        super.setText(span, BufferType.SPANNABLE);
    }
}
