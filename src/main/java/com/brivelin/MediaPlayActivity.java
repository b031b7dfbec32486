/*
 * Plays the media URL passed as the "mediaurl" extra in a VideoView with a media controller,
 * switching to landscape if opened in portrait. The last path segment is shown as the title, then
 * percent-encoded and joined to the start of the base URL from CommonFun.getBaseUrl to form the
 * playback address.
 */
package com.brivelin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MediaPlayActivity extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_play);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// 设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		TextView tv = (TextView) findViewById(R.id.tv_media_play_title);
		String webUrl = CommonFun.getBaseUrl(this);
		
		Intent in = getIntent();
		String mediaurl = in.getStringExtra("mediaurl");
		String title = mediaurl.substring(mediaurl.lastIndexOf("/")+1);
		String preffix = mediaurl.substring(0,mediaurl.lastIndexOf("/")+1);
		
		tv.setText(title);
		
		try
		{
			title = URLEncoder.encode(title, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		// 解决空格转码后变+
		title = title.replaceAll("\\+", "%20");
		String media = preffix+title;
		
		webUrl = webUrl.substring(0, webUrl.lastIndexOf(":") + 5) + media;
		
		VideoView mVideoView = (VideoView) findViewById(R.id.videoView);
		
		System.out.println(webUrl);
		
		mVideoView.setVideoPath(webUrl);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.start();
		
	}
}
