/*
 * Shows a web page from the URL_KEY argument in a WebView with JavaScript and DOM storage on,
 * titled from TITLE_KEY. Links whose URL starts with the start page's scheme and host load inside
 * the WebView, and all others go to AppUtils.actionView. Back presses first walk the WebView
 * history through customBackBehaviour. The toolbar title follows the page title once there is
 * history to go back to.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.net.URI;
import java.net.URISyntaxException;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;

public class BankServicesWebViewFragment extends BaseFragment implements BackInterface {
    public Toolbar toolbar;
    public WebView webView;
    public String baseUrl;

    @Override
    public boolean customBackBehaviour() {
        // Returns true after stepping back inside the WebView so the press counts as handled;
        // false lets the normal back handling close the fragment.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public final int getTitle() {
        // When arguments exist, a missing TITLE_KEY yields 0; the bank-products title is used only
        // when there are no arguments at all.
        return getArguments() != null ? getArguments().getInt("TITLE_KEY") : R.string.menu_bank_products;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        toolbar.setTitle(getTitle());
        AppUtils.applyTopInset(toolbar);
        String url = getArguments() != null ? getArguments().getString("URL_KEY") : null;
        // Links outside scheme://host of the start page are opened externally
        if (!TextUtils.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                baseUrl = uri.getScheme() + "://" + uri.getHost();
            } catch (URISyntaxException e) {
                baseUrl = url;
            }
        } else {
            baseUrl = url;
        }
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClientWithBackUrl());
        webView.setWebChromeClient(new WebChromeClient());
        AppUtils.applyBottomInset(webView);
        webView.loadUrl(url);
        return view;
    }

    public class WebViewClientWithBackUrl extends WebViewClient {
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            if (toolbar != null) {
                // The page's own title is shown once there is history; on the start page the title
                // from the arguments comes back.
                if (view != null && view.canGoBack()) {
                    toolbar.setTitle(view.getTitle());
                } else {
                    toolbar.setTitle(getTitle());
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the superclass result lets the WebView load matching links itself;
            // returning true after actionView keeps the WebView from loading the URL.
            if (url.startsWith(baseUrl)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            AppUtils.actionView(getActivity(), url);
            return true;
        }
    }
}
