/*
 * Drives a message panel that already exists in the activity's layout: a container, title,
 * caption, button and Lottie animation view, all looked up by id. The constructor finds the views
 * and hides the panel. Callers then chain setters, which return the same instance, and finish with
 * show(). setTitle clears the caption and hides the button, so setText and setButton must come
 * after it. getInstance shares one instance and rebuilds it whenever a different activity asks.
 */
package com.calvirix.rfid.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.calvirix.rfid.R;

public class MessageBox {

    /**
     * The shared instance keeps the activity it was built for until getInstance is called with
     * another one.
     */
    protected static MessageBox mBoxCurrent;
    protected Activity mActivity;
    protected RelativeLayout mContainer;
    protected TextView mTitleView, mCaptionView;
    protected Button mButtonView;
    protected LottieAnimationView mAnimationView;

    /**
     * The activity's content view must already hold the messageBox ids, or init throws a
     * NullPointerException when it calls setText on a null view.
     */
    public MessageBox(Activity activity) {
        mActivity = activity;
        init();
        hide();
    }

    public MessageBox setTitle(String title) {
        mTitleView.setText(title);
        mCaptionView.setText("");
        mButtonView.setVisibility(View.GONE);
        return this;
    }

    public MessageBox setTitle(int titleId) {
        mTitleView.setText(titleId);
        mCaptionView.setText("");
        mButtonView.setVisibility(View.GONE);
        return this;
    }

    public MessageBox setText(String text) {
        mCaptionView.setText(text);
        return this;
    }

    public MessageBox setText(int captionId) {
        mCaptionView.setText(captionId);
        return this;
    }

    /**
     * Showing the button keeps the click listener from init, which hides the panel, unless
     * setOnClick replaced it.
     */
    public MessageBox setButton(String text) {
        mButtonView.setText(text);
        mButtonView.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        mContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mContainer.setVisibility(View.GONE);
    }

    /**
     * INFINITE loops until another animation is set, while the other setters use a repeat count of
     * 1, which plays the animation twice in total.
     */
    public MessageBox setScaningImage() {
        mAnimationView.setAnimation(R.raw.wifi_wiper);
        mAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        mAnimationView.playAnimation();
        return this;
    }

    public MessageBox setDoneImage() {
        mAnimationView.setAnimation(R.raw.tick_reveal);
        mAnimationView.setRepeatCount(1);
        mAnimationView.playAnimation();
        return this;
    }

    public MessageBox setWarningImage() {
        mAnimationView.setAnimation(R.raw.warning);
        mAnimationView.setRepeatCount(1);
        mAnimationView.playAnimation();
        return this;
    }

    public MessageBox setLoadingImage() {
        mAnimationView.setAnimation(R.raw.material_wave_loading);
        mAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        mAnimationView.playAnimation();
        return this;
    }

    /**
     * The new listener replaces the default hide action, so the panel no longer closes on a click
     * unless this listener calls hide().
     */
    public MessageBox setOnClick(View.OnClickListener onClickListener) {
        mButtonView.setOnClickListener(onClickListener);
        return this;
    }

    protected void init() {
        mContainer = mActivity.findViewById(R.id.messageBoxContainer);
        mTitleView = mActivity.findViewById(R.id.messageBoxTitle);
        mTitleView.setText("");
        mCaptionView = mActivity.findViewById(R.id.messageBoxCaption);
        mCaptionView.setText("");
        mButtonView = mActivity.findViewById(R.id.messageBoxButton);
        mButtonView.setVisibility(View.GONE);
        mButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mAnimationView = mActivity.findViewById(R.id.animationView);
    }


    public Activity getActivity() {
        return mActivity;
    }


    /**
     * Activities are compared by identity, so a recreated activity, such as one rebuilt after
     * rotation, gets a new box bound to its own views.
     */
    public static MessageBox getInstance(Activity activity) {
        if (mBoxCurrent == null) {
            mBoxCurrent = new MessageBox(activity);
        } else if (mBoxCurrent.getActivity() != activity) {
            mBoxCurrent = new MessageBox(activity);
        }
        return mBoxCurrent;
    }
}
