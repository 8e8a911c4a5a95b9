/*
 * A frame view that inflates the navigation_bar layout into itself. It holds a back button on the
 * left, a title in the middle and a row of views on the right. The host screen shows or hides the
 * back button and sets its listener. Views added on the right pile up until clearRightViews
 * removes them.
 */
package com.bratania.dinnertable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.dinnertable.R;

/**
 * 导航栏：左侧返回按钮，居中标题，右侧按钮
 */
public class NavigationBar extends FrameLayout {
    private final View navRoot;
    private final View backButton;
    private final TextView titleTextView;
    private final LinearLayout rightLinearLayout;

    /**
     * This two-argument constructor is the one used when the bar is declared in XML, as in
     * BaseActivity's base layout.
     */
    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.navigation_bar, this, true);
        navRoot = findViewById(R.id.navRoot);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        rightLinearLayout = (LinearLayout) findViewById(R.id.rightLinearLayout);
        LinearLayout left = (LinearLayout) findViewById(R.id.leftLinearLayout);
        // attachToRoot false makes inflate return the button itself, with layout params from left,
        // so it can be kept and then added.
        backButton = inflater.inflate(R.layout.navigation_bar_back_button, left, false);
        left.addView(backButton);
    }

    /** 红色背景 */
    public void setRedMode() {
        navRoot.setBackgroundResource(R.color.red);
    }

    /** 透明背景，浮在内容之上 */
    public void setTransparentMode() {
        navRoot.setBackgroundResource(R.color.transparent);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setBackButtonOnClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void clearRightViews() {
        rightLinearLayout.removeAllViews();
    }

    /**
     * The four-argument TextView constructor applies navRightTextStyle, then the text color is
     * overridden. The view is returned so callers can set a click listener.
     */
    public TextView addRightTextButton(String text, int color) {
        TextView textView = new TextView(getContext(), null, 0, R.style.navRightTextStyle);
        textView.setText(text);
        textView.setTextColor(color);
        addRightView(textView);
        return textView;
    }

    public TextView addTextViewToRight(int stringRes) {
        return addRightTextButton(getContext().getString(stringRes), getResources().getColor(R.color.white));
    }

    public void addRightView(View view) {
        rightLinearLayout.addView(view);
    }
}
