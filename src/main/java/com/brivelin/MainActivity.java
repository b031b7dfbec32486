package com.brivelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The e-book shelf: opens shelf search, the bookstore, media and the server address screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The request methods read the cached address, so it is loaded before any screen opens.
		CommonFun.getBaseUrl(this);
	}

	public void shelfSearchBtnAction(View v) {
		startActivityForResult(new Intent(this, ShelfSearchActivity.class), CommonFun.SHELFSEARCH_REQUEST_CODE);
	}

	public void bookStoreBtnAction(View v) {
		// Without a saved address the bookstore has no server, so the address screen opens first.
		if (CommonFun.getBaseUrl(this) == null) {
			ipSettingBtnAction(v);
		} else {
			startActivityForResult(new Intent(this, BookStoreActivity.class), CommonFun.BOOKSTORE_REQUEST_CODE);
		}
	}

	public void mediaBtnAction(View v) {
		startActivity(new Intent(this, MMediaActivity.class));
	}

	public void ipSettingBtnAction(View v) {
		startActivityForResult(new Intent(this, IpSettingActivity.class), CommonFun.IPSETTING_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "Go to bookstore" on the address screen comes back here after a good check.
		if (requestCode == CommonFun.IPSETTING_REQUEST_CODE && resultCode == CommonFun.IPSETTING_RESULT_CODE) {
			bookStoreBtnAction(null);
		}
	}
}
