package com.alibaba.triver.basic.city.model;

/**
 * A city the picker lists: its name, province, pinyin (for search and the index letter) and the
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

    public String getProvince() {
        return province;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getAdCode() {
        return adCode;
    }

    /** The index letter: the first letter of the pinyin, upper case, or "#" when there is none. */
    public String getSection() {
        if (pinyin == null || pinyin.length() == 0 || !Character.isLetter(pinyin.charAt(0))) {
            return "#";
        }
        return pinyin.substring(0, 1).toUpperCase();
    }

    /** Whether the search text matches the name or the start of the pinyin. */
    public boolean matches(String keyword) {
        if (keyword == null || keyword.length() == 0) {
            return true;
        }
        return (name != null && name.contains(keyword))
                || (pinyin != null && pinyin.toLowerCase().startsWith(keyword.toLowerCase()));
    }
}
