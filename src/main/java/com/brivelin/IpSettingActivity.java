/*
 * Lets the user enter the server address and checks it with CommonFun.checkBaseUrl on a background
 * thread. Only after a successful check does it return the address to the caller with
 * IPSETTING_RESULT_CODE. The field starts with the saved address, and urlCheckHandler records each
 * check's outcome in bCheckOk for gotoBookStoreBtnAction to read.
 */
package com.brivelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class IpSettingActivity extends Activity {

	private EditText mEtAddress;
	/**
	 * True only after the latest check succeeded; a failed check clears it again.
	 */
	private Boolean bCheckOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ip_setting);
		initViews();
	}

	private void initViews() {
		this.bCheckOk = false;
		this.mEtAddress = (EditText) findViewById(R.id.et_ipsetting_address);
		String baseUrlString = CommonFun.getBaseUrl(this);
		if (baseUrlString != null){
			this.mEtAddress.setText(baseUrlString);
			this.mEtAddress.setSelection(baseUrlString.length());
		}
	}

	/**
	 * Created with the activity on the main thread, so messages from the check thread arrive here,
	 * where a Toast may be shown. MESSAGE_NETWORK_ERR, which comes before the failure message
	 * after an IOException, has no case and is ignored.
	 */
	private final Handler urlCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonFun.BASEURL_CHECKED_RESULT_OK:
				bCheckOk = true;
				Toast.makeText(IpSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case CommonFun.MESSAGE_DATA_ERR:
			case CommonFun.BASEURL_CHECKED_RESULT_ERR:
				bCheckOk = false;
				Toast.makeText(IpSettingActivity.this, "检测失败，请检查是否填写有误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void saveAndTestBtnAction(View v) {
		String url = this.mEtAddress.getText().toString();
		if (null == url || "".equals(url) || !url.startsWith("http://")) {
			Toast.makeText(this, "请输入正确url地址", Toast.LENGTH_SHORT).show();
			return;
		}
		CommonFun.checkBaseUrl(this, url, this.urlCheckHandler);
	}

	public void backBtnAction(View v) {
		this.finish();
	}

	public void gotoBookStoreBtnAction(View v) {
		// Returns the address that passed the check and was saved, even if the field was edited
		// since.
		if (this.bCheckOk) {
			Intent intent = new Intent();
			intent.putExtra(CommonFun.keyBaseUrl, CommonFun.getBaseUrl(this));
			this.setResult(CommonFun.IPSETTING_RESULT_CODE, intent);
			this.finish();
		}else{
			Toast.makeText(this, "请先\"测试并保存\"！", Toast.LENGTH_SHORT).show();
		}
	}

}
