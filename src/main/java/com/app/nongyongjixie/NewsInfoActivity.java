/*
 * Shows one news article. The id and EXP extras from the Intent and the keyword from UrlConfig
 * form a request that AQuery answers as a file, possibly from its file cache. The callback parses
 * that file as JSON into a News. refreshUI then puts the title and text into an HTML template
 * shown in the WebView, and reveals the header image when an image URL is set. Views are looked up
 * before the request starts because the callback writes to them.
 */
package com.app.nongyongjixie;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.app.config.UrlConfig;
import com.app.model.News;
import com.app.uiHelper.NaviBarHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 行业资讯详细信息
 *
 */
public class NewsInfoActivity extends AbstractBaseActivity {

    private News information;

    /**
     * Intent extra keys, reused as query parameter names in initFromIntent.
     */
    public static final String ID = "id";
    public static final String KW = "kw";
    public static final String EXP = "exp";

    private String id;

    private String exp;

    private String kw;

    private WebView info_webview_text;

    private HashMap<String, String> params;

    private AQuery aquery;

    private NaviBarHelper naviBarHelper;

    private ImageView info_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_info);

        initViews();

        String title = getString(R.string.news_detail);
        naviBarHelper = new NaviBarHelper(this, title);

        naviBarHelper.showLeft();
        naviBarHelper.setListener(this);

        initFromIntent();
    }

    @SuppressWarnings("unchecked")
    private void initFromIntent() {

        id = getIntent().getStringExtra(ID);
        // The keyword comes from UrlConfig, not from the KW extra set by the caller.
        kw = UrlConfig.getInstance().getKeyword();
        exp = getIntent().getStringExtra(EXP);

        // Without an id or keyword the screen closes and no request is made. exp is not checked
        // and is null when the extra is absent.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(kw)) {
            finish();
            return;
        }

        aquery = new AQuery(this);

        params = new HashMap<String, String>();
        params.put(KW, kw);
        params.put(ID, id);
        params.put(EXP, exp);

        String url = UrlConfig.buildUrl(UrlConfig.getInstance().getInfoUrl(), params);

        // Here the map is passed to ajax as well as encoded in the URL, and refresh(false) lets
        // AQuery reply from a file cached for that URL.
        aquery.ajax(url, params, File.class, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File object, AjaxStatus status) {
                loadOrHistoryData(url, object, status);
            }
        }.refresh(false).fileCache(true));
    }

    /**
     * 显示内容信息
     */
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
                // A read or parse failure leaves information unchanged and shows the reload tip.
                information = News.newInstance(jsonObject);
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

    protected void refreshUI() {
        if (information != null) {

            info_webview_text.getSettings().setDefaultTextEncodingName("UTF-8");
            info_webview_text.getSettings().setDefaultFontSize(16);

            // The HTML is loaded with a null base URL, so relative links in the article text have
            // nothing to resolve against.
            info_webview_text.loadDataWithBaseURL(null, rebuildHtml(information), "text/html", "UTF-8", null);

            // The image view is only made visible here, never hidden, and AQuery loads iurl with
            // memory and file caching on.
            if (!TextUtils.isEmpty(information.iurl)) {
                info_img.setVisibility(View.VISIBLE);

                AQuery imageLoader = new AQuery(this);
                imageLoader.id(info_img).image(information.iurl, true, true);
            }
        }
    }

    private void initViews() {
        info_webview_text = (WebView) findViewById(R.id.news_webview_text);
        info_img = (ImageView) findViewById(R.id.info_img);
    }

    public String rebuildHtml(News information) {
        // Every %title% and %text% in the NEWS_DETAIL template is replaced literally, so any HTML
        // inside tit and text stays as markup.
        String res = UrlConfig.NEWS_DETAIL;

        res = res.replace("%title%", information.tit);
        res = res.replace("%text%", information.text);
        return res;
    }
}
