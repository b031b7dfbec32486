/*
 * Robolectric tests for the tabbed main screen, login, registration, paper-book search, personal
 * centre and borrow history, all against the local server. Login state lives in the shared strings
 * "login_user_acount" and "login_user_password". When these are set before start, the screen logs
 * in by itself, so loggedIn only has to wait for the tabs. Reader requests use keyReaderUrl, which
 * the tests point at DEAD_URL to force failures.
 */
package com.brivelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelin.data.PaperBookItem;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 6: start, log in, register, paper-book search, personal centre, borrow history. */
public class NewMainActivityTest extends AppTestBase {

	private NewMainActivity start() {
		return Robolectric.buildActivity(NewMainActivity.class).setup().get();
	}

	/**
	 * Saved credentials make the new screen log in on its own. The tabs become visible once the
	 * background login reply arrives.
	 */
	private NewMainActivity loggedIn() throws Exception {
		CommonFun.setShareString(app, "login_user_acount", "test001");
		CommonFun.setShareString(app, "login_user_password", "123456");
		final NewMainActivity a = start();
		waitFor(() -> a.findViewById(R.id.main_tabs).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void startShowsOnlyTheLogin() {
		NewMainActivity a = start();
		FragmentManager fm = a.getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.fragment1) instanceof Fragment1);
		assertTrue(fm.findFragmentById(R.id.fragment2) instanceof Fragment2);
		// The third page stays hidden, while the login page is the only one shown.
		assertTrue(fm.findFragmentById(R.id.fragment3).isHidden());
		assertTrue(fm.findFragmentById(R.id.fragment4) instanceof Fragment4);
		assertTrue(fm.findFragmentById(R.id.fragment_about).isHidden());
		assertTrue(fm.findFragmentById(R.id.fragment_login).isVisible());
		assertTrue(a.findViewById(R.id.login_btn).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.main_tabs).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.main_tab_content).getVisibility());
	}

	@Test
	public void loginShowsPaperSearchAndIsRememberedForTheNextStart() throws Exception {
		final NewMainActivity a = start();
		type(a, R.id.login_user_name, "test001");
		type(a, R.id.login_user_password, "123456");
		a.findViewById(R.id.login_btn).performClick();
		waitFor(() -> a.findViewById(R.id.main_tabs).getVisibility() == View.VISIBLE);
		assertTrue(a.findViewById(R.id.f2_ib_search).isShown());
		assertFalse(a.findViewById(R.id.login_btn).isShown());
		// A successful login stores the account, and that lets the next start skip the form.
		assertEquals("test001", CommonFun.getShareString(app, "login_user_acount", null));

		final NewMainActivity next = start();
		waitFor(() -> next.findViewById(R.id.main_tabs).getVisibility() == View.VISIBLE);
	}

	@Test
	public void refusedOrFailedLoginSaysSo() throws Exception {
		NewMainActivity a = start();
		type(a, R.id.login_user_name, "test001");
		type(a, R.id.login_user_password, "wrong");
		a.findViewById(R.id.login_btn).performClick();
		waitForToast("登录失败!");
		// A refused login stores nothing.
		assertNull(CommonFun.getShareString(app, "login_user_acount", null));

		// showedToast would still match the first toast, so the record is cleared before the
		// second failure.
		ShadowToast.reset();
		// An unreachable reader address yields the same failure toast and keeps the tabs hidden.
		CommonFun.setShareString(app, CommonFun.keyReaderUrl, DEAD_URL);
		a.findViewById(R.id.login_btn).performClick();
		waitForToast("登录失败!");
		assertEquals(View.GONE, a.findViewById(R.id.main_tabs).getVisibility());
	}

	@Test
	public void registerOpensTheRegistrationPage() {
		NewMainActivity a = start();
		a.findViewById(R.id.reg_btn).performClick();
		Intent i = nextStarted(a);
		// Registration opens an http page with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getData().toString().startsWith("http"));
	}

	@Test
	public void paperSearchListsRowsAndLoadsMore() throws Exception {
		final NewMainActivity a = loggedIn();
		a.findViewById(R.id.f2_ib_search).performClick();
		// An empty keyword only shows a prompt.
		waitForToast("请输入检索关键字");

		type(a, R.id.f2_et_search_input, "文学");
		a.findViewById(R.id.f2_ib_search).performClick();
		final ListView lv = (ListView) a.findViewById(R.id.f2_lv_result);
		// Ten result rows plus one footer gives 11.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		assertEquals(1, lv.getFooterViewsCount());
		PaperBookItem first = (PaperBookItem) lv.getAdapter().getItem(0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(first.ztming, ((TextView) row.findViewById(R.id.paperbook_listitem_tv1)).getText().toString());
		assertTrue(first.ztming.contains("文学"));
		assertEquals("12", ((TextView) row.findViewById(R.id.paperbook_listitem_tv2)).getText().toString());
		assertEquals(first.zrsming, ((TextView) row.findViewById(R.id.paperbook_listitem_tv8)).getText().toString());

		// Clicking the footer loads the next page, which adds one row.
		lv.performItemClick(lv.getAdapter().getView(10, null, lv), 10, 10);
		waitFor(() -> lv.getAdapter().getCount() == 12);
	}

	private static Handler handler(Object fragment, String name) throws Exception {
		// The handler is read by its private field name, so renaming that field breaks this test.
		Field f = fragment.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (Handler) f.get(fragment);
	}

	@Test
	public void repliesAfterTheScreenIsGoneAreDropped() throws Exception {
		ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
		FragmentManager fm = c.get().getSupportFragmentManager();
		Handler login = handler(fm.findFragmentById(R.id.fragment_login), "mLoginHandler");
		Handler search = handler(fm.findFragmentById(R.id.fragment2), "mSearchHandler");
		// After destroy, a login reply and a search error are still delivered. The test passes as
		// long as handling them throws nothing.
		c.pause().stop().destroy();
		login.obtainMessage(0, "{\"flag\":\"Y\"}").sendToTarget();
		search.sendEmptyMessage(-1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void personalCentreLogsOutShowsAboutAndOpensHistory() throws Exception {
		NewMainActivity a = loggedIn();
		a.findViewById(R.id.main_tab1).performClick();
		shadowOf(a.getMainLooper()).idle();
		a.findViewById(R.id.f1_btn_about).performClick();
		shadowOf(a.getMainLooper()).idle();
		TextView about = (TextView) a.findViewById(R.id.fragment_about_text);
		assertTrue(about.isShown());
		assertTrue(about.getText().toString().contains("1984"));
		// Back closes the about page and returns to the personal centre.
		a.onBackPressed();
		shadowOf(a.getMainLooper()).idle();
		assertFalse(about.isShown());
		assertTrue(a.findViewById(R.id.f1_btn_borrow_his).isShown());

		a.findViewById(R.id.f1_btn_borrow_his).performClick();
		assertEquals(BorrowHisActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		// Logging out shows the login page again and hides the tab content.
		a.findViewById(R.id.f1_btn_logout).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.login_btn).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.main_tab_content).getVisibility());
	}

	@Test
	public void borrowHistoryShowsTheLoggedInReadersLoans() throws Exception {
		// The history screen reads the saved account, and the server has three loans for
		// reader002.
		CommonFun.setShareString(app, "login_user_acount", "reader002");
		BorrowHisActivity a = Robolectric.buildActivity(BorrowHisActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_borrow_his_content);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("B0002001", ((TextView) row.findViewById(R.id.tv_borrow_his_itemttiaoma)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_borrow_his_itemtitle)).getText().length() > 0);
		assertTrue(((TextView) row.findViewById(R.id.tv_borrow_his_itemborrowdate)).getText().length() > 0);
	}

	@Test
	public void borrowHistoryFailureSaysSo() throws Exception {
		// An unreachable reader address ends in the request-failed toast.
		CommonFun.setShareString(app, CommonFun.keyReaderUrl, DEAD_URL);
		Robolectric.buildActivity(BorrowHisActivity.class).setup();
		waitForToast("数据请求失败!");
	}
}
