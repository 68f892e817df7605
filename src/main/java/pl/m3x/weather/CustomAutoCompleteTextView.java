/*
 * An AutoCompleteTextView that always filters, whatever is typed: enoughToFilter reports true even
 * with no input, and performFiltering passes the parent an empty string in place of the text.
 */
package pl.m3x.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Always filter with an empty text so that all suggestions are shown
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = "";
        super.performFiltering(filterText, keyCode);
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets the suggestion list be filtered and shown before any character is
        // typed.
        return true;
    }
}
