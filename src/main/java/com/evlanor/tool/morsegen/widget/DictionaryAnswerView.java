package com.evlanor.tool.morsegen.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One answer slot of the word puzzle: shows a single letter in its slot's colour.
 */
public class DictionaryAnswerView extends AppCompatTextView {

    public DictionaryAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(30);
    }

    /**
     * With animate, the letter grows into place and listener, when given, hears the animation.
     */
    public void setMessage(CharSequence message, boolean animate, Animator.AnimatorListener listener) {
        setText(message);
        if (animate) {
            setScaleX(0.5f);
            setScaleY(0.5f);
            animate().scaleX(1f).scaleY(1f).setDuration(150).setListener(listener).start();
        }
    }

    public CharSequence getMessage() {
        return getText();
    }

    public void clear(boolean animate) {
        setMessage("", animate, null);
    }

    public void setMessageColor(int color) {
        setTextColor(color);
    }

    public void playAnimator(int animatorRes) {
        Animator animator = AnimatorInflater.loadAnimator(getContext(), animatorRes);
        animator.setTarget(this);
        animator.start();
    }
}
