/*
 * Robolectric tests for the detail screens. They cover the news article in a WebView, the product
 * page with its picture strip and attribute rows, the full-size image viewer and its save button,
 * and the reload tip shown for unknown ids. start builds an activity from key/value extras, and
 * bitmap reads whatever picture an ImageView currently shows.
 */
package com.app.nongyongjixie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends PortalTest {
	/**
	 * Prefix of the picture URLs that the tests expect the product and image screens to use.
	 */
	static final String IMG = "http://www.portal.example/img/";

	/**
	 * extras alternate key and value, so an odd count would throw ArrayIndexOutOfBoundsException.
	 * setup() takes the activity through create, start and resume.
	 */
	static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static Bitmap bitmap(ImageView v) {
		// Returns null while the view shows no BitmapDrawable, for example before its picture has
		// loaded, which is what the waitFor loops rely on.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	@Test
	public void articleShowsTitleTwiceTextAndPictureAndLeftButtonFinishes() {
		NewsInfoActivity a = start(NewsInfoActivity.class, "id", "1001", "kw", "农用机械", "exp", "10000");
		WebView web = a.findViewById(R.id.news_webview_text);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// With limit -1, split keeps trailing empty pieces, so the piece count is one more than
		// the number of matches: 3 pieces means the title appears exactly twice.
		assertEquals(3, html.split("春耕备耕农机检修全面展开", -1).length);
		// The paragraphs must follow each other with nothing between them, the next one starting
		// with 我公司.
		assertTrue(html.contains("<p>各地农机站组织技术人员下乡，帮助农户检修拖拉机和播种机。</p><p>我公司"));
		ImageView img = a.findViewById(R.id.info_img);
		assertEquals(View.VISIBLE, img.getVisibility());
		waitFor(() -> bitmap(img) != null);
		assertEquals(120, bitmap(img).getWidth());

		assertEquals(a.getString(R.string.news_detail), text(a.findViewById(R.id.tv_title)));
		a.findViewById(R.id.button_left).performClick();
		assertTrue(a.isFinishing());
		// Leaving through the left button must also set right_out as the exit animation.
		assertEquals(R.anim.right_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void productShowsTitlePicturesAttributesInPairsAndDescription() {
		ProductActivity a = start(ProductActivity.class, "id", "2009", "app", "s");
		TextView title = a.findViewById(R.id.prod_tv_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("T30植保无人机", text(title));

		ViewGroup imgs = a.findViewById(R.id.prod_imgs);
		assertEquals(3, imgs.getChildCount());
		int width = a.getWindowManager().getDefaultDisplay().getWidth();
		for (int i = 0; i < 3; i++) {
			ImageView iv = (ImageView) imgs.getChildAt(i);
			waitFor(() -> bitmap(iv) != null);
			// the stub's pictures are 120x80: height follows the screen width
			assertEquals((int) (width * 80 / 120.0) - 1, iv.getLayoutParams().height);
		}
		// Clicking the second picture must open ImageActivity with that picture's URL under the
		// extra "img_url".
		imgs.getChildAt(1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(IMG + "plough.png", next.getStringExtra("img_url"));

		// title, pictures, two attribute rows (2 + 1), description
		ViewGroup parent = a.findViewById(R.id.prod_ll_parent);
		// Three attributes fill two rows because a row holds at most two, which gives 1 + 1 + 2 +
		// 1 = 5 children.
		assertEquals(5, parent.getChildCount());
		ViewGroup row1 = (ViewGroup) parent.getChildAt(2), row2 = (ViewGroup) parent.getChildAt(3);
		assertEquals(2, row1.getChildCount());
		assertEquals("品牌 : 大疆", text(row1.getChildAt(0)));
		assertEquals("型号 : T30", text(row1.getChildAt(1)));
		assertEquals(1, row2.getChildCount());
		assertEquals("产地 : 广东深圳", text(row2.getChildAt(0)));
		String desc = text(parent.getChildAt(4));
		// The description must be shown as text converted from HTML, with no <p> tags left in it.
		assertTrue(desc, desc.startsWith("T30植保无人机：载药三十升，智能航线规划。") && !desc.contains("<p>"));
	}

	@Test
	public void imageViewerShowsPictureAndSavesItOnlyWithStorage() throws Exception {
		ImageActivity a = start(ImageActivity.class, "img_url", IMG + "seeder.png");
		ImageView iv = a.findViewById(R.id.touchImg);
		// The progress bar turning GONE marks that the load has finished.
		waitFor(() -> a.progressBar.getVisibility() == View.GONE);
		assertNotNull(bitmap(iv));
		assertEquals(120, bitmap(iv).getWidth());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Reading the time before and after the click brackets the moment of saving, which the
		// file name's milliseconds must fall within.
		long before = System.currentTimeMillis();
		a.findViewById(R.id.button_right).performClick();
		long after = System.currentTimeMillis();
		assertEquals(a.getString(R.string.image_save_succ), lastToast());
		File dir = new File(Environment.getExternalStorageDirectory(), "com.app.nongyongjixie");
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		String name = saved[0].getName();
		assertTrue(name, name.matches("\\d+\\.jpg"));
		long millis = Long.parseLong(name.substring(0, name.length() - 4));
		assertTrue(name, millis >= before && millis <= after);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		// Every JPEG file begins with the start-of-image marker, the bytes 0xFF 0xD8.
		assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);

		// With storage unmounted, saving must show no_sdcard and add no file, so the folder keeps
		// its one file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.button_right).performClick();
		assertEquals(a.getString(R.string.no_sdcard), lastToast());
		assertEquals(1, dir.listFiles().length);
	}

	@Test
	public void unknownIdsShowReloadTipAndImageWithoutUrlFinishes() {
		String tip = RuntimeEnvironment.getApplication().getString(R.string.tip_click_navi);
		start(ProductActivity.class, "id", "9999", "app", "s");
		// The shown-toast count has to reach exactly 1 and then 2, so each unknown id shows its
		// tip exactly once.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(tip, lastToast());
		start(NewsInfoActivity.class, "id", "9999", "kw", "农用机械", "exp", "10000");
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(tip, lastToast());

		// finished in onCreate: a device then skips onStart, so only create it
		Activity image = Robolectric.buildActivity(ImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)).create().get();
		// An ImageActivity started without img_url must finish during onCreate.
		assertTrue(image.isFinishing());
	}
}
