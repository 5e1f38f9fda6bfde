/*
 * A modal dialog with one text field that hands the trimmed entry to an OK callback, and to a
 * Cancel callback when one was supplied. Button labels and listeners are bound in assignViews
 * during onCreate, so the label setters must run before the dialog is first shown. OK closes the
 * dialog only when the field holds non-blank text, while Cancel always closes it.
 */
package com.dralevia.project.quppee.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevia.project.quppee.R;

public class RedeemDialog extends Dialog implements View.OnClickListener {
    private ImageView imgLine1, imgLine2;
    private EditText edt;
    private TextView txtTitle;
    private Button btnCancel, btnOK;
    /**
     * Either may be null, and a null cbCancel also hides the Cancel button.
     */
    private RedeemDialog.CallBackNormalDialog cbOK, cbCancel;

    private String textOK = "OK";
    private String textCancel = "Cancel";

    public RedeemDialog(Context context, RedeemDialog.CallBackNormalDialog cbOK, RedeemDialog.CallBackNormalDialog cbCancel) {
        super(context);
        this.cbOK = cbOK;
        this.cbCancel = cbCancel;
    }

    public RedeemDialog(Context context) {
        this(context, null, null);
    }

    public RedeemDialog(Context context, RedeemDialog.CallBackNormalDialog cbOK) {
        this(context, cbOK, null);
    }

    private void assignViews() {
        imgLine1 = (ImageView) findViewById(R.id.imgLine1);
        imgLine2 = (ImageView) findViewById(R.id.imgLine2);
        edt = (EditText) findViewById(R.id.edt);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOK = (Button) findViewById(R.id.btnOK);

        // The labels are read only here, when the dialog is created, so calling a label setter
        // after the dialog has been shown does not change the buttons.
        btnOK.setText(textOK);
        btnCancel.setText(textCancel);

        // set listener
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Without a cancel callback, the button and its divider are removed from the layout
        // (GONE). With one, the divider is hidden but keeps its space (INVISIBLE).
        if (cbCancel == null) {
            btnCancel.setVisibility(View.GONE);
            imgLine2.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            imgLine2.setVisibility(View.INVISIBLE);
        }
    }


    public void setTextKCButtonOK(String text) {
        this.textOK = text;
    }

    public void setTextKCButtonCancel(String text) {
        this.textCancel = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView. setCancelable(false) blocks
        // Back and outside taps, so only the two buttons close the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redeem_dialog);
        setCancelable(false);

        assignViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                if (cbCancel != null) {
                    // Cancel passes the current trimmed text as well, even when it is blank.
                    cbCancel.onClick(edt.getText().toString().trim());
                }
                dismiss();
                break;
            case R.id.btnOK:
                // Blank input such as "   " trims to "" and leaves the dialog open with no
                // callback, while " AB12 " is passed on as "AB12".
                if (checkInput()) {
                    if (cbOK != null)
                        cbOK.onClick(edt.getText().toString().trim());
                    dismiss();
                }

                break;
            default:
                break;
        }
    }

    private boolean checkInput() {
        return !(edt.getText().toString().trim().length() == 0);
    }

    /**
     * Only builds the dialog; the caller still has to call show.
     */
    public static RedeemDialog create(Activity mActivity, CallBackNormalDialog cbOk, CallBackNormalDialog cbCancel) {
        RedeemDialog dialog = new RedeemDialog(mActivity, cbOk, cbCancel);
        return dialog;
    }

    public interface CallBackNormalDialog {
        void onClick(String text);
    }

}
