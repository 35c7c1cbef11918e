package com.whatz.config;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// Activity 대신 Application 컨텍스트로 만드는 WebView (Activity 가 WebView 에 붙잡혀 남지 않도록)
public class NonLeakingWebView extends WebView {

	public NonLeakingWebView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
	}
}
