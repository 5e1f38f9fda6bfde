/*
 * Adds nothing to RecyclerView; both constructors pass straight to the parent, and the
 * two-argument one is what lets layouts inflate it from XML.
 */
package com.dralevia.project.quppee.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView the layouts hold as ryc_home.
 */
public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
