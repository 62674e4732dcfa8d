package com.alibaba.triver.basic.picker.library.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScrollPickerAdapterTest {

    @Test
    public void paddingLetsEveryValueReachTheMiddleRow() {
        ScrollPickerAdapter adapter = new ScrollPickerAdapter.Builder<String>(RuntimeEnvironment.getApplication())
                .setItems(Arrays.asList("a", "b", "c"))
                .setPaddingCount(2)
                .setVisibleCount(5)
                .setSelectedColor("#ED5275")
                .build();
        // 2 empty rows before the values, 5 - 2 - 1 = 2 after: 3 values become 7 rows
        assertEquals(7, adapter.getItemCount());
        assertEquals(2, adapter.getPaddingCount());
        assertEquals(5, adapter.getVisibleCount());
        assertEquals(0xFFED5275, adapter.getSelectedColor());
    }
}
