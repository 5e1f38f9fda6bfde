/*
 * Fragment that only supplies its layout resource to BaseFragment. Its view, event and
 * initialization hooks are all empty, so it adds no behaviour of its own.
 */
package com.dralevia.project.quppee.fragment;

import android.view.View;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.base.BaseFragment;

public class BlankFragment extends BaseFragment{
    @Override
    public int getLayoutResID() {
        return R.layout.fragment_blank;
    }

    @Override
    public void initView(View pageView) {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onInitialized() {

    }
}
