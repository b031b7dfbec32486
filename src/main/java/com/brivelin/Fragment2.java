/*
 * Runs a paged keyword search for paper books and shows the results in a list, ten per page. The
 * search button trims the keyword, and prepareSearch resets the paging state. search then fetches
 * one page on a worker thread through getRequst and reports each step to mSearchHandler. The
 * handler runs on the main thread: it parses the JSON reply and passes it to fillUI, which appends
 * to mSearchResult and shows or removes a load-more footer. Tapping that footer asks for mCurPage
 * + 1. mCurPage, mFirstSearch and mSearchResult are shared between these steps and are only
 * changed on the main thread.
 */
package com.brivelin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelin.data.PaperBookItem;
import com.brivelin.data.PaperBookListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Fragment2 extends Fragment {
    EditText mSearchInput;
    ProgressDialog loadingDialog = null;
    ListView mResultList;
    PaperBookListAdapter mAdapter;
    /**
     * Page whose results were last shown: 1 after prepareSearch, then the page carried in arg1 of
     * each successful reply.
     */
    int mCurPage;
    /**
     * Trimmed keyword of the current search, reused unchanged by every load-more request.
     */
    String mCurKey;
    /**
     * Results of every page loaded so far for the current keyword; the adapter is built over this
     * same list, so appending and calling notifyDataSetChanged is enough to show a new page.
     */
    private ArrayList<PaperBookItem> mSearchResult=new ArrayList<PaperBookItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSearchInput = (EditText) getActivity().findViewById(R.id.f2_et_search_input);
        ImageButton btn_search = (ImageButton)getActivity().findViewById(R.id.f2_ib_search);
        mResultList = (ListView)getActivity().findViewById(R.id.f2_lv_result);

        // One footer view is inflated and kept, so fillUI can add and remove this same instance as
        // pages come and go.
        View footer = getActivity().getLayoutInflater().inflate(R.layout.bookstore_list_footer,null);
        mListFooter = footer;
        mPbLoadmore=(ProgressBar)footer.findViewById(R.id.pb_bookstore_loadmore);
        mTvLoadmore=(TextView)footer.findViewById(R.id.tv_bookstore_loadmore);

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "纸质书检索按钮按下", Toast.LENGTH_LONG).show();
                mCurKey=mSearchInput.getText().toString().trim();
                // An empty or all-space keyword only shows a toast and sends no request.
                if (mCurKey.length() == 0) {
                    Toast.makeText(getActivity(), "请输入检索关键字", Toast.LENGTH_LONG).show();
                } else {
                    // prepareSearch must run first: it sets mCurPage to 1 and mFirstSearch to 1,
                    // which makes fillUI rebuild the totals and the adapter for the new keyword.
                    prepareSearch();
                    search(mCurPage,mCurKey);
                }
            }

        });
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击列表底部的"加载更多"时请求下一页. mCurPage moves only when that page comes.
                if (position >= mSearchResult.size()) {
                    // The spinner replaces the footer text until the handler's success or failure
                    // case swaps them back.
                    mPbLoadmore.setVisibility(View.VISIBLE);
                    mTvLoadmore.setVisibility(View.GONE);
                    search(mCurPage + 1, mCurKey);
                }
            }
        } );

    }

    int mPageSize;
    /**
     * Total pages for the current keyword, computed once from the first reply and compared with
     * mCurPage to decide whether the footer stays.
     */
    int mAllpages;
    int mTotalCount;
    /**
     * 1 marks the next reply as the first page of a new search; fillUI sets it to -1 after
     * building the adapter.
     */
    int mFirstSearch;
    View mListFooter;
    TextView mTvLoadmore;
    ProgressBar mPbLoadmore;


    /**
     * Clears results from any earlier keyword so the new pages are not mixed with them, hides the
     * keyboard and shows the blocking progress dialog.
     */
    void prepareSearch() {
        Toast.makeText(getActivity(), "纸质书检索准备", Toast.LENGTH_LONG).show();
        closeInputMethod();
        showProgressDialog();
        mSearchResult.clear();
        mCurPage=1;
        mPageSize = 10;
        mAllpages = 0;
        mTotalCount = 0;
        mFirstSearch=1;
    }

    /**
     * Fetches one page on a new thread and hands everything back through mSearchHandler: what 1, 2
     * and 3 as progress, then either -1, or 0 with the body in obj and the page in arg1 followed
     * by 4.
     */
    void search(final int page, final String key) {
        new Thread(){
            @Override
            public void run() {
                Message msg;
                mSearchHandler.sendEmptyMessage(1);

                String ecodeKey="";
                try {
                    ecodeKey = URLEncoder.encode(key,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mSearchHandler.sendEmptyMessage(2);
                // The base URL comes from shared settings under keyReaderUrl, with a built-in
                // default; num=10 matches the division by 10 in fillUI.
                String path = CommonFun.getShareString(getActivity(), CommonFun.keyReaderUrl, "http://203.0.113.20:8899") + "/cslinks/rest/app_bookJianSuo?type=all&mode=all&num=10&page="+page+"&content="+ ecodeKey;
                String searchResult = getRequst(path);

                mSearchHandler.sendEmptyMessage(3);
                // getRequst returns null after a non-200 reply or an I/O error, and an empty body
                // counts as a failure too.
                if (searchResult==null || searchResult.length()==0) {
                    mSearchHandler.sendEmptyMessage(-1);
                } else {
                    msg=new Message();
                    msg.what=0;
                    msg.obj=searchResult;
                    msg.arg1=page;
                    mSearchHandler.sendMessage(msg);
                    mSearchHandler.sendEmptyMessage(4);
                }
            }
        }.start();
    }

    /**
     * A null list is ignored, leaving the footer and list unchanged. On the first page the total
     * comes from the count field of the first item, and the page count rounds up: count 25 gives
     * 25 % 10 = 5, so 25 / 10 + 1 = 3 pages, while count 30 gives exactly 3.
     */
    void fillUI(ArrayList<PaperBookItem> result) {
        if (result != null) {
            if (mFirstSearch==1) { //是否首次检索
                if (result.size()<=0) {
                    mTotalCount = 0;
                }
                else {
                    mTotalCount = result.get(0).count; //从第一个取总记录
                }
                if ( mTotalCount%10==0 ) {
                    mAllpages=mTotalCount/10;
                } else {
                    mAllpages=mTotalCount/10+1;
                }
            }
            // The footer stays while more pages remain: page 2 of 3 keeps it, page 3 of 3 removes
            // it. The footer count checks keep it from being added twice or removed when absent.
            if (mCurPage<mAllpages) { //还有下一页
                if (mResultList.getFooterViewsCount() == 0)
                {
                    mResultList.addFooterView(mListFooter);
                }
            }
            else { //单页
                if (mResultList.getFooterViewsCount() > 0){
                    mResultList.removeFooterView(mListFooter);
                }
            }

            mSearchResult.addAll(result);
            if (mFirstSearch==1) { //是否首次检索
                mResultList.setVisibility(View.VISIBLE);
                // The adapter is created only here, so later pages depend on mAdapter from the
                // first reply of the same search.
                mAdapter = new PaperBookListAdapter(getActivity(), mResultList, mSearchResult);
                mResultList.setAdapter(mAdapter);
                mFirstSearch=-1;
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends a GET and reads the whole body into memory in 1 KB chunks, decoding it as UTF-8. A
     * non-200 code posts what 5 with the code and returns null, and an IOException posts -1 and
     * returns null. The connection is disconnected in every case.
     */
    private String getRequst(String path){

        InputStream is;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(path.trim());
            urlConnection =(HttpURLConnection) url.openConnection();

            int code = urlConnection.getResponseCode();
            if(HttpURLConnection.HTTP_OK == code){
                // The handler has no case for -5, so this message reaches its default branch.
                mSearchHandler.sendEmptyMessage(-5);
                // 流的处理
                is = urlConnection.getInputStream();
                //将输入流转换成字符串
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                while(true){
                    int len = is.read(buffer);
                    if(-1 == len){
                        break;
                    }
                    baos.write(buffer,0,len);baos.flush();
                }
                String data = baos.toString("utf-8");
                return data;
            }else{
                Message msg=new Message();
                msg.what=5;
                // The code is sent as a string because case 5 casts obj to String and shows it in
                // a toast.
                msg.obj=""+code;
                mSearchHandler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mSearchHandler.sendEmptyMessage(-1);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }


    private void closeInputMethod() {
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the window token of the search field, and only when the
        // input method reports itself active.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows a non-cancelable, indeterminate dialog. closeProgressDialog nulls the field, so the
     * next call usually builds a new one.
     */
    public void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(getActivity(), null, "正在加载...", true);
            loadingDialog.setCancelable(false);
        } else {
            loadingDialog.show();
        }
    }
    public void closeProgressDialog(){
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mSearchHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result;
            result = (String)msg.obj;
            // A reply that comes after the screen is closed or recreated is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:// 消息(标志)
                {
                    closeProgressDialog();
                    // mCurPage advances only when a page actually arrives, so a failed load-more
                    // leaves it unchanged and tapping the footer retries the same page.
                    mCurPage = msg.arg1;

                    final ArrayList<PaperBookItem> searchResult=CommonFun.parsePaperBooksJson(result, null);

                    fillUI(searchResult);

                    mPbLoadmore.setVisibility(View.GONE);
                    mTvLoadmore.setVisibility(View.VISIBLE);
                    break;
                }case -1:
                closeProgressDialog();
                mPbLoadmore.setVisibility(View.GONE);
                mTvLoadmore.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "数据请求失败！", Toast.LENGTH_LONG).show();
                break;
                case 1:
                    Toast.makeText(getActivity(), "开始检索", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(getActivity(), "关键字编码", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getActivity(), "发送检索请求", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(getActivity(), "检索请求成功", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(getActivity(), result + ":检索请求失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Messages -3, -4 and -5 land here.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Same request and reply flow as search, but it uses a fixed URL rather than the stored base
     * URL. It calls getRequst on whichever thread invokes it and sends -3 and -4 around the
     * request instead of the step toasts.
     */
    void searchWithKey(final String key, final int page) {
        String ecodeKey="";
        try {
            ecodeKey = URLEncoder.encode(key,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String path = "http://203.0.113.10:8031/cslinks/rest/app_bookJianSuo?type=all&mode=all&num=10&page="+ page +"&content="+ ecodeKey;

        mSearchHandler.sendEmptyMessage(-3);
        String searchResult = getRequst(path);
        mSearchHandler.sendEmptyMessage(-4);


        if (searchResult == null || searchResult.length() == 0) {
            mSearchHandler.sendEmptyMessage(-1);
        } else {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = searchResult;
            msg.arg1 = page;
            mSearchHandler.sendMessage(msg);
        }
    }

}
