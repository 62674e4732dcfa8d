/*
 * One picker row: its text and its position in the source array.
 */
package com.alibaba.triver.basic.picker;

public class PickerItem {
    public int index;
    public String text;
}
