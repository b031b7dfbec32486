/*
 * Hosts six fragments declared in its layout and switches between them by showing one and hiding
 * the others. onCreate hides all but the login fragment. FragmentLogin calls hideLogin after a
 * successful sign-in, which shows the tab bar and the search fragment f2. The tab handlers switch
 * fragments and highlight the chosen tab, showLogin and showAbout hide the tab area around a
 * full-screen fragment, and Back leaves About before leaving the activity.
 */
package com.brivelin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

public class NewMainActivity extends AppCompatActivity {

    private Fragment1 f1;
    private Fragment2 f2;
    private Fragment3 f3;
    private Fragment4 f4;
    private FragmentLogin fLogin;
    private AboutFragment fAbout;

    private ViewGroup tabContent;
    private ViewGroup tabs;
    /**
     * Account of the signed-in reader, set by FragmentLogin after a successful login.
     */
    private String readerBarcode; // 读者账号

    public void setReaderBarcode(String readerBarcode) {
        this.readerBarcode = readerBarcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        tabContent = (ViewGroup) findViewById(R.id.main_tab_content);
        tabs = (ViewGroup) findViewById(R.id.main_tabs);

        FragmentManager fmng = getSupportFragmentManager();
        // The fragments are declared in the layout, so they are looked up by id rather than
        // created. Each cast fails if an id holds a different class.
        f1 = (Fragment1) fmng.findFragmentById(R.id.fragment1);
        f2 = (Fragment2) fmng.findFragmentById(R.id.fragment2);
        f3 = (Fragment3) fmng.findFragmentById(R.id.fragment3);
        f4 = (Fragment4) fmng.findFragmentById(R.id.fragment4);
        fLogin = (FragmentLogin) fmng.findFragmentById(R.id.fragment_login);
        fAbout = (AboutFragment) fmng.findFragmentById(R.id.fragment_about);

        // fLogin is left out of the hide list, so it stays visible at start.
        FragmentTransaction transaction = fmng.beginTransaction();
        transaction.hide(f1);
        transaction.hide(f2);
        transaction.hide(f3);
        transaction.hide(f4);
        transaction.hide(fAbout);
        transaction.commit();

    }

    /**
     * Shows the first tab's fragment, hides the other tab fragments and marks tab 1 with the
     * #cccccc background. fLogin and fAbout are not touched.
     */
    public void tab1Clicked(View v) {
        FragmentManager fmng = getSupportFragmentManager();
        FragmentTransaction transaction = fmng.beginTransaction();
        transaction.show(f1);
        transaction.hide(f2);
        transaction.hide(f3);
        transaction.hide(f4);

        transaction.commit();

        View tab1 = findViewById(R.id.main_tab1);
        View tab2 = findViewById(R.id.main_tab2);
        View tab3 = findViewById(R.id.main_tab3);

        tab1.setBackgroundColor(Color.parseColor("#cccccc"));
        tab2.setBackgroundColor(Color.TRANSPARENT);
        tab3.setBackgroundColor(Color.TRANSPARENT);
    }

    public void tab2Clicked(View v) {
        FragmentManager fmng = getSupportFragmentManager();
        FragmentTransaction transaction = fmng.beginTransaction();
        transaction.hide(f1);
        transaction.show(f2);
        transaction.hide(f3);
        transaction.hide(f4);
        transaction.commit();

        View tab1 = findViewById(R.id.main_tab1);
        View tab2 = findViewById(R.id.main_tab2);
        View tab3 = findViewById(R.id.main_tab3);

        tab2.setBackgroundColor(Color.parseColor("#cccccc"));
        tab1.setBackgroundColor(Color.TRANSPARENT);
        tab3.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Opens MainActivity as a separate screen and leaves the fragments and tab highlight as they
     * were.
     */
    public void tab3Clicked(View v) {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    // 显示登录界面，隐藏主界面
    public void showLogin() {
        tabContent.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);

        FragmentManager fmng = getSupportFragmentManager();
        FragmentTransaction transaction = fmng.beginTransaction();

        transaction.show(fLogin);
        transaction.hide(f1);
        transaction.hide(f2);
        transaction.hide(f3);
        transaction.hide(f4);
        transaction.commit();
    }

    // 隐藏登录界面，显示主界面
    public void hideLogin() {
        tabContent.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);

        FragmentManager fmng = getSupportFragmentManager();
        FragmentTransaction transaction = fmng.beginTransaction();
        transaction.hide(fLogin);
        transaction.hide(f1);
        transaction.show(f2);
        transaction.hide(f3);
        transaction.hide(f4);
        transaction.commit();

        View tab1 = findViewById(R.id.main_tab1);
        View tab2 = findViewById(R.id.main_tab2);
        View tab3 = findViewById(R.id.main_tab3);

        tab2.setBackgroundColor(Color.parseColor("#cccccc"));
        tab1.setBackgroundColor(Color.TRANSPARENT);
        tab3.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * true hides the tab area and every tab fragment behind About. false restores the tab area and
     * shows the first tab's fragment, without changing which tab is highlighted.
     */
    public void showAbout(boolean bShow) {
        FragmentManager fmng = getSupportFragmentManager();
        FragmentTransaction transaction = fmng.beginTransaction();
        if (bShow) {
            tabContent.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            transaction.show(fAbout);
            transaction.hide(f1);
            transaction.hide(f2);
            transaction.hide(f3);
            transaction.hide(f4);
        } else {
            tabContent.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            transaction.hide(fAbout);
            transaction.show(f1);
            transaction.hide(f2);
            transaction.hide(f3);
            transaction.hide(f4);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // With About showing, Back returns to the tabs instead of leaving the activity.
        if (fAbout.isVisible()) {
            showAbout(false);
        }
        else {
            super.onBackPressed();
        }
    }
}
