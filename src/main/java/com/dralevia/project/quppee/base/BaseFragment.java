/*
 * Abstract fragment template: onCreateView inflates the layout the subclass names, stores the host
 * activity, and then calls initView, initEvent and onInitialized in that order. The remaining
 * methods are helpers for a connectivity check, email validation, lenient int parsing,
 * case-insensitive comparison, trimmed lengths and long toasts. mActivity is assigned only inside
 * onCreateView, so helpers that use it need that to have run.
 */
package com.dralevia.project.quppee.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {
	public Activity mActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View pageView = inflater
				.inflate(getLayoutResID(), container, false);
		// Set before the hooks so initView and the others can already use it.
		mActivity = getActivity();
		initView(pageView);
		initEvent();
		onInitialized();
		return pageView;
	}

	public abstract int getLayoutResID();

	public abstract void onInitialized();

	public abstract void initView(View rootView);

	public abstract void initEvent();

	public boolean isConnect() {
		return Connectivity.isConnected(mActivity);
	}

	public boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	public int parseInt(String str) {
		// -1 is returned for null, non-numeric or out-of-range input, so a real "-1" cannot be
		// told apart; "12a" gives -1.
		int value = -1;
		try {
			value = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public boolean isNumeric(String str) {
		// Null, empty or blank input is reported as numeric, while " 5 " gives false because
		// parseInt does not trim.
		boolean b = true;
		if (str != null && str.trim().length() != 0)
			try {
				Integer.parseInt(str);
			} catch (Exception e) {
				b = false;
				e.printStackTrace();
			}
		return b;
	}

	/**
	 * Returns false if either side is null, even when both are.
	 */
	public boolean equalsText(String str1, String str2) {
		if (str1 != null && str2 != null) {
			str1 = str1.trim().toLowerCase();
			str2 = str2.trim().toLowerCase();
			return str1.equals(str2);
		}
		return false;
	}

	/**
	 * Whitespace-only text counts as length 0.
	 */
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
