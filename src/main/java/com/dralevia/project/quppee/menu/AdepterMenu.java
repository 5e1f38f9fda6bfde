/*
 * Binds a list of Menu entries to rows built from the adapter_menu layout. getView inflates a row
 * only when no recycled view is passed in. It caches the row's child views in a HolderListAdapter
 * stored as the view's tag, and on every call refills the label, notification text and spacer
 * image from the Menu at that position. The list given to the constructor is held by reference, so
 * later changes to it show up in getCount and getItem.
 */
package com.dralevia.project.quppee.menu;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.utils.GlobeUtils;

import java.util.List;

public class AdepterMenu extends BaseAdapter {

	private Activity context;
	private LayoutInflater mInflater;
	private List<Menu> listData;

	public AdepterMenu(Activity context,  List<Menu> listData) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.listData = listData;

	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Menu getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so ids follow list order rather than the Menu itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderListAdapter holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_menu, null);
			holder = new HolderListAdapter();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.imgSpace = (ImageView) convertView.findViewById(R.id.imgSpace);
			holder.txt = (TextView) convertView.findViewById(R.id.txt);
			holder.txtNotification = (TextView) convertView.findViewById(R.id.txtNotification);
			holder.lnParent = (LinearLayout) convertView.findViewById(R.id.lnParent);
			// White text and a hidden icon are set only at inflate time and never changed
			// afterwards, so recycled rows keep them.
			holder.txt.setTextColor(Color.parseColor("#ffffff"));
			holder.imgIcon.setVisibility(View.GONE);

			
			convertView.setTag(holder);
		} else {
			holder = (HolderListAdapter) convertView.getTag();
		}
		Menu obj = listData.get(position);
		// Both language texts go to GlobeUtils.getText, whose result becomes the row label.
		holder.txt.setText(GlobeUtils.getText(obj.text_en, obj.text_th));
		holder.txtNotification.setText(obj.notification);

		// Visibility is set in both branches because a recycled row may still carry the spacer
		// state of another position.
		if (!obj.isSpace) {
			holder.imgSpace.setVisibility(View.GONE);
		} else {
			holder.imgSpace.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	public class HolderListAdapter {
		public ImageView imgIcon;
		public ImageView imgSpace;
		public TextView txt;
		public TextView txtNotification;
		public LinearLayout lnParent;

	}

}
