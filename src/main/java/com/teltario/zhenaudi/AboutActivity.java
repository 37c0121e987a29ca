/*
 * Shows an About screen: a list with Terms of Use, Privacy Policy and the installed version.
 * Tapping one of the first two rows hides the list and loads a web page in an embedded WebView.
 * Both the hardware back key and the bar's back button first close that WebView and return to the
 * list. Only when the list is showing do they leave the activity.
 */
package com.teltario.zhenaudi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.zhenaudi.adapter.GeneralAdapter;
import com.teltario.zhenaudi.adapter.GeneralItem;

import java.util.ArrayList;
import java.util.Locale;

public class AboutActivity extends BaseActivity {
	private ListView mAboutListView;
	private WebView mAboutWebView;
	GeneralAdapter mAdapter;
	private String mAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    	// The bar is set up right after setContentView, before initView looks up this activity's
    	// own views.
    	super.setBarLayout(BarMenu.BACK_BUTTON, getString(R.string.About));
    	initView();
    	// initData must follow initView, because it reads mAppVersion and fills mAboutListView,
    	// which initView sets.
    	initData();
    	initClickListener();
    }
    
    @Override
	public void onBackPressed() {
		// A visible WebView counts as an open sub-page, so back returns to the list and resets the
		// title instead of finishing.
		if(mAboutWebView.getVisibility() == View.VISIBLE) {
			mAboutWebView.setVisibility(View.GONE);
			mAboutListView.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.About));
		} else {
			super.onBackPressed();
		}
    }
    
    @Override
    public void onBack(View v) {
		if(mAboutWebView.getVisibility() == View.VISIBLE) {
			mAboutWebView.setVisibility(View.GONE);
			mAboutListView.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.About));
		} else {
			super.onBackPressed();
		}
    }
    
    private void initView() {
    	mContext = this;
    	try {
			// If the package lookup fails, mAppVersion stays null and the version row is built
			// with a null value.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (pinfo != null) {
			    mAppVersion = pinfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	mAboutListView = (ListView) findViewById(R.id.aboutListView);
    	mAboutWebView = (WebView) findViewById(R.id.aboutWebView);
    }
    
    private void initData() {
    	ArrayList<GeneralItem> listData = new ArrayList<GeneralItem>();
        // Each item's id matches its list position, which is what the click switch below relies
        // on.
        listData.add(
        		new GeneralItem(
	    			GeneralItem.OperatorType.Arrow, 0, null, getString(R.string.TermsOfUse), 
	    			"", "", false)); 
        listData.add(			 
        		new GeneralItem(
            		GeneralItem.OperatorType.Arrow, 1, null, getString(R.string.PrivatePrivacy), 
            		"", "", false));
        listData.add(			 
        		new GeneralItem(
	    			GeneralItem.OperatorType.None, 2, null, getString(R.string.software_version), 
	    			"", mAppVersion, false));
        
        mAdapter = new GeneralAdapter(this, listData);
    	mAboutListView.setAdapter(mAdapter);
    }
        
    private void initClickListener() {
    	mAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the language code is checked, so any Chinese locale (for example zh-TW or
				// zh-CN) gets the "tw" pages.
				String country = Locale.getDefault().getLanguage();
				
				String url_terms = "http://www.vendor.example/us/Terms_of_Use_Notice_Privacy_Policy/Official-Site/";
				String url_privacy = "http://www.vendor.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/";
				if(country.equals("zh")) {
					url_terms = "http://www.vendor.example/tw/Terms_of_Use_Notice_Privacy_Policy/Official-Site/";
					url_privacy = "http://www.vendor.example/tw/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/";
				}			
				
				switch (position) {						
					case 0:
						setTitle(getString(R.string.TermsOfUse));
						mAboutListView.setVisibility(View.GONE);
						mAboutWebView.setVisibility(View.VISIBLE); 
				        // Returning false lets the WebView follow links itself, so navigation
				        // stays inside this screen instead of opening another app.
				        mAboutWebView.setWebViewClient(new WebViewClient() {
				            public boolean shouldOverrideUrlLoading(
				            		WebView view, String url) {
				            	return false;
				            }
				        });
						mAboutWebView.loadUrl(url_terms);
						break;
					case 1:
						setTitle(getString(R.string.PrivatePrivacy));
						mAboutListView.setVisibility(View.GONE);
						mAboutWebView.setVisibility(View.VISIBLE); 
				        mAboutWebView.setWebViewClient(new WebViewClient() {
				            public boolean shouldOverrideUrlLoading(
				            		WebView view, String url) {
				            	return false;
				            }
				        });
						mAboutWebView.loadUrl(url_privacy);
						break;   
					// The version row only displays a value and has no action.
					case 2:
						break;
				}
			}        	
        });
    }   
}
