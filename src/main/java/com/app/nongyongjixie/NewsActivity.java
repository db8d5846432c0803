/*
 * Shows a paged news list that AQuery fetches as JSON files, with pull-to-refresh and a footer
 * that loads the next page. loadOrHistoryData(int) builds the URL for the inherited pageIndex, and
 * its callback parses the file, appends the items to NewsAdapter and advances pageIndex. Three
 * values decide whether a footer click may start another request: totalnum from page 1, hasMore
 * and isIdle. refresh returns to page 1.
 */
package com.app.nongyongjixie;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.app.adapter.NewsAdapter;
import com.app.config.UrlConfig;
import com.app.model.NewsCenter;
import com.app.uiHelper.NaviBarHelper;
import com.app.uiHelper.ViewHolder;
import com.app.util.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行业资讯列表，分页加载，下拉刷新
 */
public class NewsActivity extends AbstractPullActivity {

    /**
     * Stays false until a response has been handled, and footer clicks are ignored meanwhile.
     */
    private boolean isIdle = false;

    private NewsAdapter mAdapter;

    // 是否还有更多数据可以展示，可刷新
    private boolean hasMore = true;

    /**
     * Server total from "ttl" on page 1; while it is 0 the footer cannot load more.
     */
    private int totalnum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NaviBarHelper(this, TickerApplication.getInstance().getResources().getString(R.string.navi_news));
    }

    /**
     * 加载数据，首先判断网络是否可用，可用则尝试从网络获取数据，否则从缓存中获取
     *
     * @param pageIndex          请求的页码
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void loadOrHistoryData(int pageIndex) {

        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<String, String>();
        // Page numbers start at 1, so p=2 asks for the second page.
        params.put("kw", TickerApplication.getInstance().getResources().getString(R.string.app_keyword));
        params.put("p", pageIndex + "");

        String url = UrlConfig.buildUrl(UrlConfig.getInstance().getInfosUrl(), params);

        // Online, refresh(true) makes AQuery fetch again while still filling the file cache.
        // Offline, refresh(false) lets it answer from the file cached earlier for the same URL.
        if (NetUtils.isNetworkAvailable(this)) {
            aquery.ajax(url, null, File.class, new AjaxCallback<File>() {
                @Override
                public void callback(String url, File object, AjaxStatus status) {
                    loadOrHistoryData(url, object, status);
                }
            }.refresh(true).fileCache(true));
        } else {

            aquery.ajax(url, null, File.class, new AjaxCallback<File>() {
                @Override
                public void callback(String url, File object, AjaxStatus status) {
                    loadOrHistoryData(url, object, status);
                }
            }.refresh(false).fileCache(true));
        }
    }

    /**
     * 显示新闻讯息
     */
    public synchronized void loadOrHistoryData(String url, File cache, AjaxStatus status) {

        progressBar.setVisibility(View.GONE);
        isIdle = false;

        // Only HTTP 200 is parsed. Other codes show the error footer and leave pageIndex
        // unchanged, so the next load asks for the same page.
        if (status.getCode() == 200) {

            ArrayList<NewsCenter> datas = new ArrayList<NewsCenter>();

            FileInputStream fis = null;
            Reader reader = null;
            BufferedReader r = null;

            try {
                fis = new FileInputStream(cache);
                reader = new InputStreamReader(fis);
                r = new BufferedReader(reader, 1024);
                StringBuilder sb = new StringBuilder();
                String line = r.readLine();
                // Lines are joined without their line breaks, which the JSON parser accepts.
                while (line != null) {
                    sb.append(line);
                    line = r.readLine();
                }

                String json = sb.toString();

                JSONObject root = new JSONObject(json);

                if (pageIndex == 1){//first page get total number
                    try {
                        // A missing or non-numeric "ttl" keeps the earlier totalnum.
                        totalnum = Integer.parseInt(root.getString("ttl"));
                    } catch (Exception e) {
                    }
                }

                // If one element fails, the reload tip is shown and the items parsed before it are
                // still added below.
                JSONArray jsonArray = root.getJSONArray("info");
                for (int i = 0; i < jsonArray.length(); i++) {
                    datas.add(NewsCenter.newInstance(jsonArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    if (r != null)
                        r.close();
                    if (reader != null)
                        reader.close();
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            /**
             * datas.size() == 0表明已经到数据尾端了
             */
            hasMore = false;
            // An empty page neither clears the list nor advances pageIndex.
            if (datas.size() > 0) {

                if (pageIndex == 1)
                    mAdapter.clearData();

                pageIndex++;
            }

            Log.v("FAN", "pageIndex=" + pageIndex + "data size=" + datas.size());

            mAdapter.addData(datas);

            // For example, ttl 45 with 40 rows shown after four pages of ten sets hasMore, leaving
            // one page to load.
            if (totalnum > mAdapter.getCount())//check to see if have more
                hasMore = true;
        } else {
            showErrorFooterView();
            Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
        }

        // Runs on every outcome, re-enabling footer loads and closing both indicators.
        isIdle = true;
        pullToRefreshListView.onRefreshComplete();
        dismissFooterView();

        Log.v("FAN", "next page=" + pageIndex);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void buildListAdapter() {

        // Attaches an empty NewsAdapter that each response fills; mAdapter must exist before the
        // first response arrives.
        ListView actualListView = pullToRefreshListView.getRefreshableView();

        Drawable divider = getResources().getDrawable(R.drawable.region_divider);
        actualListView.setDivider(divider);
        actualListView.setDividerHeight(2);
        actualListView.setFooterDividersEnabled(false);
        actualListView.setHeaderDividersEnabled(false);
        registerForContextMenu(actualListView);
        actualListView.setFastScrollEnabled(false);

        // 为ListView填入初始数据
        mAdapter = new NewsAdapter(this, new ArrayList<>());
        actualListView.setAdapter(mAdapter);
    }

    /**
     * 列表底部“加载更多”控件被点击
     */
    @Override
    protected void listViewFooterViewClick(Object param) {

        /**
         * 可以加载更多，防止单次点击多次提交请求
         */
        if (totalnum > 0 && mAdapter.getCount() < totalnum && isIdle && hasMore) {

            //记录ListView的位置，格外重要
            View child = getListView().getChildAt(1);
            // With fewer than two children on screen, getChildAt returns null and 0 is used.
            int top = (child == null) ? 0 : child.getTop();

            // 我们采用的是Append方式,所以选择器只要保持在列表的第一个选项上就可以了
            getListView().setSelectionFromTop(getListView().getFirstVisiblePosition() + 1, top);

            getListView().computeScroll();
            // The request is asynchronous, so isIdle and the footer are set after it starts and
            // are reset by the callback.
            loadOrHistoryData(pageIndex);

            // 自定义的progressBarListView必须显式调用该函数
            isIdle = false;
            showFooterView();
        }
    }

    @Override
    protected void refresh() {
        // The next non-empty response then clears the adapter before adding; hasMore and isIdle
        // are set once the request has been started.
        pageIndex = 1;
        loadOrHistoryData(pageIndex);

        hasMore = true;
        isIdle = false;
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows with no ViewHolder tag or a null id do nothing. Otherwise the detail screen gets
        // the id, the app keyword and a fixed EXP of "10000".
        ViewHolder holder = (ViewHolder) view.getTag();
        
        if (holder != null && holder.id != null) {
            Intent i = new Intent(this, NewsInfoActivity.class);
            i.putExtra(NewsInfoActivity.ID, holder.id);
            i.putExtra(NewsInfoActivity.KW, TickerApplication.getInstance().getResources().getString(R.string.app_keyword));
            i.putExtra(NewsInfoActivity.EXP, "10000");
            startActivity(i);
        }
    }

    @Override
    public void onReload(TabHost tabHost) {
        // The reload runs only while pageIndex is still 1, that is, before any non-empty page has
        // loaded.
        if (!NetUtils.isNetworkAvailable(this))
            Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
        if (pageIndex == 1)
            refresh();
    }
}
