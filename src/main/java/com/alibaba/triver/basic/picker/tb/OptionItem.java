/*
 * Holds an option's text together with its position in the source array.
 */
package com.alibaba.triver.basic.picker.tb;

public class OptionItem {
    public int index;
    public String text;
}
