/*
 * A centred, padded answer tile for a word quiz. setText(Option) shows the option's text, and
 * markCorrect swaps in the correct-answer background. Nothing here switches that background back,
 * so a reused view keeps the correct look.
 */
package com.syridex.wordcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.syridex.base.util.DimenUtil;
import com.syridex.wordcard.R;
import com.syridex.wordcard.bean.WordList;

/**
 * One answer of a word quiz: shows the option's text and turns green once marked correct.
 */
public class OptionView extends TextView {

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = DimenUtil.dpToPx(12);
        setPadding(padding, padding, padding, padding);
        setTextColor(0xff333333);
        setBackgroundResource(R.drawable.wordcard_option_bg);
    }

    public void setText(WordList.Option option) {
        setText(option.text);
    }

    public void markCorrect() {
        setBackgroundResource(R.drawable.wordcard_option_correct);
    }
}
