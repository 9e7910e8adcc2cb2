/*
 * Shows an attachment by loading its URL straight into an AdvancedWebView, with the file name as
 * the title and a back button that removes the fragment. newInstance packs the URL and name into
 * arguments, which onCreate reads back. Through its listener callbacks the fragment hides the view
 * when a page starts, shows it again when the page finishes and toasts load errors. A separate web
 * client and chrome client toast page completion and page titles. Activity results and the pause,
 * resume and destroy lifecycle steps are passed on to the web view.
 */
package com.renranor.asforum.forum.file;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.renranor.asforum.R;
import com.renranor.asforum.widget.AdvancedWebView;

/**
 * 附件 Fragment
 *
 */
@TargetApi(11)
public class FileFragment2 extends Fragment implements AdvancedWebView.AdvancedWebViewListener {

    private final String docsViewerUrl = "https://docs.google.com/viewer?url=";
    private final String gviewUrl = "http://docs.google.com/gview?embedded=true&url=";

    private final String officeViewerUrl = "http://view.officeapps.live.com/op/view.aspx?src=";

    private String fileUrl;
    private String fileName;
    private View backButton;
    private TextView titleView;
    private AdvancedWebView webView;

    public FileFragment2() {
    }

    /**
     * The keys match those read in onCreate, so building through here makes both values available.
     */
    public static FileFragment2 newInstance(String fileUrl, String title) {
        FileFragment2 fragment = new FileFragment2();
        Bundle args = new Bundle();
        args.putString("file_url", fileUrl);
        args.putString("file_name", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports a failed load as a short toast with the error code, description and failing URL.
     */
    @Override
    public void onPageError2(int errorCode, String description, String failingUrl) {
        Toast.makeText(getActivity(), "onPageError(errorCode = " + errorCode + ",  description = " + description
                + ",  failingUrl = " + failingUrl + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageFinished2(String url) {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * The view stays invisible from the start of a load until onPageFinished2 shows it again.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, long contentLength, String mimeType, String referer) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * Passes results on so the web view can handle the results of activities it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileUrl = getArguments().getString("file_url");
            fileName = getArguments().getString("file_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file, container, false);
        backButton = view.findViewById(R.id.ndetail_back);
        titleView = (TextView) view.findViewById(R.id.title_tv);
        webView = (AdvancedWebView) view.findViewById(R.id.progressWebView);
        titleView.setText(fileName);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(FileFragment2.this).commit();
            }
        });

        // This fragment is passed as both arguments and implements AdvancedWebViewListener, so its
        // callbacks above receive the page events.
        webView.setListener(this, this);
        webView.setGeolocationEnabled(false);
        // Mixed content and third-party cookies are allowed for the pages loaded here.
        webView.setMixedContentAllowed(true);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * Notify the host application that a page has finished loading.
             * This method is called only for main frame. When onPageFinished()
             * is called, the rendering picture may not be updated yet
             *
             * @param webView The webview initiating the callback.
             * @param url     The url of the page.
             */
            @Override
            public void onPageFinished(WebView webView, String url) {
                Toast.makeText(getActivity(), "Finished loading", Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Toast.makeText(getActivity(), title, Toast.LENGTH_SHORT).show();
            }
        });
        // Sends an X-Requested-With header with an empty value on loads made through this view.
        webView.addHttpHeader("X-Requested-With","");
        // The URL is loaded directly, with no viewer prefix, so the server's response itself is
        // shown.
        webView.loadUrl(fileUrl);
        return view;
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the fragment's own teardown runs.
        webView.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // The web view pauses before the fragment does, and in onResume it resumes after the
        // fragment.
        webView.onPause();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
