/*
 * A dialog showing a message with an OK button and an optional Cancel button, each of which can
 * run a callback. The constructors only store the text and the callbacks; the views are bound in
 * onCreate, which runs when the dialog is first shown, so text changes must come before that.
 * Cancel is shown only when a cancel callback exists. Back and outside taps do not close it, so
 * only the buttons dismiss it, after running their callback. The static create overloads build a
 * dialog without showing it, while show also displays it.
 */
package com.dralevia.project.quppee.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevia.project.quppee.R;

public class NormalDialog extends Dialog implements android.view.View.OnClickListener {
	private CallBackNormalDialog cbOK;
	private CallBackNormalDialog cbCancel;
	private String msg;
	private TextView txtDesc;
	private ImageView imgLine1;
	private ImageView imgLine2;
	private Button btnOK;
	private Button btnCancel;
	/**
	 * These defaults are always overwritten by the full constructor, which every other constructor
	 * calls.
	 */
	private String textOK = "OK";
	private String textCancel = "Cancel";

	public NormalDialog(Context context, String msg) {
		this(context, msg, "OK", "Cancel", null, null);
	}

	public NormalDialog(Context context, String msg, CallBackNormalDialog cbOK) {
		this(context, msg, "OK", "Cancel", cbOK, null);
	}

	public NormalDialog(Context context, String msg, String textOK, String textCancel,
			CallBackNormalDialog cbOK, CallBackNormalDialog cbCancel) {
		super(context);
		this.msg = msg;
		this.cbOK = cbOK;
		this.cbCancel = cbCancel;
		this.textCancel = textCancel;
		this.textOK = textOK;
	}

	/**
	 * Needs the normal_dialog layout with these ids, so it runs only after setContentView.
	 */
	private void assignViews() {
		imgLine1 = (ImageView) findViewById(R.id.imgLine1);
		imgLine2 = (ImageView) findViewById(R.id.imgLine2);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setText(textOK);
		btnCancel.setText(textCancel);
		btnOK.setOnClickListener(this);

		btnCancel.setOnClickListener(this);
		txtDesc.setText(msg);
		// Visibility follows the cancel callback, not the text: create(context, msg, textOK, cb)
		// passes "" and null, so Cancel and its divider are hidden. When Cancel is shown, imgLine2
		// is made INVISIBLE, so it still keeps its space.
		if (cbCancel == null) {
			btnCancel.setVisibility(View.GONE);
			imgLine2.setVisibility(View.GONE);
		} else {
			btnCancel.setVisibility(View.VISIBLE);
			imgLine2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Takes effect only if called before the first show, because assignViews copies the text into
	 * the buttons during onCreate.
	 */
	public void setTextKCButtonOK(String text) {
		textOK = text;
	}

	public void setTextKCButtonCancel(String text) {
		textCancel = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.normal_dialog);
		setCancelable(false);
		assignViews();
	}

	/**
	 * Builds the dialog without showing it; the caller must call show().
	 */
	public static NormalDialog create(Activity mActivity, String msg) {
		NormalDialog dialog = new NormalDialog(mActivity, msg);
		return dialog;
	}

	public static NormalDialog create(Activity mActivity, String msg, CallBackNormalDialog cbOk) {
		NormalDialog dialog = new NormalDialog(mActivity, msg, cbOk);
		return dialog;
	}

	public static NormalDialog create(Context context, String msg, CallBackNormalDialog cbOk) {
		NormalDialog dialog = new NormalDialog(context, msg, cbOk);
		return dialog;
	}

	public static NormalDialog create(Context context, String msg, String textOK, CallBackNormalDialog cbOk) {
		NormalDialog dialog = new NormalDialog(context, msg, textOK, "", cbOk, null);
		return dialog;
	}

	public static NormalDialog create(Activity mActivity, String msg, CallBackNormalDialog cbOk,
			CallBackNormalDialog cbCancel) {
		NormalDialog dialog = new NormalDialog(mActivity, msg, "OK", "Cancel", cbOk, cbCancel);
		return dialog;
	}

	public static NormalDialog show(Activity mActivity, String msg) {
		NormalDialog dialog = new NormalDialog(mActivity, msg);
		dialog.show();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Both buttons run their callback, if any, and then dismiss.
		switch (v.getId()) {
		case R.id.btnCancel:
			if (cbCancel != null) {
				cbCancel.onClick();
			}
			dismiss();
			break;
		case R.id.btnOK:
			if (cbOK != null) {
				cbOK.onClick();
			}
			dismiss();
			break;
		}
	}

	public interface CallBackNormalDialog {
		public void onClick();
	}

}
