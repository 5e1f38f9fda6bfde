package com.dralevia.project.quppee.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dralevia.project.quppee.R;
import com.dralevia.project.quppee.base.BaseKobActivity;

public class WebActivity extends BaseKobActivity{

	private WebView webview;
    /**
     * Used only when the intent has no extras; with extras present it is replaced by the "url"
     * extra.
     */
    private String url="http://www.google.com/";
    private String textheader="";
    
    private WebViewClient webViewClient;

	private Button btnBackHeader;
	private TextView txtHeaderBar;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
            if(getIntent().getExtras()!=null){


        try{
            	textheader=getIntent().getExtras().getString("textheader");
            	url=getIntent().getExtras().getString("url");
        }catch(Exception e){
        	e.printStackTrace();
        }
            }
        }catch(Exception e){
        	e.printStackTrace();
        }

		txtHeaderBar.setText(textheader);

		setWeb();

	}
    
private void setWeb() {
      // JavaScript is enabled, and the page is fitted to the screen width with pinch zoom
      // available.
      webview.getSettings().setJavaScriptEnabled(true);
      webview.getSettings().setLoadWithOverviewMode(true);
      webview.getSettings().setUseWideViewPort(true);
      webview.getSettings().setBuiltInZoomControls(true);
      webview.getSettings().setSupportMultipleWindows(false);
        webViewClient=new MyWebViewClient();
        webview.setWebViewClient(webViewClient);

		mProgressDialog=new ProgressDialog(mActivity);
		mProgressDialog.setMessage("Loading . . .");
		try{
			mProgressDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}

		// Prefix "http://" when the url has no scheme and is at least as long as the prefix
		String header_web1 = "https://";
		String header_web2 = "http://";
		if (url.length() >= header_web1.length() && url.substring(0, header_web1.length()).equals(header_web1)) {
			webview.loadUrl(url);
		} else {
			if (url.length() >= header_web2.length() && !url.substring(0, header_web2.length()).equals(header_web2)) {
				url = header_web2 + url;
				webview.loadUrl(url);
			} else {
				webview.loadUrl(url);
			}
		}
    }

	@Override
	public void initView() {
		webview = (WebView) findViewById(R.id.webView1);
		btnBackHeader=(Button)findViewById(R.id.close_btn);
		txtHeaderBar=(TextView)findViewById(R.id.text_header);
	}

	@Override
	public void initEvent() {

		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.this.finish();
			}
		});

	}

	/**
	 * Shared between the client callbacks: loadingFinished is false while a page is loading, and
	 * redirect marks that a new url was requested before the previous load finished.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
			if (!loadingFinished) {
				redirect = true;
			}

			loadingFinished = false;
			view.loadUrl(urlNewString);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingFinished = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// For example, an initial load that redirects sets redirect; the first onPageFinished
			// then only clears redirect and keeps the dialog, and the next one sets
			// loadingFinished and dismisses it.
			if(!redirect){
				loadingFinished = true;
			}

			if(loadingFinished && !redirect){
				//HIDE LOADING IT HAS FINISHED
				try {
					mProgressDialog.dismiss();
				}catch (Exception e){
					e.printStackTrace();
				}
			} else{
				redirect = false;
			}

		}

	}
	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy closes the dialog if it is still showing when the
		// screen goes away.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public int getLayoutResID() {
		return R.layout.activity_web;
	}
}
