package com.app.nongyongjixie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends PortalTest {

	@Test
	public void opensOnHomeAndBottomBarLoadsEachTab() {
		MainActivity main = startMain();
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof IndexActivity);

		NewsActivity news = clickTab(main, R.id.radio_button_message);
		ListView newsList = news.getListView();
		waitFor(() -> newsList.getCount() == 11); // 10 rows and the footer

		ProductCenterActivity products = clickTab(main, R.id.radio_button_platform);
		ListView productList = products.getListView();
		waitFor(() -> productList.getCount() == 11);

		// Back inside a tab goes to the tab host
		products.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void cacheCleanupAtStartPassesOverAMissingCacheFolder() throws Exception {
		TickerApplication app = (TickerApplication) RuntimeEnvironment.getApplication();
		File cache = AQUtility.getCacheDir(app);
		File gone = Files.createTempDirectory("aquery").toFile();
		AQUtility.setCacheDir(gone);
		assertTrue(gone.delete());
		try {
			app.new CacheFileTask().doInBackground();
		} finally {
			AQUtility.setCacheDir(cache);
		}
	}
}
