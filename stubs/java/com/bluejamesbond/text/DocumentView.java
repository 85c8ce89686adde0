// Stand-in for textjustify (com.bluejamesbond.text, not served here): a scrolling view of justified text, here
// laid out by a TextView with justification and hyphenation where the platform has them.
package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.text.Layout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DocumentView extends ScrollView {

    public enum CacheConfig { NO_CACHE }

    public interface ILayoutProgressListener {
        void onStart();

        void onProgressUpdate(float percent);

        void onFinish();

        void onCancelled();
    }

    private final TextView textView;
    private final IDocumentLayout.LayoutParams layoutParams = new IDocumentLayout.LayoutParams();
    private final IDocumentLayout layout;
    private ILayoutProgressListener progressListener;

    public DocumentView(Context context) {
        super(context);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout = textView::getHeight;
    }

    public IDocumentLayout.LayoutParams getDocumentLayoutParams() {
        return layoutParams;
    }

    public IDocumentLayout getLayout() {
        return layout;
    }

    /**
     * Ignored in this stub, while the library uses the setting to cache rendered text.
     */
    public void setCacheConfig(CacheConfig cacheConfig) {
    }

    public void setOnLayoutProgressListener(ILayoutProgressListener listener) {
        progressListener = listener;
    }

    /** Lays out the text with the document parameters and tells the listener when it is done. */
    public void setText(CharSequence text) {
        if (progressListener != null) {
            progressListener.onStart();
        }
        textView.getPaint().setAntiAlias(layoutParams.antialias);
        textView.getPaint().setSubpixelText(layoutParams.textSubPixel);
        if (layoutParams.shadowColor != 0) {
            textView.setShadowLayer(layoutParams.shadowRadius, layoutParams.shadowDx, layoutParams.shadowDy,
                    layoutParams.shadowColor);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            textView.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setHyphenationFrequency(layoutParams.hyphenated ? Layout.HYPHENATION_FREQUENCY_NORMAL
                    : Layout.HYPHENATION_FREQUENCY_NONE);
        }
        textView.setText(text);
        // Progress is reported once, as 1 after a post, whereas the library reports along its
        // asynchronous layout and can cancel it.
        textView.post(() -> {
            if (progressListener != null) {
                progressListener.onProgressUpdate(1f);
                progressListener.onFinish();
            }
        });
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
