/*
 * Binds each NotificationQP in the list to a recycled row showing title, detail and time text,
 * each passed as English and Thai variants to GlobeUtils.getText. imgActive is shown only for
 * entries whose is_read is 0. The adapter only reads listData and sets no click listeners.
 */
package com.dralevia.project.quppee.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.models.NotificationQP;
import com.dralevia.project.quppee.service.MyApi;
import com.dralevia.project.quppee.utils.GlobeUtils;

import java.util.ArrayList;

/**
 * Adapter for the list of notifications.
 */
public class AdapterItemNotification extends BaseAdapter {


    private Activity context;
    private LayoutInflater mInflater;
    /**
     * Held as passed in, and read by position in getCount, getItem and getView.
     */
    private ArrayList<NotificationQP> listData;

    private MyApi api;
    

    public AdapterItemNotification(Activity context,ArrayList<NotificationQP> listData ) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
    }





	@Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public NotificationQP getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderListAdapter holder;

        // A row is inflated only when none is recycled, and its holder is kept as the tag for
        // later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_notification, null);
            holder = new HolderListAdapter();
            holder.assignViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HolderListAdapter) convertView.getTag();
        }
        
        
        NotificationQP content = listData.get(position);
        // A null entry skips binding, so a recycled row keeps its previous text.
        if (content != null) {
        	
        	holder.txtName.setText(GlobeUtils.getText(content.title_en,content.title_th));
        	holder.txtDesc.setText(GlobeUtils.getText(content.detail_en,content.detail_th));
        	holder.txtDate.setText(GlobeUtils.getText(content.time_text_en,content.time_text_th));
        	
        	// Both branches set visibility so a recycled row never keeps the old state. Any
        	// is_read other than 0, such as 1, uses INVISIBLE, which keeps the view's layout
        	// space.
        	if(content.is_read == 0){
        		holder.imgActive.setVisibility(View.VISIBLE);
        	}else{
        		holder.imgActive.setVisibility(View.INVISIBLE);
        	}
           
        }
        
        
        return convertView;
    }

    /**
     * Caches the four row views so findViewById runs once per inflated row.
     */
    public class HolderListAdapter {

    	private ImageView imgActive;
    	private TextView txtName;
    	private TextView txtDesc;
    	private TextView txtDate;

        private void assignViews(View v) {
        	imgActive = (ImageView) v.findViewById(R.id.imgActive);
        	txtName = (TextView) v.findViewById(R.id.txtName);
        	txtDesc = (TextView) v.findViewById(R.id.txtDesc);
        	txtDate = (TextView) v.findViewById(R.id.txtDate);
            

        }

    }
}
