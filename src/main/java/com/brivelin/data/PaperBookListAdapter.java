/*
 * Binds a list of PaperBookItem records to a ListView, one row per item inflated from
 * paperbook_list_item. getCount and getItem index directly into the list given to the constructor,
 * and getItemId reuses the position. getView recycles rows through a ViewHolder kept in the view
 * tag, so the eight TextViews are found once per inflated row and then refilled for each position.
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

public class PaperBookListAdapter extends BaseAdapter {
    private ListView mListView;
    private Activity mContext;
    private ArrayList<PaperBookItem> mBooks;

    public PaperBookListAdapter(Activity activity,ListView lv,ArrayList<PaperBookItem> items)
    {
        super();
        mListView = lv;
        mContext = activity ;
        mBooks=items;
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position as id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // Inflate and cache only when no recycled row is offered; a recycled row already carries
        // its holder as the tag.
        if(convertView==null)
        {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.paperbook_list_item,null);

            viewholder.tv1 = (TextView) convertView.findViewById(R.id.paperbook_listitem_tv1);
            viewholder.tv2 = (TextView) convertView.findViewById(R.id.paperbook_listitem_tv2);
            viewholder.tv3 = (TextView) convertView.findViewById(R.id.paperbook_listitem_tv3);
            viewholder.tv4 = (TextView) convertView.findViewById(R.id.paperbook_listitem_tv4);
            viewholder.tv5 = (TextView) convertView.findViewById(R.id.paperbook_listitem_tv5);
            viewholder.tv6 = (TextView) convertView.findViewById(R.id.paperbook_listitem_tv6);
            viewholder.tv7 = (TextView) convertView.findViewById(R.id.paperbook_listitem_tv7);
            viewholder.tv8 = (TextView) convertView.findViewById(R.id.paperbook_listitem_tv8);

            convertView.setTag(viewholder);
        }
        else{
            viewholder = (ViewHolder) convertView.getTag();
        }

        // All eight fields are written on every call so a recycled row keeps nothing from its
        // previous item.
        PaperBookItem pbi_current = mBooks.get(position);
        viewholder.tv1.setText(pbi_current.ztming);
        // count is an int, so string concatenation turns it into text (3 becomes "3"); passing the
        // int itself would pick setText(int), which reads it as a string resource id.
        viewholder.tv2.setText(pbi_current.count+"");
        viewholder.tv3.setText(pbi_current.cz1mingcheng);
        viewholder.tv4.setText(pbi_current.czid1);
        viewholder.tv5.setText(pbi_current.sshao);
        viewholder.tv6.setText(pbi_current.levelname);
        viewholder.tv7.setText(pbi_current.tiaoma);
        viewholder.tv8.setText(pbi_current.zrsming);

        return convertView;
    }
    /**
     * Holds the eight TextViews of one row, filled once when that row is inflated.
     */
    static class ViewHolder  {
        private TextView tv1;
        private TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public TextView tv6;
        public TextView tv7;
        public TextView tv8;
    }

}
