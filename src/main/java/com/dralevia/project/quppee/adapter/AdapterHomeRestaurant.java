/*
 * Binds a list of Restaurant records into RecyclerView rows from the adapter_home_restaurant
 * layout, showing a localized name, type, first-branch name, a five-star rating, a banner and a
 * favourite heart. The constructor sets up the image loader and its display options before any row
 * is bound. Touching the heart flips the record's favourited flag in the backing list, posts the
 * new state through favouriteBranch, then rebinds every row so the icon follows the flag. The
 * adapter keeps the caller's list object itself, so add and remove change the same list the rows
 * read.
 */
package com.dralevia.project.quppee.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.service.Callservice;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class AdapterHomeRestaurant extends RecyclerView.Adapter<AdapterHomeRestaurant.ViewHolder> {
    /**
     * Name text size in pixels, read once from the first bound row; 0 means not read yet. Every
     * bind sets the name to this value plus 5, so reading it only once stops recycled rows from
     * growing. For example, with a 30 px layout size every row shows 35 px, instead of 40 px on a
     * reused row.
     */
    private float sizeFont = 0;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private ArrayList<Restaurant> mDataset;
    public Activity activity;
    private CallBackAdapter cb;
    private MyApi api;
    public interface CallBackAdapter {
        public void onClick(Restaurant prd,int position);
    }

    /**
     * Options cache banners in memory and on disk and draw them unscaled. The Handler is created
     * on the constructing thread.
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
    public AdapterHomeRestaurant(Activity context, ArrayList<Restaurant> myDataset,CallBackAdapter callback) {
        activity = context;
        mDataset = myDataset;
        cb = callback;
        initImageLoader();
    }
    public void add(int position, Restaurant item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The item must be in the list. indexOf matches by equals and returns the first match, which
     * is the row removed and reported.
     */
    public void remove(Restaurant item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgBanner,imgStar1,imgStar2,imgStar3,imgStar4,imgStar5,imgIconFav1;
        public TextView txtName,txtDesc,txtType;
        public LinearLayout lnStar;


        /**
         * The heart icon is made visible for every row this adapter creates.
         */
        public ViewHolder(View v) {
            super(v);
            lnStar = (LinearLayout)v.findViewById(R.id.lnStar);
            imgBanner = (ImageView) v.findViewById(R.id.imgBanner);
            imgStar1 = (ImageView) v.findViewById(R.id.imgStar1);
            imgStar2 = (ImageView) v.findViewById(R.id.imgStar2);
            imgStar3 = (ImageView) v.findViewById(R.id.imgStar3);
            imgStar4 = (ImageView) v.findViewById(R.id.imgStar4);
            imgStar5 = (ImageView) v.findViewById(R.id.imgStar5);
            imgIconFav1 = (ImageView) v.findViewById(R.id.imgIconFav1);
            imgIconFav1.setVisibility(View.VISIBLE);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtDesc = (TextView) v.findViewById(R.id.txtDesc);
            txtType = (TextView) v.findViewById(R.id.txtType);
        }
    }




    // Create new views (invoked by the layout manager)
    @Override
    public AdapterHomeRestaurant.ViewHolder onCreateViewHolder(ViewGroup parent,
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
          final Restaurant prd = mDataset.get(position);
          String url = prd.bannerurl;
          String title = GlobeUtils.getText(prd.name_en, prd.name_th);
          String type = GlobeUtils.getText(prd.restaurant_type_en, prd.restaurant_type_th);
          String desc = "";
        // The description is the first branch's localized name. With a null or empty branch list
        // it stays "", so the row shows a blank line.
        if (prd.branches!=null&&prd.branches.size()>0){
            desc = GlobeUtils.getText(prd.branches.get(0).branch_name_en, prd.branches.get(0).branch_name_th);
        }
        // - replace the contents of the view with that element
        holder.txtName.setText(""+title);
        holder.txtDesc.setText(""+desc);

        // Every star is set either way because holders are reused and would otherwise keep an
        // earlier row's stars. A rating of 3 lights stars 1 to 3 and resets 4 and 5.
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

        if (sizeFont==0){
            sizeFont = holder.txtName.getTextSize();

        }
        holder.txtType.setText(type);

        holder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeFont+5);

        // A null or blank URL cancels any pending load into this reused view and clears it, so an
        // earlier row's banner does not stay. Load errors are printed and binding goes on.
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
        if (prd.favourited){
            holder.imgIconFav1.setImageResource(R.drawable.icon_favorite_all);
        }else{
            holder.imgIconFav1.setImageResource(R.drawable.favorite_blank);
        }
        // The listener is replaced on each bind and captures this bind's position. Asking the
        // parent not to intercept keeps the RecyclerView from treating the touch as a scroll.
        // Returning true consumes every event, so the row itself does not receive it.
        holder.imgIconFav1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Toggle the favourite state on release and send it to the server
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The flag is flipped before favouriteBranch runs, so the request carries the
                    // new value. notifyDataSetChanged then rebinds all rows, redrawing the icon
                    // and re-attaching listeners with current positions.
                    mDataset.get(position).favourited = !mDataset.get(position).favourited;
                    favouriteBranch(mDataset.get(position));
                    notifyDataSetChanged();
                }

                return true;
            }
        });
    }

    /**
     * Posts the restaurant's current favourite flag for its first branch (or its branch_id).
     * Nothing is sent when offline, so the toggle then stays local. Server replies are ignored,
     * and a failure does not revert the flag.
     */
    private void favouriteBranch(Restaurant restaurant) {
        // When the connectivity check fails nothing is sent, and the toggled flag stays only in
        // the local list.
        if (Check.isConnect(activity,false)) {
            api = Callservice.create();
            JSONObject object = new JSONObject();
            try {
                // access_token is left out of the body when no user is stored.
                if (GlobeUtils.user != null) {
                    object.put("access_token", GlobeUtils.user.access_token);
                }
                // The first branch, or the restaurant's own branch_id when it lists no branches.
                object.put("branch_id", restaurant.branches != null && restaurant.branches.size() > 0 ? restaurant.branches.get(0).id : restaurant.branch_id);
                object.put("favourite", restaurant.favourited);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text is sent as a plain string body.
            TypedString type = new TypedString(object.toString());
            assert api != null;
            // Both callbacks are empty: a reply changes nothing, and a failure does not undo the
            // local toggle.
            api.favouriteBranch(type, new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    private void goToPageRestaurantDetaiil(Restaurant restaurant) {
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count comes straight from the shared list. Changes made to it outside add and remove
        // need their own notify call.
        return mDataset.size();
    }


}
