/*
 * Uses an inflated RecyclerView as its whole view and fills it once with every wheel read from
 * WheelDatabase. It never reloads the list itself; MainActivity.onMenuItemClick swaps in fresh
 * wheels after a Use.
 */
package net.garnovan.android.amazingwheel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.garnovan.android.amazingwheel.R;
import net.garnovan.android.amazingwheel.adapters.WheelManagerAdapter;
import net.garnovan.android.amazingwheel.database.WheelDatabase;

/**
 * Lists the saved wheels; the activity hears their menus as WheelMenuCallback.
 */
public class WheelManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_wheel_manager, container, false);
        // A RecyclerView lays out nothing without a layout manager; this one stacks the cards
        // vertically.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new WheelManagerAdapter(getActivity(), WheelDatabase.getInstance(getActivity()).getWheels()));
        return list;
    }
}
