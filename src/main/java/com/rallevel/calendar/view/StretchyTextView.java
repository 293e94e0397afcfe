/*
 * A vertical LinearLayout holding one TextView that it creates itself. A click anywhere on the
 * layout flips expanded and switches the text between at most FOLDED_LINES lines and no line
 * limit. The setters only pass text, size and colour on to that inner view.
 */
package com.rallevel.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text shown folded to a few lines; a tap unfolds it in full and a second tap folds it again.
 */
public class StretchyTextView extends LinearLayout implements View.OnClickListener {
    private static final int FOLDED_LINES = 4;
    private final TextView contentText;
    /**
     * Starts false, which matches the folded limit set in the constructor.
     */
    private boolean expanded;

    public StretchyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setMaxLines(FOLDED_LINES);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setContentTextSize(int sp) {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setContentTextColor(int color) {
        contentText.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE serves as no limit, so the full text shows however long it is.
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
    }
}
