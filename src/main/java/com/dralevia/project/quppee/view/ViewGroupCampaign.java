/*
 * A vertical block showing a title and a horizontal list of Campaign items, built from the
 * view_group_restaurant layout. The constructors only inflate and wire the views. setValue then
 * supplies the host Activity, title, type, list and adapter callback, and builds the
 * AdapterHomeCampaign. Tapping an item opens DetailCampaignActivity for that campaign. The See All
 * link, hidden at start, switches a MainActivity host to a SearchFragment for the type, and
 * refresh re-notifies the adapter.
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
import com.dralevia.project.quppee.activity.DetailCampaignActivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.adapter.AdapterHomeCampaign;
import com.dralevia.project.quppee.base.BaseRecyclerView;
import com.dralevia.project.quppee.base.RecyclerItemClickListener;
import com.dralevia.project.quppee.fragment.SearchFragment;
import com.dralevia.project.quppee.models.Campaign;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ViewGroupCampaign extends LinearLayout {

    private TextView txtName, txtSeeAll;
    private BaseRecyclerView ryc_home;

    private AdapterHomeCampaign adapterHomeCampaign;
    private ArrayList<Campaign> campaignArrayList;
    private AdapterHomeCampaign.CallBackAdapter cb;
    /**
     * Used to start activities and to build the adapter; it is null until setValue runs.
     */
    private Activity activity;
    /**
     * Passed to SearchFragment as its "type" argument.
     */
    private String type;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public ViewGroupCampaign(Context context) {
        super(context);
        init();
    }

    public ViewGroupCampaign(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewGroupCampaign(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The adapter is created only here, so no items can be tapped before this call. Calling it
     * again replaces the adapter with one over the new list.
     */
    public void setValue(Activity activity, String title, String type, ArrayList<Campaign> campaignArrayList, AdapterHomeCampaign.CallBackAdapter cb) {
        this.campaignArrayList = campaignArrayList;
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
        // The See All link starts hidden, so its click handler runs only once the link is made
        // visible.
        txtSeeAll.setVisibility(GONE);
        ryc_home.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        ryc_home.setLayoutManager(mLayoutManager1);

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
                        // position is an adapter position, and it matches campaignArrayList
                        // because the adapter was built over that same list.
                        goToPageDetaiil(campaignArrayList.get(position));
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
        b.putString("type", type);
        searchFragment.setArguments(b);
        // With any other host Activity, the fragment is built but never shown.
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            ma.setIconFooter(2);
            ma.switchContent(searchFragment, "Search");
        }
    }

    private void goToPageDetaiil(Campaign campaign) {

        Intent page = new Intent(activity, DetailCampaignActivity.class);
        // The id is sent as a String extra, so id 42 becomes "42".
        page.putExtra("campaign_id", campaign.id + "");
        activity.startActivity(page);
    }

    public void refresh() {
        // Does nothing until setValue has created an adapter.
        if (adapterHomeCampaign != null) {
            adapterHomeCampaign.notifyDataSetChanged();
        }
    }

    private void setAdapter() {
        // With a null activity no adapter is made, and any earlier adapter stays on the list.
        if (activity != null) {
            adapterHomeCampaign = new AdapterHomeCampaign(activity, campaignArrayList, cb);
            ryc_home.setAdapter(adapterHomeCampaign);
        }
    }


}
