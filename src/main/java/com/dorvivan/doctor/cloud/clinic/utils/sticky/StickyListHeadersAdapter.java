package com.dorvivan.doctor.cloud.clinic.utils.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter interface required by the StickyListHeadersListView. You must provide a list adapter
 * that implements this interface to be able to use StickyListHeadersListView. You should override
 * BaseAdapter if you are providing your own adapter.
 * 
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * This method should basically be like ListAdapter.getView(). You can create a new header view
     * or reuse convertView similar to getView(). Be as efficient as possible with headers, you can
     * reuse views just like as you can in getView().
     * 
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Use this method to provide an ID for this header. This method is similar to
     * ListAdapter.getItemId(). The id can be used to uniquly identify the headers but can also have
     * a custom logic if you prefer. You can return -1 if you don't want headers to be recycled in
     * StickyListHeadersListView.
     * 
     * @param position
     * @return the header ID
     */
    abstract long getHeaderId(int position);

}
