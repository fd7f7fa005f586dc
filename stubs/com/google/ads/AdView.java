/*
 * スタンドイン: 広告SDKの AdView の代わり。広告サービスは再現せず、
 * レイアウトから生成できる空の View として loadAd は何もしない。
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
