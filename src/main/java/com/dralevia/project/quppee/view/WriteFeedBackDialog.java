/*
 * A modal dialog that collects a star rating and a text comment and hands both to one callback
 * when OK is pressed. Views are bound in onCreate. Cancel only closes the dialog, and OK closes it
 * only after both inputs pass checkInput.
 */
package com.dralevia.project.quppee.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralevia.project.quppee.R;

public class WriteFeedBackDialog extends Dialog implements View.OnClickListener {
    private ImageView imgLine1, imgLine2;
    private EditText edt;
    private TextView txtTitle;
    private Button btnCancel, btnOK;
    /**
     * The only callback; when it is null, a valid OK just closes the dialog.
     */
    private WriteFeedBackDialog.CallBackNormalDialog cbOK;
    private RatingBar ratingBar;

    public WriteFeedBackDialog(Context context, CallBackNormalDialog cbOK) {
        super(context);
        this.cbOK = cbOK;
    }

    private void assignViews() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        imgLine1 = (ImageView) findViewById(R.id.imgLine1);
        imgLine2 = (ImageView) findViewById(R.id.imgLine2);
        edt = (EditText) findViewById(R.id.edt);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOK = (Button) findViewById(R.id.btnOK);

        // set listener
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView. setCancelable(false) means only
        // the two buttons close the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_dialog);
        setCancelable(false);

        assignViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCancel:
                // Cancel gives no callback, so the entered text and rating are dropped.
                dismiss();
                break;
            case R.id.btnOK:
                if (checkInput()) {
                    if (cbOK != null)
                        cbOK.onClick(edt.getText().toString().trim(), (int) ratingBar.getRating());
                    dismiss();
                }

                break;
            default:
                break;
        }
    }

    private boolean checkInput() {
        // Fails when the trimmed text is empty or the rating is exactly 0. For example, "Great"
        // with no stars keeps the dialog open.
        return !(edt.getText().toString().trim().length() == 0 || ratingBar.getRating() == 0);
    }


    public interface CallBackNormalDialog {
        void onClick(String text, int rating);
    }

}
