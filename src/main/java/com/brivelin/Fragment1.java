/*
 * Menu screen hosted by NewMainActivity with three buttons: logout and about call back into the
 * host activity, and borrow history opens BorrowHisActivity. The buttons are looked up after the
 * fragment's view is attached to the activity.
 */
package com.brivelin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Fragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment1, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity, which only finds them once this fragment's layout is
		// attached, hence onActivityCreated rather than onCreateView.
		Button btn_login_out = (Button) this.getActivity().findViewById(
				R.id.f1_btn_logout);
		Button btn_about = (Button) this.getActivity().findViewById(
				R.id.f1_btn_about);
		Button btn_borrow_his = (Button) this.getActivity().findViewById(
				R.id.f1_btn_borrow_his);
		// The cast needs the host to be NewMainActivity; any other host throws ClassCastException
		// when the button is clicked.
		btn_login_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewMainActivity) Fragment1.this.getActivity()).showLogin();
			}
		});
		btn_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewMainActivity) Fragment1.this.getActivity()).showAbout(true);
			}
		});
		btn_borrow_his.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Fragment1.this.getActivity(),BorrowHisActivity.class);
				Fragment1.this.startActivity(i);
			}
		});
	}

}
