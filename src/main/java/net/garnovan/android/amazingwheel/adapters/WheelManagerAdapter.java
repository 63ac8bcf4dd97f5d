/*
 * Binds a RecyclerView of wheels, where each row draws a WheelView under a toolbar menu. The wheel
 * whose id equals the id stored under Pref.WheelId gets a highlighted background and has its
 * action_use item hidden. Menu clicks are forwarded to the context, along with the row's index and
 * wheel, and the context must implement WheelMenuCallback.
 */
package net.garnovan.android.amazingwheel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.garnovan.common.utils.PrefUtils;
import net.garnovan.android.amazingwheel.R;
import net.garnovan.android.amazingwheel.model.WheelModel;
import net.garnovan.android.amazingwheel.view.WheelView;

public class WheelManagerAdapter extends RecyclerView.Adapter {

    public static interface WheelMenuCallback {
        void onMenuItemClick(int index, WheelModel wheel, MenuItem item);
    }

    public static class WheelViewHolder extends RecyclerView.ViewHolder {
        public View wrapper;
        public WheelView wheelView;
        Toolbar toolbar;

        private WheelViewHolder(View view) {
            super(view);
            wrapper = view.findViewById(R.id.wheel_manager_wraper);
            wheelView = (WheelView) view.findViewById(R.id.wheel_view);
            toolbar = (Toolbar) view.findViewById(R.id.wheel_manager_item_toolbar);
            toolbar.inflateMenu(R.menu.menu_wheel_manager_item);
        }

        /**
         * Shows or hides only the first menu item with id action_use; the other items are left
         * untouched.
         */
        private void setActionUseVisible(boolean visible) {
            Menu menu = toolbar.getMenu();
            if (menu == null) return;
            int count = menu.size();
            for (int i=0; i<count; i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_use) {
                    item.setVisible(visible);
                    break;
                }
            }
        }
    }

    private Context context;
    private ArrayList<WheelModel> wheels;
    /**
     * -1 is the default when no id is stored, so in that case no wheel is highlighted unless one
     * has id -1.
     */
    private int selectedWheelId = -1;

    public WheelManagerAdapter(Context context, ArrayList<WheelModel> wheels) {
        this.context = context;
        this.wheels = wheels;
        selectedWheelId = PrefUtils.getInt(this.context, "Pref.WheelId", -1);
    }

    @Override
    public int getItemCount() {
        return wheels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWheelHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        bindWheelHolder((WheelViewHolder) holder, index);
    }

    /**
     * Re-reads the stored id together with the new list, so highlighting follows any change made
     * to the preference since construction.
     */
    public void setWheels(ArrayList<WheelModel> wheels) {
        this.wheels = wheels;
        selectedWheelId = PrefUtils.getInt(context, "Pref.WheelId", -1);
    }

    public void bindWheelHolder(WheelViewHolder holder, final int index) {
        final WheelModel wheel = wheels.get(index);
        wheel.assignColors(context);
        final boolean isSelected = (wheel.getId() == selectedWheelId);
        // A resource of 0 clears the background. This matters because a recycled holder may still
        // carry the highlight from another wheel.
        int backgroundRes = (isSelected)? R.drawable.bg_wheel_item_selected : 0;

        holder.wrapper.setBackgroundResource(backgroundRes);
        holder.wheelView.setWheel(wheel);
        holder.wheelView.setScaleFactor(1f);
        holder.toolbar.setTitle(wheel.getName());
        // A new listener captures this index on each bind, so a recycled holder reports its
        // current position.
        holder.toolbar.setOnMenuItemClickListener(new WheelMenuItemListener(index));
        holder.setActionUseVisible(!isSelected);
    }

    public WheelViewHolder createWheelHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wheel_manager, parent, false);

        return new WheelViewHolder(view);
    }

    /**
     * The context is cast only at click time, so a context that doesn't implement
     * WheelMenuCallback fails only when a menu item is tapped. The wheel is looked up again from
     * the current list by the saved index.
     */
    private class WheelMenuItemListener implements Toolbar.OnMenuItemClickListener {
        private int index;

        public WheelMenuItemListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            ((WheelMenuCallback) context).onMenuItemClick(index, wheels.get(index), item);
            // Returning false tells the toolbar the click was not handled here.
            return false;
        }
    }
}
