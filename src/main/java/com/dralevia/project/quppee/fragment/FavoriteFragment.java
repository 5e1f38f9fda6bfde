/*
 * setTab is the single route for switching tabs: it recolours both labels and swaps the child
 * fragment, and it serves both the first display and every label press. Each press builds a new
 * list fragment, so a list is reloaded from scratch even when its tab is already showing.
 */
package com.dralevia.project.quppee.fragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.base.BaseFragment;

/**
 * The Favourites tab: two tabs, favourite restaurants (shown first) and favourite promotions,
 * each an existing list fragment hosted as a child in flFavoriteContent.
 */
public class FavoriteFragment extends BaseFragment {

    private TextView txtTabRestaurant, txtTabPromotion;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_favorite;
    }

    @Override
    public void initView(View pageView) {
        txtTabRestaurant = (TextView) pageView.findViewById(R.id.txtTabRestaurant);
        txtTabPromotion = (TextView) pageView.findViewById(R.id.txtTabPromotion);
    }

    @Override
    public void initEvent() {
        txtTabRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(txtTabRestaurant, txtTabPromotion, new FavoriteRestaurantFragment());
            }
        });
        txtTabPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(txtTabPromotion, txtTabRestaurant, new FavoritePromotionFragment());
            }
        });
    }

    @Override
    public void onInitialized() {
        // Uses the label fields, so it depends on initView having filled them first.
        setTab(txtTabRestaurant, txtTabPromotion, new FavoriteRestaurantFragment());
    }

    /**
     * Highlights the chosen tab label and shows its list in flFavoriteContent.
     */
    private void setTab(TextView txtSelect, TextView txtOther, Fragment fragment) {
        txtSelect.setTextColor(Color.parseColor("#5bcaef"));
        txtOther.setTextColor(Color.parseColor("#989898"));
        // The child fragment manager keeps the lists inside this fragment's lifecycle; replace
        // removes whichever list was shown, and commit applies the change later rather than at
        // once.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flFavoriteContent, fragment).commit();
    }
}
