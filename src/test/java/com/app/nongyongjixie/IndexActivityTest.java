package com.app.nongyongjixie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.app.ui.ExpandLinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IndexActivityTest extends PortalTest {
	static final String IMG = "http://www.portal.example/img/";

	static IndexActivity loadedHome(MainActivity main) {
		IndexActivity index = (IndexActivity) main.getCurrentActivity();
		ViewPager slider = index.findViewById(R.id.profile_flipper);
		waitFor(() -> slider.getVisibility() == View.VISIBLE && slider.getChildCount() > 0);
		return index;
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	/** Clicks the view and returns the intent it started, checking its target screen. */
	static Intent tap(IndexActivity index, View view, Class<?> target) {
		assertTrue(view.performClick());
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showsHomePageAndOpensWhatIsTapped() {
		IndexActivity index = loadedHome(startMain());
		assertEquals("农用机械", ((TextView) index.findViewById(R.id.tv_title)).getText().toString());
		TextView company = index.findViewById(R.id.tv_companySynopsis);
		assertTrue(company.getText().toString().startsWith("本公司是一家专业从事农用机械研发"));

		ViewGroup news = index.findViewById(R.id.lv_dynamicNews);
		ViewGroup products = index.findViewById(R.id.lv_dynamicProducts);
		assertEquals(9, news.getChildCount()); // 5 rows, 4 dividers
		assertEquals(9, products.getChildCount());
		assertEquals("春耕备耕农机检修全面展开", title(news.getChildAt(0)));
		assertNull(news.getChildAt(1).findViewById(R.id.tv_title));
		assertEquals("夏收小麦机收率突破九成", title(news.getChildAt(8)));
		assertEquals(View.GONE, news.getChildAt(8).findViewById(R.id.iv_pic).getVisibility());
		assertEquals("雷沃谷神小麦联合收割机", title(products.getChildAt(2)));

		ViewPager slider = index.findViewById(R.id.profile_flipper);
		assertEquals(5, slider.getAdapter().getCount()); // 3 slides and the two wrap-around copies
		assertEquals(1, slider.getCurrentItem());

		Intent intent = tap(index, news.getChildAt(2), NewsInfoActivity.class);
		assertEquals("1002", intent.getStringExtra("id"));
		intent = tap(index, products.getChildAt(4), ProductActivity.class);
		assertEquals("2003", intent.getStringExtra("id"));
		View slide = null;
		for (int i = 0; i < slider.getChildCount(); i++)
			if ("2007".equals(slider.getChildAt(i).getTag()))
				slide = slider.getChildAt(i);
		intent = tap(index, slide, ProductActivity.class);
		assertEquals("2007", intent.getStringExtra("id"));
		intent = tap(index, company, ImageActivity.class);
		assertEquals(IMG + "logo.png", intent.getStringExtra("img_url"));
	}

	@Test
	public void homePageWithoutSliderHidesItAndAsksForReload() throws Exception {
		MainActivity main = startMain();
		IndexActivity index = loadedHome(main);
		File page = File.createTempFile("home", ".json");
		Files.writeString(page.toPath(), "{\"keyword\":\"K\",\"data\":{\"company\":{\"introduction\":\"I\","
				+ "\"logo\":\"\"},\"news\":[{\"id\":\"7\",\"title\":\"N\"}],\"products\":[]}}");
		index.loadOrHistoryData("u", page, new AjaxStatus().code(200));
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager slider = index.findViewById(R.id.profile_flipper);
		assertEquals(View.GONE, slider.getVisibility());
		assertEquals(main.getString(R.string.tip_click_navi), lastToast());
		// the sections before the slider still show the page
		assertEquals("K", ((TextView) index.findViewById(R.id.tv_title)).getText().toString());
		ViewGroup news = index.findViewById(R.id.lv_dynamicNews);
		assertEquals(1, news.getChildCount());
		assertEquals(0, ((ViewGroup) index.findViewById(R.id.lv_dynamicProducts)).getChildCount());

		// the failed load is redone from the bottom bar
		clickTab(main, R.id.radio_button_index);
		waitFor(() -> slider.getVisibility() == View.VISIBLE && news.getChildCount() == 9);
	}

	@Test
	public void sliderAdvancesAndGoesOnFromTheEndCopyToTheFirstSlide() {
		ViewPager slider = loadedHome(startMain()).findViewById(R.id.profile_flipper);
		StringBuilder shown = new StringBuilder("1");
		for (int t = 0; t < 20000; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			slider.computeScroll(); // a frame: Robolectric draws none
			char item = (char) ('0' + slider.getCurrentItem());
			if (shown.charAt(shown.length() - 1) != item)
				shown.append(item);
		}
		assertEquals("1234123", shown.toString());
	}

	@Test
	public void itemClickListenerSetAfterTheItemsReachesThem() {
		Context c = RuntimeEnvironment.getApplication();
		ExpandLinearLayout list = new ExpandLinearLayout(c, null);
		list.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		View[] clicked = { null };
		list.setOnItemClickListener(v -> clicked[0] = v);
		assertTrue(list.getChildAt(2).performClick());
		assertEquals(list.getChildAt(2), clicked[0]);
	}
}
