/*
 * Shows a book's online viewer page in a WebView, with the URL built from CommonFun.getBaseUrl and
 * the "bookid" extra, JavaScript on, and the full URL shown in a toast.
 */
package com.brivelin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ReadOnlineActivity extends AppCompatActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_online);
		
		String bookid = getIntent().getStringExtra("bookid");
		String base = CommonFun.getBaseUrl(this);
		
		String url = base + "/bookWeb.action?formAction=viewer&id=";
		// A missing extra is appended as the text "null".
		url += bookid;
		
		WebView wv = (WebView) findViewById(R.id.read_online_content);
		
		WebSettings webSettings = wv.getSettings();
		
		Toast.makeText(this, url, Toast.LENGTH_LONG).show();
		
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptEnabled(true);
		
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the link here and returning true keeps every navigated page inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		
		wv.setWebChromeClient(new WebChromeClient());
		
		wv.loadUrl(url);
	}
	
}
