/*
 * Shows one phrase as a line of text and keeps the Phrase so that callers can read it back with
 * getPhrase.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.community.model.Phrase;
import com.branoro.mall.R;

public class CommunityPhraseView extends FrameLayout {

    private Phrase phrase;

    private TextView sentenceText;

    public CommunityPhraseView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CommunityPhraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CommunityPhraseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View.inflate(context, R.layout.layout_community_phrase, this);
        sentenceText = (TextView) findViewById(R.id.viewSentence);
    }

    /**
     * The checked state uses the app's main colour, and the unchecked state uses black.
     */
    private void setChecked(boolean checked) {
        if (checked) {
            sentenceText.setTextColor(getResources().getColor(R.color.appMainColor));
        } else {
            sentenceText.setTextColor(getResources().getColor(R.color.appBlackColor));
        }
    }

    public Phrase getPhrase() {
        return phrase;
    }

    /**
     * A null phrase is stored and shown as empty text rather than failing.
     */
    public void setPhrase(Phrase phrase) {
        this.phrase = phrase;
        String sentence = phrase == null ? "" : phrase.text;
        sentenceText.setText(sentence);
    }
}
