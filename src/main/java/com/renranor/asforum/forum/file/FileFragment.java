/*
 * Shows an attached document in a WebView by loading it through an online Office viewer page, with
 * the file name as the title and a back button that removes the fragment. The URL and name are
 * read from the arguments in onCreate, so they must be set before the view is created, and
 * onCreateView then sets up and loads the web view.
 */
package com.renranor.asforum.forum.file;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.library.widget.ProgressWebView;

/**
 * 附件 Fragment
 *
 */
@TargetApi(11)
public class FileFragment extends Fragment {

    private final String docsViewerUrl = "https://docs.google.com/viewer?url=";
    private final String gviewUrl = "http://docs.google.com/gview?embedded=true&url=";

    /**
     * Prefix of the viewer page; fileUrl is appended to it unchanged to form the loaded address.
     */
    private final String officeViewerUrl = "https://view.officeapps.live.com/op/view.aspx?src=";

    private String fileUrl;
    private String fileName;
    private View backButton;
    private TextView titleView;
    private ProgressWebView webView;

    public FileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fileUrl stays null, and string concatenation then makes the loaded
        // address end in "null".
        if (getArguments() != null) {
            fileUrl = getArguments().getString("file_url");
            fileName = getArguments().getString("file_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file, container, false);
        backButton = view.findViewById(R.id.ndetail_back);
        titleView = (TextView) view.findViewById(R.id.title_tv);
        webView = (ProgressWebView) view.findViewById(R.id.progressWebView);
        titleView.setText(fileName);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back removes this fragment through a transaction on its fragment manager.
                getFragmentManager().beginTransaction().remove(FileFragment.this).commit();
            }
        });

        WebSettings webSettings = webView.getSettings();

        /*
         * 设置webView用于支持javascript
         */
        // 启用或禁用在JavaScript中打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用或禁用JavaScript和插件脚本的执行
        webSettings.setJavaScriptEnabled(true);

        /*
         * 用于设置缩放
         */
        // 启用或禁用WebView应的是否使用其内置的变焦机制
        webSettings.setSupportZoom(true);
        // 设置是否应显示WebView用户界面控件进行缩放
        webSettings.setBuiltInZoomControls(false);
        // 设置WebView是否应该支持视口
        webSettings.setUseWideViewPort(true);
        // 设置是否以概览模式加载页面
        webSettings.setLoadWithOverviewMode(true);

        /*
         * 用于设置缓存
         */
        // 启用或禁用应用程序使用的缓存API
        webSettings.setAppCacheEnabled(true);
        // 设置DOM存储的使用打开或关闭
        webSettings.setDomStorageEnabled(true);

        // The client keeps link navigation inside this WebView instead of handing it to another
        // app.
        webView.setWebViewClient(new FileWebViewClient());
        webView.loadUrl(officeViewerUrl + fileUrl);
        return view;
    }

    /**
     * Loads every requested URL in the same view and returns true, marking the navigation as
     * handled.
     */
    public class FileWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
