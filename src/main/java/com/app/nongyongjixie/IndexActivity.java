/*
 * Home screen that fetches one JSON index document through AQuery and fills a company blurb, a
 * news list, a product list and a looping image slider. onCreate builds the views and empty
 * adapters, then loadOrHistoryData starts the request. Its callback parses the downloaded or
 * cached file and passes each section to a refresh method. A Handler shared with the pager
 * listener advances the slider on a timer: any scroll cancels the pending tick, and reaching the
 * idle state schedules a new one. loadState records whether the last parse got through the slider
 * section, and onReload only fetches again while it is 0.
 */
package com.app.nongyongjixie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.app.adapter.ImageBasePagerAdapter;
import com.app.config.UrlConfig;
import com.app.model.IndexData_Company;
import com.app.model.IndexData_News;
import com.app.model.IndexData_Products;
import com.app.ui.EllipsizingTextView;
import com.app.ui.ExpandLinearLayout;
import com.app.ui.TextWrapImageView;
import com.app.uiHelper.NaviBarHelper;
import com.app.uiHelper.NaviBarHelper.OnBottomNaviBarClickListener;
import com.app.uiHelper.ViewHolder;
import com.app.util.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends AbstractBaseActivity implements OnClickListener,
		OnBottomNaviBarClickListener {

	private ExpandLinearLayout lv_dynamicNews;
	private ExpandLinearLayout lv_dynamicProducts;
	private LayoutInflater mInflate;
	private IndexNewsAdapter dynamicNewsAdapter;
	private IndexProductsAdapter dynamicProductsAdapter;
	private ViewPager mViewPager;
	private ViewPagerAdapter pagerAdapter;
	private AQuery aquery;
	private TextWrapImageView view_company;
	/** 定时间隔：3秒 */
	protected static final long INTERVAL = 3000L;

	/**
	 * Each message moves the slider one page forward and wraps to 0 past the end. For example,
	 * with 5 pages (3 slides plus two edge copies), current 4 becomes 5, which is at least 5, so
	 * it goes to 0; onPageSelected then moves page 0 to the real last slide.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int current = mViewPager.getCurrentItem();
			current = current + 1;
			if (current >= mViewPager.getAdapter().getCount()) {
				// 到达末尾，重新回到最初图片
				current = 0;
			}
			mViewPager.setCurrentItem(current);
		}
	};

	/**
	 * Set to 0 at the start of every callback and to 1 only after the slider section parses, so
	 * any earlier failure leaves it at 0.
	 */
	private int loadState;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		mInflate = LayoutInflater.from(this);

		naviBarHelper = new NaviBarHelper(this, TickerApplication.getInstance()
				.getResources().getString(R.string.navi_header));

		mViewPager = (ViewPager) findViewById(R.id.profile_flipper);
		// The pager starts with an empty list so it can be attached before any data exists;
		// refreshViewPager swaps the real slides in later.
		pagerAdapter = new ViewPagerAdapter(this, new ArrayList<IndexData_Products>());

		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(final int page) {
				// The slide list has a copy of the last slide at index 0 and a copy of the first
				// at the end. After landing on a copy, the pager waits 1 s and then jumps to the
				// matching real page without animation. Example with A,B,C stored as C,A,B,C,A
				// (count 5): page 0 jumps to 3 (real C) and page 4 jumps to 1 (real A).
				mViewPager.postDelayed(new Runnable() {
					public void run() {
						if (page == 0) { // 若滑动到第一页，设置成倒数第二页的位置
							mViewPager.setCurrentItem(pagerAdapter.getCount() - 2, false);
						} else if (page == pagerAdapter.getCount() - 1) { // 若滑动到最后一页，设置成第二页的位置
							mViewPager.setCurrentItem(1, false);
						}
					}
				}, 1000);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.v("TAG", "P=" + position + ";OFF_%=" + positionOffset + ";OFF=" + positionOffsetPixels);
				// This fires for programmatic moves as well as swipes. It keeps the parent from
				// taking the touch and drops the pending auto-advance, so a tick cannot move the
				// pager mid-scroll.
				mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				handler.removeMessages(0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is idle; the timer is scheduled again only once scrolling has fully
				// stopped.
				if (state == 0) {
					Log.v("TAG", "onPageScrollStateChanged");
					handler.sendEmptyMessageDelayed(0, INTERVAL);
				}
			}
		});
		lv_dynamicProducts = (ExpandLinearLayout) findViewById(R.id.lv_dynamicProducts);
		dynamicProductsAdapter = new IndexProductsAdapter();
		lv_dynamicProducts.setAdapter(dynamicProductsAdapter);
		// The row view arrives here with the ViewHolder that getView tagged on it, and the click
		// handler reads the product id from that holder.
		lv_dynamicProducts.setOnItemClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				productsItemOnclick(view);
			}
		});

		lv_dynamicNews = (ExpandLinearLayout) findViewById(R.id.lv_dynamicNews);
		dynamicNewsAdapter = new IndexNewsAdapter();
		lv_dynamicNews.setAdapter(dynamicNewsAdapter);
		lv_dynamicNews.setOnItemClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				newsItemOnClick(view);
			}
		});

		view_company = (TextWrapImageView) findViewById(R.id.tv_companySynopsis);
		view_company.setOnClickListener(this);
		aquery = new AQuery(this);
		// This must run after aquery, the adapters and view_company exist, because the callback
		// writes into all of them.
		loadOrHistoryData();

	}

	@Override
	protected void onDestroy() {
		// A pending auto-advance would keep this screen alive and move a pager that is gone.
		handler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * The tag is the slide's infoID, set in ViewPagerAdapter.instantiateItem; a null or empty id
	 * opens nothing.
	 */
	protected void viewPagerOnClick(View view) {
		String id = (String) view.getTag();
		if (!TextUtils.isEmpty(id)) {
			Intent intent = new Intent(IndexActivity.this, ProductActivity.class);
			intent.putExtra(ProductActivity.ID, id);
			startActivity(intent);
		}
	}

	protected void productsItemOnclick(View view) {
		// holder.id is the product infoID written in IndexProductsAdapter.getView; rows without a
		// holder or id are ignored.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null || holder.id == null)
			return;
		Intent intent = new Intent(IndexActivity.this, ProductActivity.class);
		intent.putExtra(ProductActivity.ID, holder.id);
		startActivity(intent);
	}

	protected void newsItemOnClick(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null || holder.id == null)
			return;
		Intent intent = new Intent(IndexActivity.this, NewsInfoActivity.class);
		intent.putExtra(NewsInfoActivity.ID, holder.id);
		intent.putExtra(NewsInfoActivity.EXP, "10000");
		startActivity(intent);
	}

	protected void loadOrHistoryData() {
		// The callback hides the progress bar again, whatever the outcome.
		progressBar.setVisibility(View.VISIBLE);
		if (NetUtils.isNetworkAvailable(this)) {
			// The two branches use the same URL and callback and differ only in the refresh flag.
			// Online, refresh(true) asks for a fresh copy. Offline, refresh(false) lets the AQuery
			// file cache answer, which is how stored data still shows.
			aquery.ajax(UrlConfig.getInstance().getIndexUrl(), null, File.class,
					new AjaxCallback<File>() {
						@Override
						public void callback(String url, File object, AjaxStatus status) {
							loadOrHistoryData(url, object, status);
						};
					}.refresh(true).fileCache(true));
		} else {
			aquery.ajax(UrlConfig.getInstance().getIndexUrl(), null, File.class,
					new AjaxCallback<File>() {
						@Override
						public void callback(String url, File object, AjaxStatus status) {
							loadOrHistoryData(url, object, status);
						};
					}.refresh(false).fileCache(true));
		}
	}

	/**
	 * Runs only on HTTP 200. It reads the file line by line into one string, dropping line breaks,
	 * which JSON does not need. It then requires keyword, data.company, data.news and
	 * data.products. A missing key or bad JSON jumps to the outer catch, and sections already
	 * refreshed stay on screen.
	 */
	public synchronized void loadOrHistoryData(String url, File cache, AjaxStatus status) {
		progressBar.setVisibility(View.GONE);
		loadState = 0;
		if (status.getCode() == 200) {
			FileInputStream fin = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader bufferedReader = null;
			try {
				fin = new FileInputStream(cache);
				inputStreamReader = new InputStreamReader(fin);
				bufferedReader = new BufferedReader(inputStreamReader, 1024);
				StringBuilder builder = new StringBuilder();
				String s = bufferedReader.readLine();
				while (s != null) {
					builder.append(s);
					s = bufferedReader.readLine();
				}

				// 解析json
				String result = builder.toString();
				JSONObject jo = new JSONObject(result);
				String keyword = jo.getString("keyword");
				naviBarHelper.setTitle(keyword);
				JSONObject data = jo.getJSONObject("data");
				JSONObject jo_company = data.getJSONObject("company");
				IndexData_Company company = IndexData_Company.newInstance(jo_company);
				refreshCompany(company);
				// news
				List<IndexData_News> dataList = new ArrayList<IndexData_News>();
				JSONArray ja_news = data.getJSONArray("news");
				for (int i = 0; i < ja_news.length(); i++) {
					JSONObject joo = ja_news.getJSONObject(i);
					IndexData_News news = IndexData_News.newInstance(joo);
					dataList.add(news);
				}
				refreshNews(dataList);
				// products
				List<IndexData_Products> products = new ArrayList<IndexData_Products>();
				JSONArray ja_products = data.getJSONArray("products");
				for (int i = 0; i < ja_products.length(); i++) {
					JSONObject joo = ja_products.getJSONObject(i);
					IndexData_Products product = IndexData_Products.newInstance(joo);
					products.add(product);
				}
				refreshProducts(products);

				// sliderImgs
				List<IndexData_Products> sliderImgs = new ArrayList<IndexData_Products>();
				// The slider has its own try, so a missing sliderImgs key or an empty array hides
				// only the pager. An empty array throws inside refreshViewPager at get(0). Either
				// way loadState stays 0.
				try {

					JSONArray ja_sliderImgs = data.getJSONArray("sliderImgs");
					for (int i = 0; i < ja_sliderImgs.length(); i++) {
						JSONObject joo = ja_sliderImgs.getJSONObject(i);
						IndexData_Products sliderImg = IndexData_Products.newInstance(joo);
						sliderImgs.add(sliderImg);
						// Because this runs inside the loop, the pager becomes visible only if at
						// least one slide parsed.
						mViewPager.setVisibility(View.VISIBLE);
					}

					refreshViewPager(sliderImgs);
					Log.v("FAN", "homepage=" + result);
					loadState = 1;
				} catch (Exception e) {
					mViewPager.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Log.v("FAN", e.toString());
			} finally {
				try {
					// Streams close in reverse order of opening, and each is checked for null
					// because the constructor that opens it may have failed.
					if (bufferedReader != null)
						bufferedReader.close();
					if (inputStreamReader != null)
						inputStreamReader.close();
					if (fin != null)
						fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached both for a non-200 status and for a parse that stopped before the slider
		// finished.
		if (loadState == 0) {
			Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
		}
	}

	private void refreshCompany(IndexData_Company indexData_Company) {
		view_company.setText((indexData_Company.introduction) + " ");
		view_company.setImageBitmap(indexData_Company.logo, 10, 10);
	}

	private void refreshNews(List<IndexData_News> dataList) {
		dynamicNewsAdapter.setData_News(dataList);
		dynamicNewsAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs at least one slide. With A,B,C the list becomes C,A,B,C,A. With a single slide A it
	 * becomes A,A,A, so the wrap logic in onPageSelected still has pages 0 and 2 to jump from.
	 */
	private void refreshViewPager(List<IndexData_Products> sliderImgs) {
		// copy the last item to head and first item to tail
		IndexData_Products fakeFirst = sliderImgs.get(0);
		IndexData_Products fakeLast = sliderImgs.get(sliderImgs.size() - 1);
		sliderImgs.add(0, fakeLast);
		sliderImgs.add(fakeFirst);

		pagerAdapter.setData(sliderImgs);
		// Index 1 is the first real slide; index 0 is the copy of the last one.
		mViewPager.setCurrentItem(1);
		pagerAdapter.notifyDataSetChanged();
		// The first auto-advance waits 5 s. Later ones come from the idle state in
		// onPageScrollStateChanged and use INTERVAL.
		handler.sendEmptyMessageDelayed(0, 5 * 1000);
	}

	private void refreshProducts(List<IndexData_Products> dataList) {
		dynamicProductsAdapter.setData(dataList);
		dynamicProductsAdapter.notifyDataSetChanged();
	}

	public class IndexNewsAdapter extends BaseAdapter {
		private List<IndexData_News> data_News = new ArrayList<IndexData_News>();

		/**
		 * Replaces the list reference without copying, so the caller must call
		 * notifyDataSetChanged, as refreshNews does.
		 */
		public void setData_News(List<IndexData_News> data_News) {
			this.data_News = data_News;
		}

		@Override
		public int getCount() {
			return data_News.size();
		}

		@Override
		public IndexData_News getItem(int position) {
			return data_News.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row gets its ViewHolder as the view tag; a recycled row reuses that holder,
			// and the click handlers read its id field.
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.index_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_desc = (EllipsizingTextView) convertView.findViewById(R.id.tv_desc);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IndexData_News news_item = getItem(position);
			holder.tv_title.setText(news_item.title);
			holder.tv_desc.setText(news_item.desc);
			holder.tv_desc.setMaxLines(2);
			// The literal string "null" counts as no image, as does an empty value.
			if (TextUtils.isEmpty(news_item.img) || "null".equals(news_item.img)) {
				holder.iv_pic.setVisibility(View.GONE);
			} else {
				holder.iv_pic.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(news_item.img)) {
					aquery.id(holder.iv_pic).image(news_item.img, true, true);
				}
			}
			// The id is written on every bind, so a recycled row always carries the id of the item
			// it now shows.
			holder.id = news_item.id;
			return convertView;
		}

	}

	public class IndexProductsAdapter extends BaseAdapter {
		private List<IndexData_Products> data_Products = new ArrayList<IndexData_Products>();

		public void setData(List<IndexData_Products> data_Products) {
			// The same rule holds as for the news adapter: the list is swapped by reference, and
			// refreshProducts calls notifyDataSetChanged.
			this.data_Products = data_Products;
		}

		@Override
		public int getCount() {
			return data_Products.size();
		}

		@Override
		public IndexData_Products getItem(int position) {
			return data_Products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.index_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_desc = (EllipsizingTextView) convertView.findViewById(R.id.tv_desc);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IndexData_Products products_item = getItem(position);

			holder.tv_desc.setText(products_item.desc);
			holder.tv_title.setText(products_item.title);

			holder.tv_desc.setMaxLines(2);

			// Only an empty URL hides the picture here; unlike the news rows, "null" is not
			// checked.
			if (!TextUtils.isEmpty(products_item.img)) {
				holder.iv_pic.setVisibility(View.VISIBLE);
				aquery.id(holder.iv_pic).image(products_item.img, true, true);
			} else {
				holder.iv_pic.setVisibility(View.GONE);
			}

			holder.id = products_item.infoID;
			return convertView;
		}
	}

	/**
	 * Pages are built from mResources, the list passed to the base adapter or set later through
	 * setData, so position indexes the list that includes the edge copies.
	 */
	public class ViewPagerAdapter extends ImageBasePagerAdapter<IndexData_Products> {

		public ViewPagerAdapter(Context context, List<IndexData_Products> resources) {
			super(context, resources);
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			IndexData_Products slide = mResources.get(position);
			View view = mInflate.inflate(R.layout.viewpage_item, collection, false);
			ImageView iv_scroll = (ImageView) view.findViewById(R.id.iv_scroll);
			if (!TextUtils.isEmpty(slide.img)) {
				aquery.id(iv_scroll).image(slide.img, true, true);
			}
			TextView tv_scroll = (TextView) view.findViewById(R.id.tv_scroll);
			tv_scroll.setText(slide.title);
			// The slide's infoID becomes the view tag that viewPagerOnClick reads to open the
			// product.
			view.setTag(slide.infoID);
			collection.addView(view);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPagerOnClick(v);
				}
			});
			return view;
		}
	}

	/**
	 * Created in onCreate; its title is replaced with the response's keyword on each successful
	 * parse.
	 */
	private NaviBarHelper naviBarHelper;

	@Override
	public void onClick(View view) {
		String url = (String) view.getTag();
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(IndexActivity.this, ImageActivity.class);
			intent.putExtra(ImageActivity.IMG_URL, url);
			startActivity(intent);
		}
	}

	@Override
	public void onReload(TabHost tabHost) {
		if (!NetUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
		}
		if (loadState == 0)
			loadOrHistoryData();
	}

}
