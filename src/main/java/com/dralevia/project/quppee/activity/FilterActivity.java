/*
 * Lets the user pick search filters (a distance, a price range, a promotion flag and at most one
 * food type) and hands them back to the calling screen as result extras. onCreate builds dialog
 * labels from the shared GlobeUtils lists, then turns the incoming id extras into list positions
 * so the earlier choices show again. While the screen is open, the choices live in fields:
 * distance and price as list indexes, the flag as 0 or 1, and the food type as an id string. The
 * Done button turns the indexes back into ids and returns them with RESULT_OK.
 */
package com.dralevia.project.quppee.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.base.BaseKobActivity;
import com.dralevia.project.quppee.utils.GlobeUtils;

import java.util.ArrayList;

/**
 * Filter screen whose layout comes from getLayoutResID. Its views are bound in initView and its
 * listeners are wired in initEvent.
 */
public class FilterActivity extends BaseKobActivity {

    private LinearLayout headerBar;
    private TextView textHeader;
    private Button closeBtn;
    private TextView txtHFilter;
    private ImageView img;
    private TextView txt;
    private TextView txtHDistance;
    private EditText edtDistance;
    private TextView txtHPrice;
    private EditText edtPrice;
    private LinearLayout lnTypeFood;
    private Button btnDone;
    private CharSequence[] itemsDistance;
    private CharSequence[] itemsPrice;
    /**
     * Position in GlobeUtils.distanceArrayList, where -1 means no distance has been chosen.
     * selectPrice below uses the same scheme for priceRangeArrayList.
     */
    private int selectDistance =-1;
    private int selectPrice=-1;
    /**
     * Promotion flag: 1 when checked and 0 otherwise. It is sent back to the caller as an int.
     */
    private int isPromotion=0;
    /**
     * Check images of the food-type rows, in the same order as GlobeUtils.typeFoodArrayList.
     */
    private ArrayList<ImageView> imageViewArrayList;
    /**
     * Id of the chosen food type, or empty when none is chosen.
     */
    private String typeFood;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //TODO สิ่งที่จะใส่ข้อมูลลง DrowDown
        itemsDistance = new CharSequence[GlobeUtils.distanceArrayList.size()];
        // Labels sit at the same positions as their list entries, so a dialog's item index can be
        // stored straight away as a list position.
        for (int i = 0 ; i < GlobeUtils.distanceArrayList.size() ; i ++) {
            itemsDistance[i] = GlobeUtils.distanceArrayList.get(i).name_th;
        }

        itemsPrice = new CharSequence[GlobeUtils.priceRangeArrayList.size()];
        for (int i = 0 ; i < GlobeUtils.priceRangeArrayList.size() ; i ++) {
            itemsPrice[i] = GlobeUtils.priceRangeArrayList.get(i).name_th;
        }

        // Defaults are set before the extras are read, so any missing extra leaves its filter
        // unset.
        isPromotion =0;
        selectDistance=-1;
        selectPrice =-1;
        typeFood= "";
        imageViewArrayList=new ArrayList<>();
        //TODO รับค่าที่ได้มาแสดง
        if(getIntent().getExtras()!=null){
            isPromotion = getIntent().getExtras().getInt("isPromotion",0);
            typeFood = getIntent().getExtras().getString("typeFood","");
            // Distance and price arrive as ids, not positions. Each loop stores the first position
            // whose id matches, or leaves -1 if none does. For example, if the extra equals the id
            // of the third price entry, selectPrice becomes 2 and the field shows itemsPrice[2].
            String radius= getIntent().getExtras().getString("selectDistance", "");
            String price_range= getIntent().getExtras().getString("selectPrice", "");
            for (int j = 0 ; j < GlobeUtils.priceRangeArrayList.size() ; j ++) {
                if(price_range.equals(GlobeUtils.priceRangeArrayList.get(j).id)){
                    selectPrice=j;
                    break;
                }
            }
            for (int j = 0 ; j <  GlobeUtils.distanceArrayList.size(); j++) {
                if(radius.equals(GlobeUtils.distanceArrayList.get(j).id)){
                    selectDistance=j;
                    break;
                }
            }
        }

        // edtDistance, edtPrice and img are used here but not set in this method, so they must
        // already be bound at this point.
        if(selectDistance>-1){
            edtDistance.setText(itemsDistance[selectDistance]);
        }
        if(selectPrice>-1){
            edtPrice.setText(itemsPrice[selectPrice]);
        }

        if(isPromotion==0){
            img.setBackgroundResource(R.drawable.unchecked_drawable);
        }else{
            img.setBackgroundResource(R.drawable.checked_drawable);
        }


