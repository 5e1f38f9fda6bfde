/*
 * Binds each Restaurant in the shared list to a recycled row showing its name, type, first branch
 * and a five-star rating, and wires imgIconFav1 to a confirmation dialog. When the first dialog
 * callback runs for a logged-in GlobeUtils.user, favouriteBranch posts favourite=false for the
 * restaurant's branch. The item is then removed from listData and notifyDataSetChanged redraws the
 * list; otherwise a login dialog can open RegisterActvity. listData is the caller's own list, so
 * removals are visible to the caller.
 */
package com.dralevia.project.quppee.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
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

/**
 * Adapter for the list of favourite restaurants.
 */
public class AdapterItemFavRestaurant extends BaseAdapter {


    /**
     * The Activity is used for inflating, for dialogs, for the connectivity check and for starting
     * RegisterActvity.
     */
    private Activity context;
    private LayoutInflater mInflater;
    /**
     * Read by position in getCount, getItem and getView, and shrunk in place by the delete
     * handler.
     */
    private ArrayList<Restaurant> listData;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Replaced by a new Callservice instance on every favouriteBranch call.
     */
    private MyApi api;
    

    public AdapterItemFavRestaurant(Activity context,ArrayList<Restaurant> listData ) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
        initImageLoader();
    }

    /**
     * Initialises the ImageLoader singleton with a default configuration when the field is null.
     * It then builds options with memory and disc caching and no image scaling.
     */
    private void initImageLoader() {
    	 if(imageLoader==null){
         	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).build();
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

	@Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Restaurant getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning the position means ids move whenever an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderListAdapter holder;

        // A new row is inflated only when nothing is recycled. Its holder is stored as the tag so
        // later binds skip the view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_fav_restaurant, null);
            holder = new HolderListAdapter();
            holder.assignViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HolderListAdapter) convertView.getTag();
        }
        Restaurant restaurant = listData.get(position);
        // A null entry skips binding entirely, leaving a recycled row's previous content and
        // listener.
        if (restaurant != null) {
        	holder.txtNameRestaurant.setText(GlobeUtils.getText(restaurant.name_en,restaurant.name_th));
        	holder.txtType.setText(GlobeUtils.getText(restaurant.restaurant_type_en,restaurant.restaurant_type_th));
        	// Only the first branch is shown; a null or empty list clears the branch text.
        	if(restaurant.branches != null && restaurant.branches.size() > 0)
	        	holder.txtNameBranch.setText(GlobeUtils.getText(restaurant.branches.get(0).branch_name_en,restaurant.branches.get(0).branch_name_th));
        	else
	        	holder.txtNameBranch.setText("");
        	
        	// Every star at or below the rating is set to star_a, the rest to star. For example,
        	// rating 3 lights imgStar1 to imgStar3 and clears imgStar4 and imgStar5.
        	if(restaurant.rating >= 5){
        		holder.imgStar5.setImageResource(R.drawable.star_a);
        	}else{
        		holder.imgStar5.setImageResource(R.drawable.star);
        	}
        	if(restaurant.rating >= 4){
        		holder.imgStar4.setImageResource(R.drawable.star_a);
        	}else{
        		holder.imgStar4.setImageResource(R.drawable.star);
        	}
        	if(restaurant.rating >= 3){
        		holder.imgStar3.setImageResource(R.drawable.star_a);
        	}else{
        		holder.imgStar3.setImageResource(R.drawable.star);
        	}
        	if(restaurant.rating >= 2){
        		holder.imgStar2.setImageResource(R.drawable.star_a);
        	}else{
        		holder.imgStar2.setImageResource(R.drawable.star);
        	}
        	// A rating of 0 or less fails every test, so all five stars show star. A rating of 5
        	// or more lights all five.
        	if(restaurant.rating >= 1){
				holder.imgStar1.setImageResource(R.drawable.star_a);
        	}else{
				holder.imgStar1.setImageResource(R.drawable.star);
        	}

        	
        	
        	
        	// Set again on every bind, so the click always uses the position from this row's
        	// latest bind.
        	holder.imgIconFav1.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			
        			NormalDialog.create(context, "คุณแน่ใจหรือเปล่า ว่าคุณต้องการลบรายการนี้ออกจาก Favorite",new NormalDialog.CallBackNormalDialog() {
						@Override
						public void onClick() {
							// Only a logged-in user can delete. The restaurant at position is read
							// and sent before remove(position) shifts later items, then the list
							// is redrawn.
							if(GlobeUtils.user != null && GlobeUtils.user.isLogin
									|| GlobeUtils.user != null && GlobeUtils.user.isLogin){
								favouriteBranch(listData.get(position));
								listData.remove(position);
					    		notifyDataSetChanged();
							}else{
								// For a user who is not logged in, this dialog's callback opens
								// RegisterActvity instead of deleting.
								NormalDialog.create(
										context,
										context.getResources().getString(
												R.string.title_popup_login),
												"Login", new NormalDialog.CallBackNormalDialog() {

													@Override
													public void onClick() {

														context.startActivity(new Intent(context,RegisterActvity.class));

													}
												}).show();
							}
						}
					}, new NormalDialog.CallBackNormalDialog() {
						// The second callback is empty, so the restaurant stays in the list.
						@Override
						public void onClick() {
						}
					}).show();
        			
        		}
        	});
           
        }
        
        
        return convertView;
    }

    /**
     * Holds the row's text, icon and star views, found once per inflated row in assignViews.
     */
    public class HolderListAdapter {
        
    	private TextView txtNameRestaurant;
    	private TextView txtNameBranch;
    	private TextView txtType;

        private ImageView imgIconFav1;
        private LinearLayout lnStar;
        private ImageView imgStar1,imgStar2,imgStar3,imgStar4,imgStar5;

        private void assignViews(View v) {
        	txtNameRestaurant = (TextView) v.findViewById(R.id.txtNameRestaurant);
        	txtNameBranch = (TextView) v.findViewById(R.id.txtNameBranch);
        	txtType = (TextView) v.findViewById(R.id.txtType);
            imgIconFav1 = (ImageView) v.findViewById(R.id.imgIconFav1);
			lnStar = (LinearLayout) v.findViewById(R.id.lnStar);
			imgStar1 = (ImageView) v.findViewById(R.id.imgStar1);
			imgStar2 = (ImageView) v.findViewById(R.id.imgStar2);
			imgStar3 = (ImageView) v.findViewById(R.id.imgStar3);
			imgStar4 = (ImageView) v.findViewById(R.id.imgStar4);
			imgStar5 = (ImageView) v.findViewById(R.id.imgStar5);
            

        }

    }
    
    /**
     * Sends the first branch, or the restaurant's own branch_id when it lists no branches, with
     * favourite=false, as the row is being removed. Without a connection it returns at once
     * and sends nothing.
     */
    private void favouriteBranch(Restaurant restaurant) {

		// call service
		if(!Check.isConnect(context,false))return;
		// Each call creates a new api and keeps it in the field.
		api = Callservice.create();
		 
         JSONObject obj = new JSONObject();
         try {
        	 if(GlobeUtils.user != null)
        		 obj.put("access_token", GlobeUtils.user.access_token);
        	 // With branches whose first id is 7, branch_id is 7. With null or empty branches it
        	 // falls back to restaurant.branch_id.
        	 obj.put("branch_id", restaurant.branches != null && restaurant.branches.size() > 0 ? restaurant.branches.get(0).id : restaurant.branch_id);
        	 obj.put("favourite", false);
         }catch(JSONException e){
             e.printStackTrace();
         }

		TypedString strObj = new TypedString(obj.toString());

		assert api != null;
		// Both callbacks are empty, so the local removal stands whatever the server answers.
		api.favouriteBranch(strObj, new Callback<String>() {
			@Override
			public void success(String result, Response response) {
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			}
		});
	}
}
