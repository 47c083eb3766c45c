/*
 * Shows one navigation item's web page inside the shared web screen and reloads it when that
 * item's URL changes. handleIntent picks the item by intent index before the base onCreate loads
 * anything, so the item's URL replaces any intent URL. The page is reloaded with history cleared
 * in three cases: the item reports a new URL, a resume finds GlobalData.isReload set, or a
 * reconnect finds no URL and starts a login instead. The activity registers with LoginModel while
 * it lives, so an API load failure can bring up the error page.
 */
package com.ixvitro.bqpublic.activity;

import android.os.Bundle;
import android.view.View;

import com.ixvitro.bqpublic.activity.main.LoginModel;
import com.ixvitro.bqpublic.activity.main.NavigationStyle;
import com.ixvitro.bqpublic.activity.navitem.AbsWebNavItem;
import com.ixvitro.bqpublic.activity.navitem.INavItemUrlChanged;
import com.ixvitro.bqpublic.common.GlobalData;

public class BQMainWebActivity extends BqPublicWebActivity  implements INavItemUrlChanged, LoginModel.ILoadApiFailureListener{
	
	public static final String INTENT_NAVIGAITEM_INDEX = "navigation_index";
	
	private AbsWebNavItem item ;


	
	/**页面回到足迹点*/
	@Override
	protected void showLeftBtn(int step){
		
		if(step<1){
			leftBtn.setVisibility(View.INVISIBLE);
		}else{
			leftBtn.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hides the button that findView made visible, because the root page has nothing to go
		// back to.
		leftBtn.setVisibility(View.GONE);
		titleTv.setText(item.getWebShowTitle());
		
		LoginModel.registerListener(this);
		// If login already happened, the failure path runs now; it only shows the error page when
		// no URL is known yet.
		if(LoginModel.isHasLogin()){
			doLoadFailure();
		}
		
	}
	

	@Override
	protected void handleReconnect(){
		// An empty item URL means the base address was never loaded, so logging in again is tried
		// instead of reloading a page.
		if(item.getUrl().length()<1){
			LoginModel lm = new LoginModel();
			lm.login();
		}else{
			super.handleReconnect();
		}
	}
	
	@Override
	protected void handleIntent() {
		super.handleIntent();
		
		// Index 0 is used when the intent carries no index.
		int index = getIntent().getIntExtra(INTENT_NAVIGAITEM_INDEX, 0);
		 item = (AbsWebNavItem) NavigationStyle.getInstace().getNavigationItem(index);
		item.setiChanged(this);
		
		// The item's URL wins over any article_url extra, so the base onCreate loads the item's
		// page.
		if(!item.getUrl().equals(url)){
			url = item.getUrl();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The global flag is consumed at once, so only one resume acts on it.
		if(GlobalData.isReload){
			GlobalData.isReload=false;
			// Reloads only when a URL exists and the WebView is not already showing the item's
			// URL.
			if(url.length()>0&& !item.getUrl().equals(webView.getUrl())){
				setShouldClearHistory(true);
				reloadUrl();
			}
		}
	}
	
	private void checkBaseApi(){
		if(GlobalData.baseUrl.length()<1){
			LoginModel lm = new LoginModel();
			lm.login();
		}
	}

	@Override
	protected void showRightBtn(int step) {
		
	}

	

	
	@Override
	public void notifyUrlChanged(String newUrl) {
			
		// An unchanged URL is ignored; a new one is stored right away, and the reload is posted to
		// the UI thread, so this can be called from any thread.
		if(!newUrl.equals(url)){
			url = newUrl;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setShouldClearHistory(true);
					reloadUrl();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginModel.removeListener(this);
	}


	@Override
	public void doLoadFailure() {
		super.doLoadApiFailure();
	}

}
