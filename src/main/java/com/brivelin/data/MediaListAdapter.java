/*
 * Shows a list of path strings in a ListView, one text row per entry, and reuses recycled rows
 * through a ViewHolder kept in the row's tag. Each title is the text after the last slash. It gets
 * a fixed prefix when the extension is exactly mp3 or mp4.
 */
package com.brivelin.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelin.R;

import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter {
    private final Activity mContext;
    private final ListView mListView;
    private final ArrayList<String> mMedias;

    public MediaListAdapter(Activity context, ListView lv,
                            ArrayList<String> medias) {
        this.mContext = context;
        this.mListView = lv;
        this.mMedias = medias;

    }

    /**
     * get list items count
     */
    public int getCount() {
        return mMedias.size();
    }

    public Object getItem(int position) {
        return mMedias.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**ViewHolder pattern keep track of the last views inflated*/
        ViewHolder viewHolder = null;

        // Inflate and cache the TextView only when no recycled row is supplied; otherwise reuse
        // the holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.media_list_item, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.id_tv_media_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        String mediaName = mMedias.get(position);
        // The extension is the text after the last dot, compared case-sensitively, so "a/b.MP3"
        // gets no prefix; with no dot, lastIndexOf gives -1 and the whole string counts as the
        // extension.
        String fileExtension = mediaName.substring(mediaName.lastIndexOf(".")+1);
        String title;
                if ("mp3".equals(fileExtension)){
                    // Example: "music/song.mp3" gives the prefix followed by "song.mp3"; a path
                    // with no slash keeps the whole string, since -1 + 1 is 0.
                    title = "\uD83C\uDFB5"+mediaName.substring(mediaName.lastIndexOf("/")+1);
                }else if("mp4".equals(fileExtension)){
                    title = "\uD83C\uDFA5"+mediaName.substring(mediaName.lastIndexOf("/")+1);
                }else {
                    title = mediaName.substring(mediaName.lastIndexOf("/")+1);
                }

        viewHolder.title.setText(title);
        return convertView;
    }


    /**
     * ViewHolder caching for media item view
     */
    static class ViewHolder {
        public TextView title;
    }
}
