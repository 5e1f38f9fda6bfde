/*
 * A vertical block showing a title and a horizontal list of Restaurant items, built from the
 * view_group_restaurant layout. The constructors only inflate and wire the views. setValue then
 * supplies the host Activity, title, type, list and adapter callback, and builds the
 * AdapterHomeRestaurant. Tapping an item opens DetailRestaurantActivity for that restaurant. The
 * visible See All link either opens NearByActivity or switches a MainActivity host to a
 * SearchFragment, depending on the type passed to setValue.
 */
package com.dralevia.project.quppee.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.NearByActivity;
import com.dralevia.project.quppee.adapter.AdapterHomeRestaurant;
import com.dralevia.project.quppee.base.BaseRecyclerView;
import com.dralevia.project.quppee.base.RecyclerItemClickListener;
import com.dralevia.project.quppee.fragment.SearchFragment;
import com.dralevia.project.quppee.models.Restaurant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ViewGroupRestaurant extends LinearLayout {

    private TextView txtName, txtSeeAll;
    private BaseRecyclerView ryc_home;

    private AdapterHomeRestaurant adapterHomeRestaurant;
    private ArrayList<Restaurant> restaurantArrayList;
    private AdapterHomeRestaurant.CallBackAdapter cb;
    /**
     * Used to start activities and to build the adapter; it is null until setValue runs.
     */
    private Activity activity;
    /**
     * Decides what See All does: "nearby" opens NearByActivity, and any other value becomes the
     * SearchFragment "type" argument. gotoSearchPage calls equals on it, so setValue must have set
     * it before See All is tapped.
     */
    private String type;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public ViewGroupRestaurant(Context context) {
        super(context);
        init();
    }

    public ViewGroupRestaurant(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewGroupRestaurant(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The adapter is created only here, so no items can be tapped before this call. Calling it
     * again replaces the adapter with one over the new list.
     */
    public void setValue(Activity activity, String title, String type, ArrayList<Restaurant> restaurantArrayList, AdapterHomeRestaurant.CallBackAdapter cb) {
        this.restaurantArrayList = restaurantArrayList;
        this.cb = cb;
        this.activity = activity;
        this.type = type;
        // Concatenating with "" shows a null title as the text "null" instead of passing null on.
        txtName.setText("" + title);
        setAdapter();
    }

    private void initImageLoader() {

        // imageLoader is always null at this point because init runs from the constructors. So
        // each new view gets the ImageLoader singleton and calls init on it with a default
        // configuration.
        if (imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .handler(new Handler())
                .imageScaleType(ImageScaleType.NONE)
                .build();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.view_group_restaurant, this);
        initImageLoader();
        txtSeeAll = (TextView) findViewById(R.id.txtSeeAll);
        txtName = (TextView) findViewById(R.id.txtName);
        ryc_home = (BaseRecyclerView) findViewById(R.id.ryc_home);
        ryc_home.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        ryc_home.setLayoutManager(mLayoutManager1);

        // Unlike the campaign block, this See All link is left visible, so its handler can run as
        // soon as the view is shown.
        txtSeeAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearchPage();
            }
        });
        ryc_home.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), ryc_home, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position is an adapter position, and it matches restaurantArrayList
                        // because the adapter was built over that same list.
                        goToPageDetaiil(restaurantArrayList.get(position));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );


    }

    private void gotoSearchPage() {
        SearchFragment searchFragment = new SearchFragment();
        Bundle b = new Bundle();
        // For "nearby", both extras are strings: radius "100" and type "restaurant". Any other
        // type, including "restaurant" itself, goes to the SearchFragment branch.
        if (type.equals("nearby")) {
            Intent nearby = new Intent(activity, NearByActivity.class);
            nearby.putExtra("radius", "100");
            nearby.putExtra("type", "restaurant");
            activity.startActivity(nearby);
        } else {
            b.putString("type", type);
            searchFragment.setArguments(b);
            // With any other host Activity, the fragment is built but never shown.
            if (activity instanceof MainActivity) {
                MainActivity ma = (MainActivity) activity;
                ma.setIconFooter(2);
                ma.switchContent(searchFragment, "Search");
            }
        }
    }

    private void goToPageDetaiil(Restaurant restaurant) {

        Intent page = new Intent(activity, DetailRestaurantActivity.class);
        // The id is sent as a String extra, so id 7 becomes "7".
        page.putExtra("restaurant_id", restaurant.id + "");
        activity.startActivity(page);
    }

    public void refresh() {
        // Does nothing until setValue has created an adapter.
        if (adapterHomeRestaurant != null) {
            adapterHomeRestaurant.notifyDataSetChanged();
        }
    }

    private void setAdapter() {
        // With a null activity no adapter is made, and any earlier adapter stays on the list.
        if (activity != null) {
            adapterHomeRestaurant = new AdapterHomeRestaurant(activity, restaurantArrayList, cb);
            ryc_home.setAdapter(adapterHomeRestaurant);
        }
    }


}
