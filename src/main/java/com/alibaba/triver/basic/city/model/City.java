/*
 * City entry with no setters; matches is the filter the picker applies to its search text.
 */
package com.alibaba.triver.basic.city.model;

/**
 * A city the picker lists: its name, province, pinyin (for search) and the
 * administrative area code sent back to the mini-app.
 */
public class City {
    private String name;
    private String province;
    private String pinyin;
    private String adCode;

    public City(String name, String province, String pinyin, String adCode) {
        this.name = name;
        this.province = province;
        this.pinyin = pinyin;
        this.adCode = adCode;
    }

    public String getName() {
        return name;
    }

    public String getAdCode() {
        return adCode;
    }

    /** Whether the search text matches the name or the start of the pinyin. */
    public boolean matches(String keyword) {
        // Null or empty search text matches every city, so the unfiltered list shows everything.
        if (keyword == null || keyword.length() == 0) {
            return true;
        }
        // The name match is a case-sensitive substring, and the pinyin match is a case-insensitive
        // prefix, so "Hang" matches pinyin hangzhou but "zhou" does not.
        return (name != null && name.contains(keyword))
                || (pinyin != null && pinyin.toLowerCase().startsWith(keyword.toLowerCase()));
    }
}
