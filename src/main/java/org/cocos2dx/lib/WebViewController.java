/*
 * Shows a web page above the parent ViewGroup, either as an inflated layout with title text plus
 * back and close buttons, or as a bare WebView placed in a given rectangle. The show methods build
 * the views on the UI thread and block the calling thread on a CountDownLatch until the view is
 * attached and loading has begun. A non-null mView marks that a page is open and makes a second
 * show call fail. Link clicks are passed to native code, which decides whether loading continues
 * or the page is closed; load errors and closing are also reported to native code.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

public class WebViewController {
    private static final String TAG = WebViewController.class.getSimpleName();

    private Activity mActivity;
    private ViewGroup mParent;
    private View mView;
    private WebView mWebView;
    private Button mGoBackBtn;
    private Button mCloseBtn;
    /**
     * Written on the UI thread inside canGoBack() and read by the caller once the latch is
     * released.
     */
    private boolean mCanGoBack;

    private class CustomWebViewClient extends WebViewClient {
        private WebViewController mParent;

        public CustomWebViewClient(WebViewController me) {
            mParent = me;
        }

        /**
         * Native code judges each link by scheme and URL. If it answers true, the WebView loads
         * the link as usual. If it answers false, the page is closed and the load is consumed.
         * Because this runs on the UI thread, the removal posted by closeWebView runs at once, so
         * its wait returns.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            Uri uri = Uri.parse(url);
            if (nativeCallLinkClickCallback(uri.getScheme(), url) == false) {
                mParent.closeWebView();
                ret = true;
            }

            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        /**
         * The back button reflects history only after a page has finished loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            mActivity.setProgressBarIndeterminateVisibility(false);
            mParent.updateButtonState();
        }

        /**
         * Only the error code is passed on; the description and failing URL are not forwarded.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            nativeCallErrorCallback(errorCode);
        }
    }

    private static native boolean nativeCallLinkClickCallback(String scheme, String url);
    private static native void nativeCallErrorCallback(int errorCode);
    private static native void nativeCallCloseCallback();

    public WebViewController(Activity a, ViewGroup p) {
        mActivity = a;
        mParent = p;
    }

	//ウェブを開く
    public boolean showWebView(final String url, final String title) {
        // Only one page may be open; while one is shown the call returns false and does nothing.
        if (mView != null) {
            return false;
        }
        
        // The latch makes the caller wait until the views exist and loading has started, so a true
        // result means the fields are set.
        final CountDownLatch signal = new CountDownLatch(1);
        final WebViewController me = this;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                // The layout is inflated without a root and later added to the parent with default
                // layout params.
                mView = inflater.inflate(R.layout.webviewlayout, null);

                TextView titleText = (TextView) mView.findViewById(R.id.titleText);
                titleText.setText(title);

                mGoBackBtn = (Button) mView.findViewById(R.id.backButton);
                mGoBackBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWebView.goBack();
                        // After going back, the button stays enabled only if there is still
                        // history behind the new page.
                        mGoBackBtn.setEnabled(mWebView.canGoBack());
                    }
                });

                mCloseBtn = (Button) mView.findViewById(R.id.closeButton);
                mCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeWebView();
                    }
                });

                mWebView = (WebView) mView.findViewById(R.id.webView);

                CustomWebViewClient webViewClient = new CustomWebViewClient(me);
                mWebView.setWebViewClient(webViewClient);

                WebChromeClient webChromeClient = new WebChromeClient();
                mWebView.setWebChromeClient(webChromeClient);

                WebSettings settings = mWebView.getSettings();
                settings.setSupportZoom(true);
                settings.setJavaScriptEnabled(true);

                mParent.addView(mView);
                mWebView.loadUrl(url);
                
                signal.countDown();
            }
        });
        
        try {
        	signal.await();
        }
        catch (InterruptedException e) {
        	// Clearing the fields lets a later show call pass the mView check.
        	mView = null;
        	mWebView = null;
        	mGoBackBtn = null;
        	mCloseBtn = null;
        	return false;
        }
        
        return true;
    }

	//ウェブを一部領域に表示させる
    public boolean showWebViewInRect(final String url, final int originX, final int originY, final int w, final int h) {
        // Same flow as showWebView, but the WebView itself is the shown view and has no buttons,
        // so updateButtonState does nothing for it.
        if (mView != null) {
            return false;
        }
        
        final CountDownLatch signal = new CountDownLatch(1);
        final WebViewController me = this;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = new WebView(mActivity);
                mView = mWebView;

                CustomWebViewClient webViewClient = new CustomWebViewClient(me);
                mWebView.setWebViewClient(webViewClient);

                WebChromeClient webChromeClient = new WebChromeClient();
                mWebView.setWebChromeClient(webChromeClient);

                WebSettings settings = mWebView.getSettings();
                settings.setSupportZoom(true);
                settings.setJavaScriptEnabled(true);

                // For example, originX 100, originY 50, w 400 and h 300 place a 400x300 view whose
                // top-left corner is 100 pixels from the left and 50 from the top of the parent.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.NO_GRAVITY);
                lp.setMargins(originX, originY, 0, 0);
                mParent.addView(mView, lp);
                mWebView.loadUrl(url);
                
                signal.countDown();
            }
        });
        
        try {
        	signal.await();
        }
        catch (InterruptedException e) {
        	mView = null;
        	mWebView = null;
        	mGoBackBtn = null;
        	mCloseBtn = null;
        	return false;
        }

        return true;
    }

	//ボタンの状態を更新する
    public void updateButtonState() {
        // Both checks are needed because rectangle mode never sets mGoBackBtn.
        if (mGoBackBtn != null && mWebView != null) {
            mGoBackBtn.setEnabled(mWebView.canGoBack());
        }
    }

	//WebViewを閉じる
    public void closeWebView() {
    	// When no page is open nothing happens, and no close callback fires.
    	if (mView != null) {    		
    		final CountDownLatch signal = new CountDownLatch(1);
    		
    		mActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				mParent.removeView(mView);
    				mView = null;
    				mWebView = null;
    				mGoBackBtn = null;
    				mCloseBtn = null;
    				
    				signal.countDown();
    			}
    		});
    		
    		// Waiting ensures the view is removed before native code hears about the close; an
    		// interrupted wait still reports the close.
    		try { signal.await(); } catch (InterruptedException e) {}

    		WebViewController.nativeCallCloseCallback();
    	}
    }
    
    //WebViewが戻れるかを取得
    public boolean canGoBack() {
		// The WebView is queried on the UI thread and the latch hands the answer back; an
		// interrupted wait gives false.
		if (mWebView != null) {
			mCanGoBack = false;
			final CountDownLatch signal = new CountDownLatch(1);

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A close that ran first leaves no web view, and the answer stays false.
					mCanGoBack = mWebView != null && mWebView.canGoBack();
					signal.countDown();
				}
			});

			try {
				signal.await();
			} catch (InterruptedException e) {
				mCanGoBack = false;
			}

			return mCanGoBack;
		} else
			return false;
	}

    //WebViewを一つ前に戻す
	public void goBack() {        
        // The step is posted without waiting, and the second null check covers a close that runs
        // before it.
        if (mWebView != null) {
	        mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                if (mWebView != null) {
	                    mWebView.goBack();
	                }
	            }
	        });
        }
	}
	
	//WebViewを再読み込みする
    public void reload() {
        // Reload follows the same pattern as goBack: it is posted, not awaited, and checked again
        // on the UI thread.
        if (mWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            });
        }
	}
}
