/*
 * Shows the password recovery web page in a WebView, loading it with JavaScript and DOM storage
 * on. The page is requested with an extra source header. Back presses first walk back through the
 * WebView's own history, and only fall through to the caller once there is none. A client watches
 * the page's navigation: when the page tries to open a URL ending in /main, that load is cancelled
 * and a WebViewBackRunnable is posted with the client.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class RestorePasswordWebViewFragment extends BaseFragment implements BackInterface {

	/**
	 * Set in onCreateView; null before then, which customBackBehaviour checks for.
	 */
	public WebView webView;

	@Override
	public boolean customBackBehaviour() {
		// Returns true only when the WebView had a previous page and went back to it; false leaves
		// the back press to the caller.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.restore_password);
		toolbar.setNavigationOnClickListener(__ -> getActivity().onBackPressed());
		AppUtils.applyInsets(toolbar, true, false, false);

		webView = view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClientWithBackUrl());
		webView.setWebChromeClient(new WebChromeClient());
		AppUtils.applyInsets(view, false, true, false);

		// The map passed to loadUrl is sent as extra HTTP request headers, here a single source
		// header with the value mobile.
		HashMap<String, String> headerParameters = new HashMap<>();
		headerParameters.put("source", "mobile");
		webView.loadUrl(FakturaApp.getContext().getString(R.string.password_recovery_url), headerParameters);

		return view;
	}

	public class WebViewClientWithBackUrl extends WebViewClient {
		/** The enclosing fragment, read by WebViewBackRunnable. */
		public final RestorePasswordWebViewFragment fragment = RestorePasswordWebViewFragment.this;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The match is on the end of the whole URL string, so a URL with a query after /main
			// is not caught; returning true stops the WebView from loading the page.
			if (url.endsWith("/main")) {
				// Posted rather than run inline, so it runs after this callback has returned.
				webView.post(new WebViewBackRunnable(this));
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
