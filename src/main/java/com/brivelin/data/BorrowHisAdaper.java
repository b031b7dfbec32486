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

/**
 * Binds each BorrowHisItem to one row. The list is kept by reference, so changes to it show only
 * after notifyDataSetChanged.
 */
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
        // The id is just the position, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // Views are inflated and looked up only for new rows. Recycled rows reuse the holder
        // stored in their tag.
        if(convertView==null)
        {
            viewholder = new ViewHolder();
            // With a null parent, the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.borrow_his_item,null);

            viewholder.tv1 = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemtitle);
            viewholder.tv2 = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemttiaoma);
            viewholder.tv3 = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemborrowdate);
            viewholder.tv4 = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemshouldgivebackdate);
            viewholder.tv5 = (TextView) convertView.findViewById(R.id.tv_borrow_his_itemgivebackdate);

            convertView.setTag(viewholder);
        }
        else{
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, because a recycled row still shows the previous item's
        // text.
        BorrowHisItem bhi = mBorrowHis.get(position);
        viewholder.tv1.setText(bhi.name);
        viewholder.tv2.setText(bhi.tiaoma);
        viewholder.tv3.setText(bhi.borrowDate);
        viewholder.tv4.setText(bhi.shouldGiveBackDate);
        viewholder.tv5.setText(bhi.giveBackDate);
        return convertView;
    }
    static class ViewHolder
    {
        private TextView tv1;
        private TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
    }
}
