/*
 * Robolectric tests for the media screen and the player against the local server. The list loads
 * ten items a page plus a load-more row. A failed load shows that row again, a full load removes
 * it, and the audio, video and search views each refill the same ListView. The player test checks
 * how a relative media path becomes the address handed to VideoView.
 */
package com.brivelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 14 and 15: the media lists and the player. */
public class MediaTest extends AppTestBase {

	private static String row(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.id_tv_media_title)).getText().toString();
	}

	@Test
	public void mediaListsPageSwitchSearchAndPlay() throws Exception {
		CommonFun.setBaseUrl(app, server.url());
		MMediaActivity a = Robolectric.buildActivity(MMediaActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.id_lv_mmedia_content);
		// Ten audio items plus the load-more row gives 11.
		waitFor(() -> lv.getAdapter().getCount() == 10 + 1);
		assertEquals("\uD83C\uDFB5春江花月夜.mp3", row(lv, 0));
		CommonFun.setBaseUrl(app, DEAD_URL);
		// With DEAD_URL the load-more request fails and the row's text shows again.
		lv.performItemClick(null, 10, 10);
		final View more = lv.getAdapter().getView(10, null, lv).findViewById(R.id.tv_media_loadmore);
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		CommonFun.setBaseUrl(app, server.url());
		lv.performItemClick(null, 10, 10);
		// After the retry, 10 + 3 items with no footer gives 13.
		waitFor(() -> lv.getAdapter().getCount() == 13);
		assertEquals(0, lv.getFooterViewsCount());

		a.vedioBtnAction(null);
		waitFor(() -> lv.getAdapter().getCount() == 10 + 1);
		assertEquals("\uD83C\uDFA5中国古代建筑.mp4", row(lv, 0));

		type(a, R.id.et_mmedia_search_input, "中国");
		a.searchBtnAction(null);
		// The keyword search returns three rows and no load-more row.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 2, 2);
		Intent play = nextStarted(a);
		assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("/media/video/航拍中国 第一集.mp4", play.getStringExtra("mediaurl"));
	}

	@Test
	public void playerGetsTheEncodedMediaAddress() throws Exception {
		CommonFun.setBaseUrl(app, server.url());
		Intent i = new Intent(app, MediaPlayActivity.class).putExtra("mediaurl", "/media/music/Moon River.mp3");
		MediaPlayActivity a = Robolectric.buildActivity(MediaPlayActivity.class, i).setup().get();
		assertEquals("Moon River.mp3", ((TextView) a.findViewById(R.id.tv_media_play_title)).getText().toString());
		VideoView v = (VideoView) a.findViewById(R.id.videoView);
		// The title is the last path segment. The address joins the base address with the path,
		// and its space is encoded as %20.
		assertEquals(server.url() + "/media/music/Moon%20River.mp3", shadowOf(v).getVideoPath());
	}
}
