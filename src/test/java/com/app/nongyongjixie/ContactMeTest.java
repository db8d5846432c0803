/*
 * Robolectric tests for the contact tab, opened through MainActivity's bottom bar. They check that
 * nine text views show the contact record, that two URLs become links, and that the mobile URL is
 * drawn as a 150×150 QR code. Other tests cover a failed answer, which shows a tip toast and lets
 * the next tab click reload, and an offline start served from the AQuery file cache. openContact
 * and settle wait for the screen to fill and for all AQuery requests to finish before anything is
 * asserted.
 */
package com.app.nongyongjixie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.app.config.UrlConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ContactMeTest extends PortalTest {

	/**
	 * IDS and RECORD are parallel: the view IDS[i] must show exactly RECORD[i], so both keep the
	 * same nine-entry order.
	 */
	static final int[] IDS = { R.id.tv_companyName, R.id.tv_realName, R.id.tv_mobile,
			R.id.tv_linkAddress, R.id.tv_companyUrl, R.id.tv_mobileUrl, R.id.tv_weiXinID,
			R.id.tv_weiboUrl, R.id.tv_vShangUrl };
	static final String MOBILE_URL = "http://m.portal.example/nyjx";
	static final String[] RECORD = { "农用机械有限公司", "王建国", "13800138000", "河南省洛阳市涧西区建设路100号",
			"http://www.portal.example/company/nyjx", MOBILE_URL, "nyjx2024",
			"http://weibo.portal.example/nyjx", MOBILE_URL + "/vshang" };

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void assertShown(Activity a) {
		for (int i = 0; i < IDS.length; i++) {
			assertEquals(RECORD[i], text(a, IDS[i]));
		}
	}

	/** Opens the contact tab and waits until every load it started has answered. */
	static ContactMeActivity openContact(MainActivity main) {
		ContactMeActivity c = clickTab(main, R.id.radio_button_app);
		settle(c);
		return c;
	}

	static void settle(Activity c) {
		// Waiting for the company name alone is not enough, because other requests started by the
		// screen, such as picture loads, may still be running. The active AQuery callback count
		// must also reach zero.
		waitFor(() -> text(c, R.id.tv_companyName).length() > 0
				&& AbstractAjaxCallback.getActiveCount() == 0);
		// Running the main looper's queued tasks lets callbacks posted by those answers update the
		// views before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contactTabShowsRecordLinksAndQrCode() throws Exception {
		ContactMeActivity c = openContact(startMain());
		assertShown(c);
		// Each URL view must hold exactly one URLSpan covering its whole text, pointing at that
		// same text, with LinkMovementMethod set so taps reach the link.
		for (int id : new int[] { R.id.tv_companyUrl, R.id.tv_mobileUrl }) {
			TextView tv = c.findViewById(id);
			Spanned s = (Spanned) tv.getText();
			URLSpan[] links = s.getSpans(0, s.length(), URLSpan.class);
			assertEquals(1, links.length);
			assertEquals(s.toString(), links[0].getURL());
			assertEquals(0, s.getSpanStart(links[0]));
			assertEquals(s.length(), s.getSpanEnd(links[0]));
			assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
		}
		// Decoding the bitmap back with zxing's QRCodeReader proves it encodes MOBILE_URL, not
		// only that it is the right size.
		Bitmap qr = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.iv_logo)).getDrawable()).getBitmap();
		assertEquals(150, qr.getWidth());
		assertEquals(150, qr.getHeight());
		int[] px = new int[150 * 150];
		qr.getPixels(px, 0, 150, 0, 0, 150, 150);
		assertEquals(MOBILE_URL, new QRCodeReader().decode(new BinaryBitmap(
				new HybridBinarizer(new RGBLuminanceSource(150, 150, px)))).getText());
	}

	@Test
	public void failedAnswerShowsTipAndNextTabClickLoadsAgain() {
		MainActivity main = startMain();
		ContactMeActivity c = openContact(main);
		// A second click on an already loaded tab must leave the progress bar GONE, meaning no new
		// load starts.
		clickTab(main, R.id.radio_button_app);
		assertEquals("a loaded screen does not reload", View.GONE, c.progressBar.getVisibility());

		// Calling the answer callback directly with null data and a 404 status plays out a failed
		// request: the tip toast appears and the bar is hidden.
		c.loadOrHistoryData(null, null, new AjaxStatus(404, "not found"));
		assertEquals(c.getString(R.string.tip_click_navi), lastToast());
		assertEquals(View.GONE, c.progressBar.getVisibility());
		((TextView) c.findViewById(R.id.tv_companyName)).setText("");
		clickTab(main, R.id.radio_button_app);
		assertEquals(View.VISIBLE, c.progressBar.getVisibility());
		settle(c);
		assertShown(c);
	}

	@Test
	public void offlineScreenLoadsFromCacheAndTabClickWarnsAndReloads() throws Exception {
		ContactMeActivity c = openContact(startMain());
		File cached = AQUtility.getExistedCacheByUrl(AQUtility.getCacheDir(c),
				UrlConfig.getInstance().getContactmeUrl());
		// The current time is rounded down to whole seconds and then set back one minute, so the
		// later equality check works on file systems that keep only whole seconds. For example,
		// 100500 ms becomes 100000 − 60000 = 40000.
		long mark = System.currentTimeMillis() / 1000 * 1000 - 60000;
		assertTrue(cached.setLastModified(mark));

		// A disconnected WiFi network makes screens created from now on find no connected network.
		shadowOf(c.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A fresh MainActivity is started so that the contact tab is created while offline, rather
		// than reusing the one already loaded.
		MainActivity main = startMain();
		ContactMeActivity off = clickTab(main, R.id.radio_button_app);
		String tip = off.getString(R.string.tip_click_navi);
		// Offline, the tab click still shows the tip toast, yet settle and assertShown then see
		// the record, which comes from the cached answer.
		assertEquals(tip, lastToast());
		settle(off);
		assertShown(off);

		off.loadOrHistoryData(null, null, new AjaxStatus(404, "not found"));
		((TextView) off.findViewById(R.id.tv_companyName)).setText("");
		clickTab(main, R.id.radio_button_app);
		assertEquals(View.VISIBLE, off.progressBar.getVisibility());
		settle(off);
		assertShown(off);
		// An unchanged modification time shows that the offline reload read the cache file and did
		// not fetch and rewrite it.
		assertEquals("served from the cache, not fetched again", mark, cached.lastModified());
	}
}
