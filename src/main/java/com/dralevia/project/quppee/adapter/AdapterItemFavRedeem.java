/*
 * Binds each Redeem in the shared list to a recycled row showing its name, restaurant, type and
 * first branch, and wires the row's imgIconFav1 icon to a confirmation dialog. When the first
 * dialog callback runs and GlobeUtils.user is logged in, favouriteRedeem posts favourite=false for
 * that redeem, then the item is removed from listData and the list is redrawn. Otherwise a second
 * dialog offers to open RegisterActvity. The constructor keeps the caller's list by reference, so
 * removals here change that list too.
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
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.base.Check;
import com.dralevia.project.quppee.base.NormalDialog;
import com.dralevia.project.quppee.models.Redeem;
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
 * Adapter for the list of favourite redeems.
 */
public class AdapterItemFavRedeem extends BaseAdapter {


    /**
     * The Activity serves as the inflater source, the dialog owner, the connectivity check context
     * and the starter of RegisterActvity.
     */
    private Activity context;
    private LayoutInflater mInflater;
    /**
     * Backs getCount, getItem and getView, and the delete handler removes from it directly.
     */
    private ArrayList<Redeem> listData;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Assigned a fresh Callservice instance on every favouriteRedeem call.
     */
    private MyApi api;
    

    public AdapterItemFavRedeem(Activity context,ArrayList<Redeem> listData ) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
        initImageLoader();
    }

    /**
     * Initialises the ImageLoader singleton with a default configuration when the field is null.
     * It then builds display options that cache in memory and on disc and apply no scaling.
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
    public Redeem getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids shift down by one for every row after a removed
        // item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderListAdapter holder;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // views are looked up once and stored as the tag. Recycled rows reuse that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_fav_promotion, null);
            holder = new HolderListAdapter();
            holder.assignViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HolderListAdapter) convertView.getTag();
        }
        
        
        Redeem content = listData.get(position);
        // A null entry skips all binding, so the row keeps whatever a recycled view last showed.
        if (content != null) {
        	
        	holder.txtNamePromotion.setText(GlobeUtils.getText(content.redeem_name_en,content.redeem_name_th));
        	// Without a restaurant, all three restaurant fields are cleared so a recycled row
        	// shows no stale text.
        	if(content.restaurant != null){
        		holder.txtNameRestaurant.setText(GlobeUtils.getText(content.restaurant.name_en,content.restaurant.name_th));
 	           holder.txtType.setText(GlobeUtils.getText(content.restaurant.restaurant_type_en,content.restaurant.restaurant_type_th));
 	           // Only the first branch is shown; a null or empty list clears the branch text.
 	           if(content.restaurant.branches != null && content.restaurant.branches.size() > 0)
		        holder.txtNameBranch.setText(GlobeUtils.getText(content.restaurant.branches.get(0).branch_name_en,content.restaurant.branches.get(0).branch_name_th));
 	           else
 	        	holder.txtNameBranch.setText("");
        	}else{
        		holder.txtNameRestaurant.setText("");
        		holder.txtType.setText("");
        		holder.txtNameBranch.setText("");
        	}
	        
        	// The listener is replaced on every bind, so it captures the position this row was
        	// last bound to.
        	holder.imgIconFav1.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			
        			NormalDialog.create(context, "คุณแน่ใจหรือเปล่า ว่าคุณต้องการลบรายการนี้ออกจาก Favorite",new NormalDialog.CallBackNormalDialog() {
						@Override
						public void onClick() {
							// The redeem is read from listData before remove(position) shifts
							// later items down. notifyDataSetChanged then makes the list rebuild
							// its rows from the shorter list.
							if(GlobeUtils.user != null && GlobeUtils.user.isLogin){
								favouriteRedeem(listData.get(position));
								listData.remove(position);
					    		notifyDataSetChanged();
							}else{
								// For a user who is not logged in, a dialog with the login title
								// and a Login label is shown, and its callback opens
								// RegisterActvity.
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
						// The second callback does nothing, so the item stays in the list.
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
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    public class HolderListAdapter {

    	private TextView txtNameRestaurant;
    	private TextView txtNameBranch;
    	private TextView txtNamePromotion;
    	private TextView txtType;
    	
        private ImageView imgIconFav1;

        private void assignViews(View v) {
        	txtNameRestaurant = (TextView) v.findViewById(R.id.txtNameRestaurant);
        	txtNameBranch = (TextView) v.findViewById(R.id.txtNameBranch);
        	txtNamePromotion = (TextView) v.findViewById(R.id.txtNamePromotion);
        	txtType = (TextView) v.findViewById(R.id.txtType);
            imgIconFav1 = (ImageView) v.findViewById(R.id.imgIconFav1);
            

        }

    }

    /**
     * Posts a JSON body with redeem_id, favourite=false and, only when GlobeUtils.user is set,
     * access_token. It returns without sending anything when Check.isConnect(context, false) is
     * false.
     */
    private void favouriteRedeem(Redeem redeem) {

		// call service
		if(!Check.isConnect(context,false))return;
		api = Callservice.create();
		 
         JSONObject obj = new JSONObject();
         try {
        	 if(GlobeUtils.user != null)
        		 obj.put("access_token", GlobeUtils.user.access_token);
        	 obj.put("redeem_id", redeem.id);
        	 obj.put("favourite", false);
         }catch(JSONException e){
             e.printStackTrace();
         }

		TypedString strObj = new TypedString(obj.toString());

		assert api != null;
		// Both callbacks are empty, so the row is removed locally whether or not the server call
		// succeeds.
		api.favouriteRedeem(strObj, new Callback<String>() {
			@Override
			public void success(String result, Response response) {
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			}
		});
	}
}
