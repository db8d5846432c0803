/*
 * Shows one product: its title, a column of images scaled to screen width, attribute pairs laid
 * out two per row and an HTML description. initData sends the Intent's id with the fixed values
 * "s" and "detail" through AQuery, which may answer from its file cache. The callback parses the
 * JSON into a Product, and refreshUI builds the views from it. Tapping an image whose Pair has a
 * second URL opens ImageActivity on that URL. The screen width read in onCreate sets each image's
 * width and, with the bitmap's ratio, its height.
 */
package com.app.nongyongjixie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.app.config.UrlConfig;
import com.app.model.Pair;
import com.app.model.Product;
import com.app.uiHelper.NaviBarHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品详细信息
 */
public class ProductActivity extends AbstractBaseActivity implements View.OnClickListener {

    private Product product;

    public static final int INTERVAL = 1000 * 5;

    public static final String ID = "id";

    public static final String APP = "app";

    private String id;

    private String app;

    private TextView prod_tv_title;

    private LinearLayout prod_ll_parent;

    private ViewGroup prod_imgs;

    private AQuery aQuery;

    /**
     * Screen width in pixels, read in onCreate before any image view is made.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_info);

        width = getWindowManager().getDefaultDisplay().getWidth();

        initView();

        String title = getString(R.string.prod_detail);
        NaviBarHelper navi = new NaviBarHelper(this, title);

        navi.showLeft();
        navi.setListener(this);

        initData();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        id = getIntent().getStringExtra(ID);
        // app is fixed to "s", so only a missing or empty id closes the screen.
        app = "s";

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(app)) {
            finish();
            return;
        }

        aQuery = new AQuery(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put(ID, id);
        params.put(APP, app);
        params.put("t", "detail");

        String url = UrlConfig.buildUrl(UrlConfig.getInstance().getProductInfoUrl(), params);

        // The map goes into the URL only; refresh(false) with fileCache(true) lets AQuery return a
        // file cached earlier for that URL.
        aQuery.ajax(url, null, File.class, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File object, AjaxStatus status) {
                loadOrHistoryData(url, object, status);
            }
        }.refresh(false).fileCache(true));
    }

    protected void loadOrHistoryData(String url, File cache, AjaxStatus status) {

        progressBar.setVisibility(View.GONE);

        // Only HTTP 200 is parsed; other codes leave the page empty and show the reload tip.
        if (status.getCode() == 200) {
            FileInputStream fis = null;
            Reader reader = null;
            BufferedReader r = null;

            try {
                fis = new FileInputStream(cache);
                reader = new InputStreamReader(fis);
                r = new BufferedReader(reader, 1024);
                StringBuilder sb = new StringBuilder();
                String line = r.readLine();
                while (line != null) {
                    sb.append(line);
                    line = r.readLine();
                }

                String json = sb.toString();
                JSONObject jsonObject = new JSONObject(json);
                // A read or parse failure leaves product null or the page part-built, and shows
                // the reload tip.
                product = Product.newInstanceWithStr(jsonObject);
                refreshUI();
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
        } else {
            Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        prod_ll_parent = (LinearLayout) findViewById(R.id.prod_ll_parent);
        prod_imgs = (ViewGroup) findViewById(R.id.prod_imgs);
        prod_tv_title = (TextView) findViewById(R.id.prod_tv_title);
    }

    protected void refreshUI() {
        if (product != null) {
            prod_tv_title.setText(product.title);

            List<Pair> imgs = product.getInfoImgs();
            // With no images the container is hidden. Otherwise one ImageView per Pair is appended
            // in list order, loading the Pair's first URL.
            if (imgs.size() == 0) {
                prod_imgs.setVisibility(View.GONE);
            } else {

                for (final Pair imgLinks : imgs) {
                    final ImageView imgView = createImgItem(imgLinks);

                    // The arguments turn memory and file cache on, set target width 0 so there is
                    // no downsampling, and give no_photo as the fallback image.
                    aQuery.id(imgView).image(imgLinks.first, true, true, 0, R.drawable.no_photo, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            // 按屏幕宽度等比缩放图片高度
                            ViewGroup.LayoutParams params = iv.getLayoutParams();
                            // This override replaces AQuery's default handling, so it sets the
                            // bitmap itself after sizing the view.
                            int hei = bm.getHeight();
                            int wid = bm.getWidth();
                            // Height follows the bitmap's aspect ratio at screen width, minus one
                            // pixel: width 1080 and an 800x600 bitmap give 1080 * 0.75 - 1 = 809.
                            params.height = (int) (width * (hei * 1.0 / wid)) - 1;
                            iv.setLayoutParams(params);
                            iv.setImageBitmap(bm);
                            // The parent lays out again so the new height takes effect in the
                            // column.
                            iv.getParent().requestLayout();
                        }
                    });
                }
            }

            List<Pair> infoAttrs = product.getInfoAttrs();
            // 添加属性显示项,两两换行显示
            LinearLayout row = null;
            // Even indices open a new row, so items 0 and 1 share a row and 2 and 3 the next. With
            // an odd count the last item is alone in its row.
            for (int i = 0; i < infoAttrs.size(); i++) {
                Pair pair = infoAttrs.get(i);

                if (i % 2 == 0) {// 单一换行
                    row = new LinearLayout(this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setPadding(0, 0, 0, 10);
                    ViewGroup.LayoutParams p_layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    prod_ll_parent.addView(row, p_layoutParam);
                }

                TextView attr = new TextView(this);
                attr.setTextSize(14);
                attr.setSingleLine();
                attr.setEllipsize(TextUtils.TruncateAt.END);
                attr.setTextColor(getResources().getColor(R.color.list_item_desc));
                attr.setText(pair.first + " : " + pair.second);

                LinearLayout.LayoutParams c_layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 with a MATCH_PARENT width makes the items in a row share its width
                // evenly; the left item gets 5 px of right padding as a gap.
                c_layoutParam.weight = 1;

                if (i % 2 == 0)
                    attr.setPadding(0, 0, 5, 0);
                // row is never null here, since index 0 always creates it first.
                row.addView(attr, c_layoutParam);
            }

            // 添加详细信息展示
            if (!TextUtils.isEmpty(product.desc)) {
                // The description is added after all attribute rows in prod_ll_parent and rendered
                // through Html.fromHtml, so its tags become styled text.
                TextView tv_desc = new TextView(this);
                tv_desc.setLineSpacing(10, 1);
                tv_desc.setTextSize(16);
                tv_desc.setTextColor(getResources().getColor(R.color.black));

                ViewGroup.LayoutParams desc_layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                prod_ll_parent.addView(tv_desc, desc_layoutParam);

                tv_desc.setText(Html.fromHtml(product.desc));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only ImageViews are handled, and their tag is read as the Pair that createImgItem sets;
        // an empty second URL does nothing.
        if (v instanceof ImageView) {
            Pair imgLinks = (Pair) v.getTag();
            if (!TextUtils.isEmpty(imgLinks.second)) {
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra(ImageActivity.IMG_URL, imgLinks.second);
                startActivity(intent);
                // left_in and left_out animate the switch to the full image.
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        }
    }

    private ImageView createImgItem(Pair imgLinks) {
        // Each view keeps its Pair as tag for onClick and starts at screen width with wrap-content
        // height until the bitmap callback sets a height. Views are appended to prod_imgs in call
        // order.
        ImageView imgView = new ImageView(ProductActivity.this);
        imgView.setTag(imgLinks);
        // FIT_START places the scaled image at the top left of the view.
        imgView.setScaleType(ImageView.ScaleType.FIT_START);
        imgView.setOnClickListener(this);

        imgView.setPadding(0, 0, 0, 20);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgView.setLayoutParams(params);

        prod_imgs.addView(imgView);

        return imgView;
    }
}
