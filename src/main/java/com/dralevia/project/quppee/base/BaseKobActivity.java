/*
 * Abstract activity template: onCreate sets the subclass layout, stores the activity, and then
 * calls initView and initEvent in that order. The rest are helpers shared by its subclasses: a
 * connectivity check, starting activities by class, email validation, lenient int parsing,
 * case-insensitive comparison, trimmed lengths and long toasts.
 */
package com.dralevia.project.quppee.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public abstract class BaseKobActivity extends Activity {
	public Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set before initView so that findViewById calls there find their
		// views.
		setContentView(getLayoutResID());
		mActivity = this;
		initView();
		initEvent();
	}

	public abstract int getLayoutResID();

	public abstract void initView();

	public abstract void initEvent();

	private void removeTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public boolean isConnect() {
		return Connectivity.isConnected(mActivity);
	}

	/**
	 * Convenience overloads that take a class; a null class starts nothing.
	 */
	public void startActivity(Class c) {
		if (c != null) {
			Intent i = new Intent(mActivity, c);
			startActivity(i);
		}
	}

	public void startActivityForResult(Class c, int code) {
		if (c != null) {
			Intent i = new Intent(mActivity, c);
			startActivityForResult(i, code);
		}
	}

	public boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Returns -1 on any parse failure; for example, "abc" or null both give -1.
	 */
	public int parseInt(String str) {
		int value = -1;
		try {
			value = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public boolean isNumeric(String str) {
		// Null, empty and blank strings give false here, because parseInt throws on them; " 7"
		// also gives false, since nothing is trimmed.
		boolean b = false;
		try {
			b = true;
			Integer.parseInt(str);

		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Compares after trimming and lower-casing, so " Abc" equals "abc "; a null on either side
	 * gives false.
	 */
	public boolean equalsText(String str1, String str2) {
		if (str1 != null && str2 != null) {
			str1 = str1.trim().toLowerCase();
			str2 = str2.trim().toLowerCase();
			return str1.equals(str2);
		}
		return false;
	}

	public int getLength(String str) {
		return str == null ? 0 : str.trim().length();
	}

	public int getLength(EditText editText) {
		return editText == null ? 0 : editText.getText().toString().trim()
				.length();
	}

	public int getLength(TextView txt) {
		return txt == null ? 0 : txt.getText().toString().trim().length();
	}

	public void Toast(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
	}
}
