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
import com.dralevia.project.quppee.models.Redeem;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Binds Redeem items into the shared restaurant row layout. The redeem name is the title and its
 * restaurant's name is the detail, followed by the restaurant's type and rating stars. cb is
 * stored but never invoked in this class.
 */
public class AdapterHomeRedeem extends RecyclerView.Adapter<AdapterHomeRedeem.ViewHolder> {
    private float sizeFont = 0;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private ArrayList<Redeem> mDataset;
    public Activity activity;
    private CallBackAdapter cb;
    public interface CallBackAdapter {
        public void onClick(Restaurant prd,int position);
    }

    /**
     * imageLoader is null in every new adapter, so each construction initializes the shared
     * ImageLoader singleton with this activity. The Handler is created on the calling thread, so
     * this must run on a thread with a Looper, normally the main thread.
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
    public AdapterHomeRedeem(Activity context, ArrayList<Redeem> myDataset,CallBackAdapter callback) {
        activity = context;
        mDataset = myDataset;
        cb = callback;
        initImageLoader();
    }
    public void add(int position, Redeem item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The item must be in the list: indexOf returns -1 otherwise, and remove(-1) throws.
     */
    public void remove(Redeem item) {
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
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterHomeRedeem.ViewHolder onCreateViewHolder(ViewGroup parent,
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
          final Redeem redeem = mDataset.get(position);
          // Every redeem must carry a restaurant; its fields are read below without a null check.
          final Restaurant prd = redeem.restaurant;
        String url = redeem.bannerurl;
        String title = GlobeUtils.getText(redeem.redeem_name_en, redeem.redeem_name_th);
        String desc = GlobeUtils.getText(prd.name_en, prd.name_th);

        String type = GlobeUtils.getText(prd.restaurant_type_en, prd.restaurant_type_th);
        // - replace the contents of the view with that element
        holder.txtName.setText(""+title);
        holder.txtDesc.setText(""+desc);
        // Stars fill from the first up to the rating. For example, a rating of 3 sets stars 1 to
        // 3, and stars 4 and 5 are reset to the unlit star.
        if (prd.rating>= 5) {
            holder.imgStar5.setImageResource(R.drawable.star_a);
        }else{
            holder.imgStar5.setImageResource(R.drawable.star);
        }
        if (prd.rating>= 4) {
            holder.imgStar4.setImageResource(R.drawable.star_a);
        }else{
            holder.imgStar4.setImageResource(R.drawable.star);
        }
        if (prd.rating>= 3) {
            holder.imgStar3.setImageResource(R.drawable.star_a);
        }else{
            holder.imgStar3.setImageResource(R.drawable.star);
        }
        if (prd.rating>= 2) {
            holder.imgStar2.setImageResource(R.drawable.star_a);
        }else{
            holder.imgStar2.setImageResource(R.drawable.star);
        }
        if (prd.rating>= 1) {
            holder.imgStar1.setImageResource(R.drawable.star_a);
        }else{
            holder.imgStar1.setImageResource(R.drawable.star);
        }

        // The base size is cached from the first bound row so the +5 px does not pile up on
        // recycled views. For example, 42 px becomes 47 px on every bind.
        if (sizeFont==0){
            sizeFont = holder.txtName.getTextSize();

        }
        holder.txtType.setText(type);

        holder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeFont+5);

        // A null or blank URL skips loading and clears the banner. Load errors are logged and
        // swallowed so binding continues.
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
