/*
 * Backs a list of strings with one shared, stateless filter: performFiltering returns an empty
 * FilterResults and publishResults does nothing, so filtering never changes what the adapter
 * holds.
 */
package pl.m3x.weather;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * Array adapter whose filter never filters out any items.
 */
public class ArrayAdapterNoFilter extends ArrayAdapter<String> {
    /**
     * One static instance serves every adapter, because NoFilter keeps no fields.
     */
    private static final NoFilter NO_FILTER = new NoFilter();

    public ArrayAdapterNoFilter(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public Filter getFilter() {
        return NO_FILTER;
    }

    private static class NoFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

        }
    }

}
