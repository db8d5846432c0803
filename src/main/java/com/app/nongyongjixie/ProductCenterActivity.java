/*
 * Shows a paged, pull-to-refresh product list. A refresh or a footer click builds a request URL
 * with the page number and fetches it through AndroidQuery as a cached file. The callback parses
 * the file's JSON into ProductCenter rows and appends them to the adapter. pageIndex moves on only
 * when a page returns rows, and totalnum is read from the first page. hasMore and isIdle gate
 * footer loads so the next page is requested only after the previous callback finishes. Tapping a
 * row opens ProductActivity with that row's id.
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
import com.app.adapter.ProductsAdapter;
import com.app.config.UrlConfig;
import com.app.model.ProductCenter;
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
 * 
 * 产品中心
 * 
 * 
 */
public class ProductCenterActivity extends AbstractPullActivity {

	private ProductsAdapter mAdapter;
	/**
	 * False while a request is in flight and set back to true at the end of every callback, on
	 * success or error, so footer clicks cannot stack requests.
	 */
	private boolean isIdle = false;// 是否可以滚动加载
	private boolean hasMore = true;
	/**
	 * Stays 0 until a first page reports it, and 0 blocks footer loading entirely.
	 */
	private int totalnum = 0;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		new NaviBarHelper(this, TickerApplication.getInstance().getResources()
				.getString(R.string.navi_productcenter));
	}

	@Override
	protected void buildListAdapter() {

		ListView actualListView = getListView();
		Drawable dividerDrawable = getResources().getDrawable(
				R.drawable.region_divider);
		actualListView.setDivider(dividerDrawable);
		registerForContextMenu(actualListView);

		// Starts empty; rows arrive only through the response callback.
		mAdapter = new ProductsAdapter(this, new ArrayList<ProductCenter>());
		actualListView.setAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		ViewHolder holder = (ViewHolder) v.getTag();
		// Rows whose holder carries no id are ignored instead of opening an empty product page.
		if (holder != null && holder.id != null) {
			Intent intent = new Intent(this, ProductActivity.class);
			intent.putExtra(ProductActivity.ID, holder.id);
			intent.putExtra(ProductActivity.APP, "s");
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	@Override
	protected void listViewFooterViewClick(Object data) {

		// Example: totalnum 25 with 20 rows shown, idle and hasMore true, loads the next page;
		// with totalnum 20 and 20 rows it does nothing.
		if (totalnum > 0 && (mAdapter.getCount() < totalnum) && isIdle
				&& hasMore) {

			View secondVisibleView = getListView().getChildAt(1);
			int top = 0;
			if (secondVisibleView != null) {
				top = secondVisibleView.getTop();
			}

			// Moves the list down one row, using the second child's current top, so its content
			// stays put while the footer shows.
			getListView()
					.setSelectionFromTop(
							getListView().getFirstVisiblePosition() + 1, top);

			// pageIndex was already advanced by the last callback that returned rows, so this asks
			// for the next unseen page.
			loadOrHistoryData(pageIndex);
			isIdle = false;
			showFooterView();
		}
	}

	@Override
	protected void refresh() {
		// The adapter is cleared only when page 1 comes back with rows, so old rows stay visible
		// if the reload fails or is empty.
		pageIndex = 1;
		loadOrHistoryData(pageIndex);
		hasMore = true;
		isIdle = false;
	}

	@Override
	protected synchronized void loadOrHistoryData(int pageNum) {
		progressBar.setVisibility(View.VISIBLE);
		// 从网络获取信息
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", UrlConfig.getInstance().getKeyword());
		params.put("pnum", pageNum + "");
		params.put("ig", UrlConfig.getInstance().getIgid());
		params.put("t", "list");
		params.put("app", "s");
		String url = UrlConfig.buildUrl(UrlConfig.getInstance()
				.getProductsUrl(), params);

		// 判断网络连接状态
		if (NetUtils.isNetworkAvailable(ProductCenterActivity.this)) {
			// Online: refresh(true) goes to the network even if a cached file exists, and
			// fileCache(true) stores the response for offline use.
			aquery.ajax(
					url,
					null,
					File.class,
					new AjaxCallback<File>() {
						@Override
						public void callback(String url, File object,
								AjaxStatus status) {
							loadOrHistoryData(url, object, status);
						}
					}.refresh(true).fileCache(true));
		} else {
			// Offline: refresh(false) lets a previously cached file answer the request.
			aquery.ajax(
					url,
					null,
					File.class,
					new AjaxCallback<File>() {
						@Override
						public void callback(String url, File object,
								AjaxStatus status) {
							loadOrHistoryData(url, object, status);
						}
					}.refresh(false).fileCache(true));
		}
	}

	protected synchronized void loadOrHistoryData(String url, File cache,
			AjaxStatus status) {
		progressBar.setVisibility(View.GONE);
		isIdle = false;
		if (status.getCode() == 200) {
			// 更新视图
			ArrayList<ProductCenter> datas = new ArrayList<ProductCenter>();

			FileInputStream fis = null;
			Reader reader = null;
			BufferedReader bufferedReader = null;
			try {

				fis = new FileInputStream(cache);
				reader = new InputStreamReader(fis);
				bufferedReader = new BufferedReader(reader, 1024);

				String line = null;

				StringBuilder sb = new StringBuilder();
				line = bufferedReader.readLine();
				while (line != null) {
					sb.append(line);
					line = bufferedReader.readLine();
				}

				String content = sb.toString();

				JSONObject json = new JSONObject(content);

				// The total is read only from the first page; a missing or non-numeric value
				// leaves the previous totalnum.
				if (pageIndex == 1) {
					// 获取总记录数
					try {
						totalnum = Integer.parseInt(json.getString("totalnum"));
					} catch (Exception e) {
					}
				}

				// 获取数据
				JSONArray array = json.getJSONArray("products");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ProductCenter product = ProductCenter
							.newInstanceWithStr(jsonObject);
					datas.add(product);
				}

			} catch (Exception e) {
				// On a read or parse error, the rows parsed before the failure are still added
				// below.
				Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT)
						.show();
			} finally {
				try {
					if (bufferedReader != null) {
						bufferedReader.close();
					}

					if (reader != null) {
						reader.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Reset on each response and restored only if more rows exist: totalnum 25 and 20 rows
			// shown gives true, while 25 of 25 gives false.
			hasMore = false;
			if (datas.size() > 0) {
				if (pageIndex == 1) {
					mAdapter.clearData();
				}
				// An empty page leaves pageIndex unchanged, so the same page is requested again
				// next time.
				pageIndex++;
			}
			Log.v("FAN", "pageIndex=" + pageIndex + "data size=" + datas.size());
			mAdapter.addData(datas);

			if (totalnum > mAdapter.getCount()) {
				hasMore = true;
			}

		} else {
			// 请求出错,刷新失败重试
			showErrorFooterView();
			Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT)
					.show();
		}
		// Runs on both success and error, so the pull indicator and footer always finish and a
		// later footer click can load again.
		isIdle = true;
		pullToRefreshListView.onRefreshComplete();
		dismissFooterView();
	}

	/**
	 * 重新加载
	 */
	@Override
	public void onReload(TabHost tabHost) {
		if (!NetUtils.isNetworkAvailable(ProductCenterActivity.this)) {
			Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT)
					.show();
		}
		// In this class pageIndex moves past 1 only after a page returns rows, so this refreshes
		// only while nothing has loaded yet.
		if (pageIndex == 1) {
			refresh();
		}
	}
}
