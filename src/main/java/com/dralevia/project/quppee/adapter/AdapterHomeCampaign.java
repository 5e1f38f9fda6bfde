package com.dralevia.project.quppee.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.models.Campaign;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Binds Campaign items into the shared restaurant row layout. Each row shows the banner, the
 * campaign name as title and its detail text; the type label and star row stay hidden. cb is
 * stored but never invoked in this class.
 */
public class AdapterHomeCampaign extends RecyclerView.Adapter<AdapterHomeCampaign.ViewHolder> {
    private float sizeFont = 0;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private ArrayList<Campaign> mDataset;
    public Activity activity;
    private CallBackAdapter cb;
    public interface CallBackAdapter {
        public void onClick(Restaurant prd,int position);
    }

    /**
     * imageLoader is null in every new adapter, so each construction initializes the shared
     * ImageLoader singleton with this activity. The Handler is created on the calling thread, so
     * this must run on a thread with a Looper, normally the main thread. ImageScaleType.NONE keeps
     * decoded banners at full size.
     */
    private void initImageLoader() {
        if (imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).handler(new Handler())
                .imageScaleType(ImageScaleType.NONE)
                .build();

    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public AdapterHomeCampaign(Activity context, ArrayList<Campaign> myDataset,CallBackAdapter callback) {
        activity = context;
        mDataset = myDataset;
        cb = callback;
        initImageLoader();
    }
    public void add(int position, Campaign item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(Campaign item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgBanner,imgStar1,imgStar2,imgStar3,imgStar4,imgStar5;
        public TextView txtName,txtDesc,txtType;
        public LinearLayout lnStar;


        public ViewHolder(View v) {
            super(v);
            lnStar = (LinearLayout)v.findViewById(R.id.lnStar);
            imgBanner = (ImageView) v.findViewById(R.id.imgBanner);
            imgStar1 = (ImageView) v.findViewById(R.id.imgStar1);
            imgStar2 = (ImageView) v.findViewById(R.id.imgStar2);
            imgStar3 = (ImageView) v.findViewById(R.id.imgStar3);
            imgStar4 = (ImageView) v.findViewById(R.id.imgStar4);
            imgStar5 = (ImageView) v.findViewById(R.id.imgStar5);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtDesc = (TextView) v.findViewById(R.id.txtDesc);
            txtType = (TextView) v.findViewById(R.id.txtType);
            // Hidden once when the holder is created, and binding never shows them again, so every
            // reused holder keeps them hidden.
            txtType.setVisibility(View.GONE);
            lnStar.setVisibility(View.GONE);
        }
    }




    // Create new views (invoked by the layout manager)
    @Override
    public AdapterHomeCampaign.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_home_restaurant, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        final Campaign prd = mDataset.get(position);
        String url = prd.bannerurl;
        String title = GlobeUtils.getText(prd.campaign_name_en, prd.campaign_name_th);
        String desc = GlobeUtils.getText(prd.detail_en, prd.detail_th);

        // - replace the contents of the view with that element
        holder.txtName.setText(""+title);
        // Concatenating with an empty string shows a null title or detail as the text "null"
        // rather than failing.
        holder.txtDesc.setText(""+desc);

        // The base size is read from the first bound row and then cached. That way the +5 px is
        // always added to the layout size and does not pile up on recycled views. For example, a
        // 42 px layout size shows names at 47 px on every bind.
        if (sizeFont==0){
            sizeFont = holder.txtName.getTextSize();

        }
        holder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeFont+5);

        // A null or blank URL skips loading and clears the banner. Load errors are logged and
        // swallowed, so one bad URL does not interrupt binding.
        if(url!=null&&url.trim().length()>0){
            try {
                imageLoader.displayImage(url, holder.imgBanner, options);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            imageLoader.cancelDisplayTask(holder.imgBanner);
            holder.imgBanner.setImageDrawable(null);
        }

    }

    private void goToPageRestaurantDetaiil(Restaurant restaurant) {
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}
