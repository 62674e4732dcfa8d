/*
 * Listener the city picker dialog calls when the user picks, locates or cancels.
 */
package com.alibaba.triver.basic.city.adapter;

import com.alibaba.triver.basic.city.model.City;

/**
 * What the city picker reports: a city picked (with its row position), a request to locate, or
 * a cancel.
 */
public interface CityPickCallback {
    /**
     * position is the row's index in the search-filtered list, not in the full list.
     */
    void onPick(int position, City city);

    void onLocate();

    void onCancel();
}
