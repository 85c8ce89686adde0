/*
 * Web view client that puts the bundled app interface script into each page and otherwise forwards
 * callbacks to an optional delegate client. Requests whose URL names purpleInterface.js or its
 * minified form are answered with the raw resource from JavascriptResourceLoader, and that marks
 * the interface as injected. onPageStarted clears the mark, and onPageFinished asks the
 * PurpleWebView to inject the script if the page never requested it. Link navigation goes first to
 * the web view's ActionUrlManager, then to the delegate, then to default handling.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.commons.R;
import com.raltalor.purple.android.commons.util.UrlUtils;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurpleWebViewClient extends WebViewClient {

    private static final Logger logger = LoggerFactory.getLogger(PurpleWebViewClient.class);

    private final PurpleWebView webView;

    private final JavascriptResourceLoader resourceLoader;

    /**
     * Set on a request interception thread and read on the UI thread in onPageFinished, hence
     * volatile. It is reset at each page start.
     */
    private volatile boolean interfaceInjected;

    /**
     * Optional. When it is null, most callbacks do nothing, and the ones with a return value or
     * default behaviour fall back to WebViewClient.
     */
    private WebViewClient delegate;

    public PurpleWebViewClient(PurpleWebView webView, JavascriptResourceLoader resourceLoader) {
        this.webView = webView;
        this.resourceLoader = resourceLoader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final ActionUrlManager actionUrlManager = webView.getActionUrlManager();
        // Ignored URLs, or a missing manager, skip action handling. A URL the manager handles is
        // consumed and never loaded.
        if (!UrlUtils.isIgnoredUrl(url) && actionUrlManager != null) {
            if (actionUrlManager.handleActionUrl(url)) {
                return true;
            }
        }
        // The delegate is asked only after action handling, so it never sees URLs the manager
        // consumed.
        if (delegate != null && delegate.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Cleared before each load, so an injection on the previous page does not suppress
        // injection into this one.
        interfaceInjected = false;
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Fallback path. If no request for the interface script was intercepted during this load,
        // the script is pushed in through PurpleWebView instead.
        if (!interfaceInjected) {
            webView.injectPurpleScript(view, url);
        }
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        }
    }

    @TargetApi(23)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Interface script requests are answered locally before the delegate or the network sees
        // them. A null response from the interceptor lets the request continue as usual.
        WebResourceResponse response = interceptInterfaceRequest(view, Uri.parse(url));
        if (response != null) {
            return response;
        } else {
            if (delegate != null) {
                return delegate.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Same handling as the string overload, using the request's URL.
        WebResourceResponse response = interceptInterfaceRequest(view, request.getUrl());
        if (response != null) {
            return response;
        } else {
            if (delegate != null) {
                return delegate.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        }
    }

    @TargetApi(23)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (delegate != null) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Without a delegate, the WebViewClient default SSL handling applies, and that default
        // cancels the load.
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @TargetApi(21)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (delegate != null) {
            delegate.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            return delegate.shouldOverrideKeyEvent(view, event);
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Deprecated
    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    /**
     * The field is read at each callback, so a replacement delegate takes effect on the next
     * event.
     */
    public void setDelegate(WebViewClient delegate) {
        this.delegate = delegate;
    }

    // Serves the bundled purple javascript interface instead of the requested script file
    private WebResourceResponse interceptInterfaceRequest(WebView view, Uri url) {
        final String urlString = url.toString();
        if (urlString.contains("scripts/purpleInterface.js") || urlString.contains(
                "scripts/purpleInterface.min.js")) {

            // Marked before loading, so onPageFinished will not inject a second copy.
            interfaceInjected = true;

            // Blocks the request thread until the script is available. A failed read yields an
            // empty script because the loader maps errors to "", and the blockingFirst default
            // covers an empty stream.
            String javascript = resourceLoader.loadScript(R.raw.purple_app_js_interface).blockingFirst("");
            return new WebResourceResponse("text/javascript", "UTF-8",
                    IOUtils.toInputStream(javascript, Charsets.UTF_8));
        }
        return null;
    }
}
