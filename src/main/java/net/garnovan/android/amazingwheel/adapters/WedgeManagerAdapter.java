/*
 * Backs a checkbox list for choosing wedges and reports a combined selection mode (0 none, 1 all,
 * 2 some) to an IntListener. Each row's checkbox writes its wedge's selected flag and calls
 * updateSelectionState, which rescans the whole list. setSelectionMode works the other way: it
 * sets every wedge and checkbox at once while the allowUpdate flag mutes the per-row rescans. The
 * wedge list is held by reference, so the flags set here are seen by whoever built the adapter.
 */
package net.garnovan.android.amazingwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.garnovan.android.amazingwheel.IntListener;
import net.garnovan.android.amazingwheel.R;
import net.garnovan.android.amazingwheel.logging.LogUtil;
import net.garnovan.android.amazingwheel.model.Wedge;

import org.slf4j.Logger;

public class WedgeManagerAdapter extends BaseAdapter {
    private static final String TAG = WedgeManagerAdapter.class.getSimpleName();
    private final Logger logger = LogUtil.getLogger(TAG);

    static class WedgeViewHolder {
        View wrapper;
        CheckBox checkBox;
        View colorView;
        TextView titleView;
    }

    private Context context;
    private List<Wedge> wedges;
    /**
     * Turned off only while setSelectionMode runs. Each checkbox it sets fires the row listener,
     * which would otherwise rescan the list and notify the listener once per row.
     */
    private boolean allowUpdate = true;
    // 0: none selected, 1: all selected, 2: some selected
    private int selectionMode = 0;
    private IntListener listener;
    private final LayoutInflater inflater;

    public WedgeManagerAdapter(Context context, List<Wedge> wedges, IntListener listener) {
        this.context = context;
        this.wedges = wedges;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public Wedge getWedge(int index) {
        return wedges.get(index);
    }

    public void updateSelectionState() {
        if (!allowUpdate) return;

        // Scanning stops as soon as both kinds are found. For example, selected, unselected,
        // selected gives mode 2 after the second wedge. An all-unselected list gives 0, and so
        // does an empty list.
        boolean hasSelected = false, hasUnselected = false;
        for (Wedge wedge : wedges) {
            logger.debug("wedge " + wedge.getName() + " selected: " + wedge.isSelected());
            if (wedge.isSelected()) {
                if (!hasSelected) {
                    hasSelected = true;
                    logger.debug("Contain selected wedge!");
                }
            } else {
                if (!hasUnselected) {
                    hasUnselected = true;
                    logger.debug("Contain unselected wedge!");
                }
            }
            if (hasSelected && hasUnselected) break;
        }
        selectionMode = 0;
        if (hasSelected) {
            selectionMode = hasUnselected? 2 : 1;
        }
        if (listener != null) {
            listener.onValueChanged(selectionMode);
        }
    }

    public void setSelectionMode(ListView listView, int mode) {
        allowUpdate = false;
        boolean shouldUpdate = false;
        // Only modes 0 and 1 can be forced; any other value, including 2, leaves everything as it
        // is. Asking for the mode already in effect also does nothing, so the listener is not
        // called.
        switch (mode) {
            case 0:
                if (selectionMode != 0) {
                    shouldUpdate = true;
                }
                break;
            case 1:
                if (selectionMode != 1) {
                    shouldUpdate = true;
                }
                break;
            default:
                shouldUpdate = false;
                break;
        }
        if (shouldUpdate) {
            boolean selectAll = (mode != 0);
            int count = wedges.size();
            for (int i = 0; i < count; i++) {
                Wedge wedge = wedges.get(i);
                if (wedge != null) {
                    wedge.setSelected(selectAll);
                }
                // An off-screen row gets a freshly built view that is not attached to the list.
                // The wedge flag set above is what that row shows once it scrolls into view.
                View view = getViewAt(listView, i);
                if (view != null) {
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.adapter_wedge_manager_checkbox);
                    if (checkbox != null) {
                        checkbox.setChecked(selectAll);
                    }
                }
            }
            // The listener is called once here with the new mode, because the row callbacks during
            // the loop were muted.
            selectionMode = mode;
            if (listener != null) {
                listener.onValueChanged(selectionMode);
            }
        }
        allowUpdate = true;
        logger.debug("Selection mode: " + selectionMode);
    }
    public int getSelectionMode() { return selectionMode; }

    /**
     * The returned view will be one of two types:
     * 1. Directly from the listview, if the view is visible
     * 2. From invoking getView() on the list's adapter
     */
    public View getViewAt(ListView listview, int position) {
        int first = listview.getFirstVisiblePosition();
        // Example: with the first visible position at 3 and 5 children, last is 7. Position 5 maps
        // to child 2, while position 9 is built anew through getView.
        int last = first+listview.getChildCount()-1;
        if (position < first || position > last) {
            return listview.getAdapter().getView(position, null, listview);
        } else {
            return listview.getChildAt(position-first);
        }
    }

    @Override
    public int getCount() {
        return wedges.size();
    }

    @Override
    public Object getItem(int position) {
        return getWedge(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when wedges are removed and do not stay stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Wedge wedge = wedges.get(position);
        View view;
        WedgeViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_wedge_manager, null);
            holder = new WedgeViewHolder();
            holder.wrapper = view.findViewById(R.id.adapter_wedge_manager_checkbox_wrapper);
            holder.checkBox = (CheckBox) view.findViewById(R.id.adapter_wedge_manager_checkbox);
            holder.colorView = view.findViewById(R.id.adapter_wedge_manager_color);
            holder.titleView = (TextView) view.findViewById(R.id.adapter_wedge_manager_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (WedgeViewHolder) view.getTag();
        }
        final WedgeViewHolder viewHolder = holder;

        // Listeners are replaced on every bind because a recycled row may have belonged to another
        // wedge; the closures capture this position's wedge.
        viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
            }
        });
        // This listener is attached before the checkbox is set to the wedge's state below. When a
        // recycled checkbox held a different state, that call fires the listener, which writes the
        // same value back to the wedge and rescans.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logger.debug("++onCheckedChanged");
                wedge.setSelected(isChecked);
                WedgeManagerAdapter.this.updateSelectionState();
            }
        });

        // init view
        viewHolder.checkBox.setChecked(wedge.isSelected());
        viewHolder.colorView.setBackgroundColor(wedge.getFillColor());
        viewHolder.titleView.setText(wedge.getName());
        return view;
    }
}
