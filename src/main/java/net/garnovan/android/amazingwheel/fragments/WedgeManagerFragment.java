/*
 * Loads the current wheel, gives its wedges colours and lists them through a WedgeManagerAdapter,
 * which reports the selection mode back through onValueChanged. The select-all box thus drives the
 * adapter when clicked and mirrors each mode the adapter reports.
 */
package net.garnovan.android.amazingwheel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import net.garnovan.android.amazingwheel.IntListener;
import net.garnovan.android.amazingwheel.MainActivity;
import net.garnovan.android.amazingwheel.R;
import net.garnovan.android.amazingwheel.adapters.WedgeManagerAdapter;
import net.garnovan.android.amazingwheel.model.WheelModel;

/**
 * Selects wedges of the current wheel. The select-all box follows the adapter's mode: checked
 * only when all are selected (1).
 */
public class WedgeManagerFragment extends Fragment implements IntListener {

    private CheckBox selectAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wedge_manager, container, false);
        selectAll = (CheckBox) view.findViewById(R.id.select_all);
        final ListView listView = (ListView) view.findViewById(R.id.wedge_list);

        WheelModel wheel = MainActivity.getCurrentWheel(getActivity());
        // Colours are assigned before the adapter is built, so the rows draw with them.
        wheel.assignColors(getActivity());
        final WedgeManagerAdapter adapter = new WedgeManagerAdapter(getActivity(), wheel.getWedges(), this);
        listView.setAdapter(adapter);
        // A click, unlike setChecked from onValueChanged, asks for all or none.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's state after the click picks the mode. The list view goes along, and
                // the visible rows' checkboxes change with it.
                adapter.setSelectionMode(listView, selectAll.isChecked() ? 1 : 0);
            }
        });
        return view;
    }

    @Override
    public void onValueChanged(int mode) {
        // Any mode other than 1 leaves the box unchecked, so one selected wedge out of five clears
        // it.
        selectAll.setChecked(mode == 1);
    }
}
