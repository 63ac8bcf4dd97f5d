/*
 * Shows wedges in a list, where an entry whose id is -1 is drawn as a separator instead of an
 * icon-and-text row and cannot be selected. The list the adapter was built with is read by
 * getView, isEnabled and getItems, and it is changed by removeItem, which works on the main thread
 * and notifies the list afterward.
 */
package net.garnovan.android.amazingwheel.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import net.garnovan.android.amazingwheel.R;
import net.garnovan.android.amazingwheel.model.WedgeData;

public class WedgeListAdapter extends ArrayAdapter<WedgeData> {

    private Context context;
    private int layoutId;
    /**
     * Holds the same list object passed to the ArrayAdapter superclass, so removals made through
     * it show in getCount and getItem.
     */
    private List<WedgeData> items;

    public WedgeListAdapter(Context context, int resource, List<WedgeData> items) {
        super(context, resource, items);
        this.context = context;
        this.layoutId = resource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // A recycled row already carries its holder in its tag, so the view lookups run only once
        // for each inflated row.
        if (convertView != null) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ItemViewHolder();
            holder.separator = convertView.findViewById(R.id.separate_layout);
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.icon = (ImageView) holder.itemLayout.findViewById(R.id.item_icon);
            holder.text = (TextView) holder.itemLayout.findViewById(R.id.item_text);
        }

        WedgeData data = items.get(position);
        // An id of -1 marks a separator; any other id is used directly as the drawable resource
        // for the icon. INVISIBLE keeps the hidden part's space in the layout.
        if (data.getId() == -1) {
            holder.separator.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.INVISIBLE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(data.getId());
            holder.text.setText(data.getName());
        }
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows are never clickable, whatever the base adapter reports.
        return (items.get(position).getId() != -1) && super.isEnabled(position);
    }

    public List<WedgeData> getItems() {
        return items;
    }

    /**
     * Removes only the first wedge with a matching id. The list must change and the adapter be
     * notified on the main thread, so other threads post the call through the activity.
     */
    public void removeItem(final Activity activity, final int id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeItem(activity, id);
                }
            });
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException during the loop;
        // null entries are skipped.
        for (Iterator<WedgeData> it = items.iterator(); it.hasNext();) {
            WedgeData wedge = it.next();
            if (wedge != null && wedge.getId() == id) {
                it.remove();
                notifyDataSetChanged();
                return;
            }
        }
    }

    private class ItemViewHolder {
        View separator;
        View itemLayout;
        ImageView icon;
        TextView text;
    }
}
