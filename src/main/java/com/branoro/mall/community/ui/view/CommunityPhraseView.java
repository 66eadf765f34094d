/*
 * Shows the name of one Keyword in a single text view and keeps the Keyword so callers can read it
 * back through getPhrase. A null Keyword clears the text.
 */
package com.branoro.mall.community.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.community.model.Keyword;

public class CommunityPhraseView extends FrameLayout {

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

    private Keyword phrase;
    private TextView sentenceText;

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_community_phrase, this);
        sentenceText = (TextView) findViewById(R.id.viewSentence);
    }

    /**
     * Sets the text to the main app color when checked and the black color otherwise; the checked
     * value itself is not stored.
     */
    private void setChecked(boolean checked) {
        if (checked) {
            sentenceText.setTextColor(getResources().getColor(R.color.appMainColor));
        } else {
            sentenceText.setTextColor(getResources().getColor(R.color.appBlackColor));
        }
    }

    public Keyword getPhrase() {
        return phrase;
    }

    public void setPhrase(Keyword phrase) {
        this.phrase = phrase;

        String sentence;
        // A null phrase shows an empty string rather than leaving the previous phrase's text on
        // screen.
        if (phrase == null) {
            sentence = "";
        } else {
            sentence = phrase.name;
        }

        sentenceText.setText(sentence);
    }

}