        //TODO เชคประเภทอาหาร
        setLayoutTypeFood();
    }

    @Override
    public void initView(){
        // Binds every view field that onCreate and initEvent later use.
        headerBar= findViewById(R.id.headerBar);
        textHeader= findViewById(R.id.text_header);
        closeBtn= findViewById(R.id.close_btn);
        txtHFilter= findViewById(R.id.txtHFilter);
        img= findViewById(R.id.img);
        txt= findViewById(R.id.txt);
        txt.setText("Promotion");
        txtHDistance= findViewById(R.id.txtHDistance);
        edtDistance= findViewById(R.id.edtDistance);
        txtHPrice= findViewById(R.id.txtHPrice);
        edtPrice= findViewById(R.id.edtPrice);
        lnTypeFood= findViewById(R.id.lnTypeFood);
        btnDone= findViewById(R.id.btnDone);
        // TYPE_NULL keeps the soft keyboard from opening. Both fields then act only as tap targets
        // that open the choice dialogs.
        edtPrice.setInputType(InputType.TYPE_NULL);
        edtDistance.setInputType(InputType.TYPE_NULL);
    }
    /**
     * Adds one row per food type to lnTypeFood and marks the row whose id equals typeFood. Nothing
     * is added when the list is null.
     */
    private void setLayoutTypeFood(){
        if(GlobeUtils.typeFoodArrayList!=null){
            for (int i = 0; i < GlobeUtils.typeFoodArrayList.size(); i++) {
                // The row is inflated against lnTypeFood for its layout params but is not
                // attached, because it is added by hand after setup.
                View v =  LayoutInflater.from(mActivity).inflate(R.layout.adapter_type_food,lnTypeFood,false);
                TextView txt =  v.findViewById(R.id.txt);
                ImageView img =  v.findViewById(R.id.img);
                // The image is added before it is read back at index i, so this list's index stays
                // equal to the food list's index.
                imageViewArrayList.add(img);
                txt.setText(GlobeUtils.typeFoodArrayList.get(i).name_th);
                // The tag holds the row's position, which the click handler reads back to find its
                // food type.
                v.setTag(i);
                if(typeFood!=null&&typeFood.trim().length()>0){
                    if(GlobeUtils.typeFoodArrayList.get(i).id.equals(typeFood)){
                        imageViewArrayList.get(i).setBackgroundResource(R.drawable.checked_drawable);
                    }else{
                        imageViewArrayList.get(i).setBackgroundResource(R.drawable.unchecked_drawable);
                    }
                }else{
                    imageViewArrayList.get(i).setBackgroundResource(R.drawable.unchecked_drawable);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single choice: every check is cleared first. Tapping the row that is
                        // already chosen leaves all rows clear and empties typeFood, while tapping
                        // another row checks only that row and stores its id.
                        for (int i = 0; i < imageViewArrayList.size(); i++) {
                            imageViewArrayList.get(i).setBackgroundResource(R.drawable.unchecked_drawable);
                        }
                        int index = (int) v.getTag();
                        if(typeFood!=null&&typeFood.equals(GlobeUtils.typeFoodArrayList.get(index).id)){
                            typeFood="";
                        }else{

                            imageViewArrayList.get(index).setBackgroundResource(R.drawable.checked_drawable);
                            typeFood= GlobeUtils.typeFoodArrayList.get(index).id;
                        }

                    }
                });
                lnTypeFood.addView(v);

            }
        }
    }
    @Override
    public void initEvent() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the screen without setting a result, so the caller gets RESULT_CANCELED and
                // none of these choices.
                finish();
            }
        });
        // Both the check image and its label flip the same flag, so a tap on either does the same
        // thing.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPromotion==1){
                    isPromotion=0;
                    img.setBackgroundResource(R.drawable.unchecked_drawable);
                }else{
                    isPromotion=1;
                    img.setBackgroundResource(R.drawable.checked_drawable);
                }
            }
        });
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPromotion==1){
                    isPromotion=0;
                    img.setBackgroundResource(R.drawable.unchecked_drawable);
                }else{
                    isPromotion=1;
                    img.setBackgroundResource(R.drawable.checked_drawable);
                }
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each list position becomes its entry's id, and an unset filter becomes an empty
                // string, matching the extra keys that onCreate reads. A caller can therefore pass
                // this result straight back in to show the same choices again.
                Intent data = new Intent();
                if(selectDistance!=-1){
                    data.putExtra("selectDistance", GlobeUtils.distanceArrayList.get(selectDistance).id);
                } else{
                    data.putExtra("selectDistance", "");
                }
                if(selectPrice!=-1){
                    data.putExtra("selectPrice", GlobeUtils.priceRangeArrayList.get(selectPrice).id);
                } else{
                    data.putExtra("selectPrice", "");
                }

                data.putExtra("typeFood",typeFood);
                data.putExtra("isPromotion",isPromotion);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        edtDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // The dialog lists the same labels that onCreate built, so the tapped item index
                // is stored as the list position that Done later turns into an id.
                builder.setItems(itemsDistance, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        edtDistance.setText(itemsDistance[item]);
                        selectDistance=item;
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        edtPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // Same pattern for price: the chosen label is shown in the field and its index is
                // kept for Done.
                builder.setItems(itemsPrice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        edtPrice.setText(itemsPrice[item]);
                        selectPrice=item;
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public int getLayoutResID() {
        // Layout that the base activity inflates for this screen.
        return R.layout.activity_filter;
    }
}
