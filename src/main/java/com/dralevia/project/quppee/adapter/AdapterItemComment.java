/*
 * Backs a ListView of Comment records. It inflates adapter_comment rows and reuses them through a
 * holder stored in each view's tag. Each row shows a rounded avatar, the comment text, a "rating/5
 * by name" line, a localized time and five stars. The divider under the last row is hidden.
 */
package com.dralevia.project.quppee.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.models.Comment;
import com.dralevia.project.quppee.utils.GlobeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class AdapterItemComment extends BaseAdapter {

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private Activity context;
    private LayoutInflater mInflater;
    private ArrayList<Comment> listData;
    public AdapterItemComment(Activity context, ArrayList<Comment> listData) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
        initImageLoader();
    }

    private void initImageLoader() {
        if (imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
        // The corner radius is half the profile image dimension, so a square avatar is drawn as a
        // circle. For example, 80 px gives a radius of 40.
        int px = context.getResources().getDimensionPixelSize(R.dimen.detail_img_profile);
        options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(px/2)).cacheInMemory(true)
                .cacheOnDisc(true).handler(new Handler())
                .imageScaleType(ImageScaleType.NONE)
                .build();

    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Comment getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the comments
        // themselves.
        return position;
    }
    public class HolderListAdapter {
        public ImageView imgProfileReview,imgLine;
        public LinearLayout lnReview,lnStarReview;
        public TextView txtReviewDsec;
        public ImageView imgStarReview5,imgStarReview4,imgStarReview3,imgStarReview2,imgStarReview1;
        public TextView txtby,txtDate;

        /**
         * Looks up every child view once, so later binds of a reused row skip findViewById.
         */
        public void assignViews(View v) {
            lnReview = (LinearLayout)v.findViewById(R.id.lnReview);
            imgProfileReview = (ImageView)v.findViewById(R.id.imgProfileReview);
            imgLine = (ImageView)v.findViewById(R.id.imgLine);
            txtReviewDsec = (TextView)v.findViewById(R.id.txtReviewDsec);
            lnStarReview = (LinearLayout)v.findViewById(R.id.lnStarReview);
            imgStarReview1 = (ImageView)v.findViewById(R.id.imgStarReview1);
            imgStarReview2 = (ImageView)v.findViewById(R.id.imgStarReview2);
            imgStarReview3 = (ImageView)v.findViewById(R.id.imgStarReview3);
            imgStarReview4 = (ImageView)v.findViewById(R.id.imgStarReview4);
            imgStarReview5 = (ImageView)v.findViewById(R.id.imgStarReview5);
            txtby = (TextView) v.findViewById(R.id.txtby);
            txtDate = (TextView) v.findViewById(R.id.txtDate);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderListAdapter holderListAdapter;
        // The row is inflated without a parent, so layout params on the XML root are not applied.
        // Reused rows get their holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_comment, null);
            holderListAdapter = new HolderListAdapter();
            holderListAdapter.assignViews(convertView);
            convertView.setTag(holderListAdapter);
        } else {
            holderListAdapter = (HolderListAdapter) convertView.getTag();
        }
        Comment content = listData.get(position);
        // A null entry skips all binding, so a reused row keeps what it showed before.
        if(content!=null){
            imageLoader.displayImage(content.avatar_url, holderListAdapter.imgProfileReview, options);
            holderListAdapter.txtReviewDsec.setText(""+content.comment);
            // Math.round rounds halves up, so a rating of 4.5 reads "5/5" while the stars below
            // compare the raw value and light four.
            holderListAdapter.txtby.setText( (int) Math.round(content.rating)+"/5  by " + content.name);
            holderListAdapter.txtDate .setText(""+ GlobeUtils.getText(content.time_text_en,content.time_text_th));
            // Each star is set either way because rows are reused. A rating of 2 lights stars 1
            // and 2 and resets 3 to 5.
            if (content.rating >= 5) {
                holderListAdapter.imgStarReview5.setImageResource(R.drawable.star_a);
            }else{
                holderListAdapter.imgStarReview5.setImageResource(R.drawable.star);
            }
            if (content.rating>= 4) {
                holderListAdapter.imgStarReview4.setImageResource(R.drawable.star_a);
            }else{
                holderListAdapter.imgStarReview4.setImageResource(R.drawable.star);
            }
            if (content.rating>= 3) {
                holderListAdapter.imgStarReview3.setImageResource(R.drawable.star_a);
            }else{
                holderListAdapter.imgStarReview3.setImageResource(R.drawable.star);
            }
            if (content.rating>= 2) {
                holderListAdapter.imgStarReview2.setImageResource(R.drawable.star_a);
            }else{
                holderListAdapter.imgStarReview2.setImageResource(R.drawable.star);
            }
            if (content.rating>= 1) {
                holderListAdapter.imgStarReview1.setImageResource(R.drawable.star_a);
            }else{
                holderListAdapter.imgStarReview1.setImageResource(R.drawable.star);
            }
        }

        // Hide the divider under the last item
        if (position+1 == getCount()){
            // Only the last position hides the divider. Other rows set it visible again, since a
            // reused view may have been the last row before.
            holderListAdapter.imgLine.setVisibility(View.GONE);
        }else{
            holderListAdapter.imgLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
