/*
 * The constructor turns on JavaScript and DOM storage and installs ListenerWebViewClient as the
 * real client, so page events reach the listener first and then whatever client was passed to
 * setWebViewClient. setWebChromeClient likewise stores the given client and installs a
 * FileChooserChromeClient around it. A page's file request is held in fileUploadCallback while the
 * fragment's picker runs, and the host must pass the result to onActivityResult to complete it.
 * Events that arrive before setListener are dropped, since each one is skipped when listener is
 * null.
 */
package com.renranor.asforum.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zhl.library.widget.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view (with ProgressWebView's load bar) that reports page starts, finishes, errors,
 * download requests and links meant for other apps to one listener, adds extra HTTP headers to
 * every URL it loads, lets the page pick files through the hosting fragment, and answers location
 * prompts as set. Clients set on it get the callbacks it passes on after its own handling.
 */
public class AdvancedWebView extends ProgressWebView {

	public interface AdvancedWebViewListener {
		void onPageStarted(String url, Bitmap favicon);

		void onPageFinished2(String url);

		void onPageError2(int errorCode, String description, String failingUrl);

		void onDownloadStart(String url, String userAgent, String contentDisposition, long contentLength,
				String mimeType, String referer);

		void onExternalPageRequest(String url);
	}

	/**
	 * onActivityResult handles only results carrying this code, so it must differ from the other
	 * request codes the hosting fragment uses.
	 */
	private static final int REQUEST_CODE_FILE_PICKER = 51426;

	private Fragment fragment;
	private AdvancedWebViewListener listener;
	/**
	 * Called after the listener for each page event; null means only the listener sees them.
	 */
	private WebViewClient customWebViewClient;
	// set from ProgressWebView's constructor already, so no initializer here
	private WebChromeClient customWebChromeClient;
	/**
	 * The page's pending file answer, non-null only between onShowFileChooser and the matching
	 * onActivityResult.
	 */
	private ValueCallback<Uri[]> fileUploadCallback;
	/**
	 * Read by the location prompt handler to grant or deny each origin's request.
	 */
	private boolean geolocationEnabled;
	/**
	 * A second addHttpHeader with the same name replaces the earlier value.
	 */
	private final Map<String, String> httpHeaders = new HashMap<String, String>();

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// super is called so the wrapper becomes the platform client; the overridden
		// setWebViewClient would only store it as the custom client.
		super.setWebViewClient(new ListenerWebViewClient());
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
					long contentLength) {
				if (listener != null) {
					// The current page URL is passed as the referer, so a download reports the
					// page it started from.
					listener.onDownloadStart(url, userAgent, contentDisposition, contentLength, mimeType, getUrl());
				}
			}
		});
	}

	/** The fragment starts the file picker and gets its result (pass it on to onActivityResult). */
	public void setListener(Fragment fragment, AdvancedWebViewListener listener) {
		this.fragment = fragment;
		this.listener = listener;
	}

	public void setGeolocationEnabled(boolean enabled) {
		geolocationEnabled = enabled;
		// The setting enables the location API for pages, and the field decides the answer to each
		// prompt, so both change together.
		getSettings().setGeolocationEnabled(enabled);
	}

	public void setMixedContentAllowed(boolean allowed) {
		// Below API 21 this call does nothing.
		if (Build.VERSION.SDK_INT >= 21) {
			getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
					: WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
	}

	public void setCookiesEnabled(boolean enabled) {
		// CookieManager is a process-wide instance, so this affects every WebView in the app.
		CookieManager.getInstance().setAcceptCookie(enabled);
	}

	public void setThirdPartyCookiesEnabled(boolean enabled) {
		if (Build.VERSION.SDK_INT >= 21) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
		}
	}

	/** Sent with every URL loaded through loadUrl(String). */
	public void addHttpHeader(String name, String value) {
		httpHeaders.put(name, value);
	}

	@Override
	public void loadUrl(String url) {
		// The two-argument overload sends the stored headers with this load.
		super.loadUrl(url, httpHeaders);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// The platform client stays the ListenerWebViewClient; the given client is only called
		// from it.
		customWebViewClient = client;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		customWebChromeClient = client;
		// The wrapper reads customWebChromeClient at call time, so a later call swaps the
		// forwarded client.
		super.setWebChromeClient(new FileChooserChromeClient());
	}

	/** Hands the picked files to the page; other results are not the view's. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A result for another request, or one arriving after the callback was already answered,
		// is ignored.
		if (requestCode != REQUEST_CODE_FILE_PICKER || fileUploadCallback == null) {
			return;
		}
		Uri[] result = null;
		// A cancelled picker or a missing intent leaves result null, which tells the page no file
		// was chosen.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			// Several picks arrive as ClipData, so three chosen files give a three-element array;
			// a single pick may come only through getData.
			if (intent.getClipData() != null) {
				result = new Uri[intent.getClipData().getItemCount()];
				for (int i = 0; i < result.length; i++) {
					result[i] = intent.getClipData().getItemAt(i).getUri();
				}
			} else if (intent.getData() != null) {
				result = new Uri[] { intent.getData() };
			}
		}
		fileUploadCallback.onReceiveValue(result);
		// Cleared so a repeated result cannot answer the page twice.
		fileUploadCallback = null;
	}

	/** Takes the view off the screen and frees it; call from the host's onDestroy. */
	public void onDestroy() {
		// Detaching first keeps the parent from holding a destroyed view.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		removeAllViews();
		destroy();
	}

	private class ListenerWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener != null) {
				listener.onPageStarted(url, favicon);
			}
			if (customWebViewClient != null) {
				customWebViewClient.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener != null) {
				listener.onPageFinished2(url);
			}
			if (customWebViewClient != null) {
				customWebViewClient.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Errors of subresources such as images or scripts go only to the custom client, not
			// the listener.
			if (request.isForMainFrame() && listener != null) {
				listener.onPageError2(error.getErrorCode(), String.valueOf(error.getDescription()),
						request.getUrl().toString());
			}
			if (customWebViewClient != null) {
				customWebViewClient.onReceivedError(view, request, error);
			}
		}

		/** Links the view cannot show itself (tel:, mailto:, intent: ...) go to the listener. */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String scheme = request.getUrl().getScheme();
			// A null scheme also counts as external, since equalsIgnoreCase(null) is false.
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				if (listener != null) {
					listener.onExternalPageRequest(request.getUrl().toString());
				}
				// Returning true keeps the view from loading the external URL, whether or not a
				// listener took it.
				return true;
			}
			// Without a custom client, http and https links load in this view.
			return customWebViewClient != null && customWebViewClient.shouldOverrideUrlLoading(view, request);
		}
	}

	private class FileChooserChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress and title are forwarded; the file chooser and location prompt are handled
			// here and never forwarded.
			if (customWebChromeClient != null) {
				customWebChromeClient.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (customWebChromeClient != null) {
				customWebChromeClient.onReceivedTitle(view, title);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Returning false with no fragment tells the WebView no chooser is shown.
			if (fragment == null) {
				return false;
			}
			if (fileUploadCallback != null) {
				// An older unanswered request is answered with null first, since the page waits on
				// each callback.
				fileUploadCallback.onReceiveValue(null);
			}
			fileUploadCallback = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
					fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
			fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE_PICKER);
			return true;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// false for retain means the answer is not remembered, so each prompt gets the current
			// setting.
			callback.invoke(origin, geolocationEnabled, false);
		}
	}
}
