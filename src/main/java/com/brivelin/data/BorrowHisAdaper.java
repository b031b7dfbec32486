/*
 * Feeds a ListView with borrowing-history rows, one per BorrowHisItem in the list given to the
 * constructor, each inflated from borrow_his_item. getCount and getItem index straight into that
 * list, so row positions and list indices match one to one. getView recycles rows through a
 * ViewHolder kept as the view's tag, so the five TextViews are looked up once per inflated row and
 * then refilled for each position.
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

public class BorrowHisAdaper extends BaseAdapter {
    private ListView mListView;
    private Activity mContext;
    private ArrayList<BorrowHisItem> mBorrowHis;

    public BorrowHisAdaper(Activity activity,ListView lv,ArrayList<BorrowHisItem> bhi)
    {
        super();
        mListView = lv;
        mContext = activity ;
        mBorrowHis=bhi;
    }

    @Override
    public int getCount() {
        return mBorrowHis.size();
    }

    @Override
    public Object getItem(int position) {
        return mBorrowHis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // A null convertView means no recycled row is offered, so one is inflated and its views
        // cached; otherwise the holder saved in the tag is reused.
        if(convertView==null)
        {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.borrow_his_item,null);

            viewholder.title = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemtitle);
            viewholder.barcode = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemttiaoma);
            viewholder.borrowDate = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemborrowdate);
            viewholder.shouldGiveBackDate = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemshouldgivebackdate);
            viewholder.giveBackDate = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemgivebackdate);

            convertView.setTag(viewholder);
        }
        else{
            viewholder = (ViewHolder) convertView.getTag();
        }
        // All five texts are set on every call, since a recycled row still shows the item it
        // displayed last.
        BorrowHisItem bhi = mBorrowHis.get(position);
        viewholder.title.setText(bhi.name);
        viewholder.barcode.setText(bhi.tiaoma);
        viewholder.borrowDate.setText(bhi.borrowDate);
        viewholder.shouldGiveBackDate.setText(bhi.shouldGiveBackDate);
        viewholder.giveBackDate.setText(bhi.giveBackDate);
        return convertView;
    }
    /**
     * Caches a row's TextViews so findViewById runs once per inflated row, not on each scroll.
     */
    static class ViewHolder
    {
        private TextView title;
        private TextView barcode;
        public TextView borrowDate;
        public TextView shouldGiveBackDate;
        public TextView giveBackDate;
    }
}
