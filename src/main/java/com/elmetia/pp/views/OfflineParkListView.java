package com.elmetia.pp.views;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmetia.pp.models.FinderPark;

import java.util.ArrayList;
import java.util.List;

/**
 * List page of the car park maps being or already downloaded, each with its download progress.
 */
public class OfflineParkListView {
    private final ListView listView;
    private final List<FinderPark> parks = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public OfflineParkListView(Activity activity) {
        listView = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    public View getView() {
        return listView;
    }

    /**
     * Adds the park, or replaces the entry with the same uuid, and shows it.
     */
    public void setPark(FinderPark park) {
        for (int i = 0; i < parks.size(); i++) {
            if (parks.get(i).getUuid() != null && parks.get(i).getUuid().equals(park.getUuid())) {
                parks.set(i, park);
                refresh();
                return;
            }
        }
        parks.add(park);
        refresh();
    }

    public void refresh() {
        adapter.clear();
        for (FinderPark park : parks) {
            adapter.add(park.getPark() + "  " + park.getPercent() + "%");
        }
        adapter.notifyDataSetChanged();
    }
}
