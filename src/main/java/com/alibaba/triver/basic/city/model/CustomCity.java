/*
 * A City with empty pinyin, so search text can match it only through its name.
 */
package com.alibaba.triver.basic.city.model;

/**
 * The city shown in the picker's first row in place of the located city.
 */
public class CustomCity extends City {
    public CustomCity(String name, String province, String adCode) {
        super(name, province, "", adCode);
    }
}
