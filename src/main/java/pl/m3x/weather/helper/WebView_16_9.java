package pl.m3x.weather.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// web view with height of 9/16 of its measured width
public class WebView_16_9 extends WebView {
    public WebView_16_9(Context context) {
        super(context);
    }

    public WebView_16_9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView_16_9(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions so the parent measurement is driven by
        // width alone.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = getMeasuredWidth();
        // Height is 9/16 of width, for example 1080 gives 607.
        setMeasuredDimension(width, width * 9 / 16);
    }
}
