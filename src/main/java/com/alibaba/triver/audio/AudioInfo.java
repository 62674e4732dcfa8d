/*
 * Holds one background audio track's source and metadata as public fields with no checks. Equality
 * compares all eight fields, treating nulls as equal, while the hash uses only src.
 */
package com.alibaba.triver.audio;

/**
 * The background audio being played: its source and the metadata the mini-app set for it. Two
 * infos are equal when they play the same source with the same metadata.
 */
public class AudioInfo {
    public String src;
    public String title;
    public String epName;
    public String singer;
    public String coverImgUrl;
    public String webUrl;
    public String describe;
    public boolean recordPlayState;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioInfo)) {
            return false;
        }
        AudioInfo other = (AudioInfo) o;
        // Every field takes part, recordPlayState included, so two infos with the same src but a
        // different title are not equal.
        return recordPlayState == other.recordPlayState
                && same(src, other.src) && same(title, other.title) && same(epName, other.epName)
                && same(singer, other.singer) && same(coverImgUrl, other.coverImgUrl)
                && same(webUrl, other.webUrl) && same(describe, other.describe);
    }

    /**
     * Null-safe string equality: two nulls are equal, and null against any string is not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashing src alone stays consistent with equals, since equal infos always share src;
        // infos that differ only in metadata share a hash.
        return src == null ? 0 : src.hashCode();
    }

    @Override
    public String toString() {
        return "AudioInfo{src=" + src + ", title=" + title + ", epName=" + epName + ", singer=" + singer
                + ", coverImgUrl=" + coverImgUrl + ", webUrl=" + webUrl + ", describe=" + describe
                + ", recordPlayState=" + recordPlayState + "}";
    }
}
