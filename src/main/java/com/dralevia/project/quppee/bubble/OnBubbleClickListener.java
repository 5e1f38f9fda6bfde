/*
 * Single-method callback handed a parent View and a Hyperlink.
 */
package com.dralevia.project.quppee.bubble;

import android.view.View;

public interface OnBubbleClickListener
{
    void onBubbleClick(View parent, Hyperlink linkSpan);
}
