/*
 * Shows a planner's about page: newInstance stores a URL in the arguments, onCreate reads it back,
 * and onCreateView loads it into a WebView added to the inflated layout. A null or empty URL
 * leaves the layout without a web view.
 */
package com.valbenex.assistant.android.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valbenex.assistant.android.R;

public class PlannerAboutFrag extends Fragment{

    private ViewGroup mRootView;

    private String mAboutUrl;

    public static PlannerAboutFrag newInstance(String about) {
        PlannerAboutFrag frag = new PlannerAboutFrag();

        Bundle bundle = new Bundle();
        bundle.putString("about", about);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAboutUrl = getArguments().getString("about");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) View.inflate(getActivity(), R.layout.frag_planner_about, null);

        if (mAboutUrl != null && mAboutUrl.length() > 0) {
            WebView webView = new WebView(getActivity().getApplicationContext());
            // A plain WebViewClient keeps link navigation inside this view instead of passing it
            // to a browser, and the chrome client lets page UI such as JavaScript dialogs appear.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            WebSettings settings = webView.getSettings();

            // JavaScript is turned on, and text with no declared charset is decoded as UTF-8.
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("UTF-8");
            webView.loadUrl(mAboutUrl);
            mRootView.addView(webView);
        }

        return mRootView;
    }
}
