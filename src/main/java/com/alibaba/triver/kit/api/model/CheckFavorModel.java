/*
 * Serializable result of a favorite check, holding a boolean result plus an optional chain
 * ext.detail.extProperties that carries two kinds of tip text. The two getters walk that chain and
 * return null as soon as any link is absent, so callers need not check each level themselves.
 */
package com.alibaba.triver.kit.api.model;

import java.io.Serializable;

public class CheckFavorModel implements Serializable {

    public boolean result;
    public CExtend ext;

    public static class CExtend implements Serializable {
        public DExtend detail;
    }

    public static class DExtend implements Serializable {
        public EExtend extProperties;

    }

    public static class EExtend implements Serializable {

        public IsFavoriteTip isFavoriteTip;
        public AddFavoriteTip addFavoriteTip;
    }

    public IsFavoriteTip getIsFavTip() {
        if (null != ext && null != ext.detail && null != ext.detail.extProperties) {
            return ext.detail.extProperties.isFavoriteTip;
        }
        return null;
    }

    /**
     * Uses the same null-guarded walk as getIsFavTip but reads the sibling addFavoriteTip field.
     */
    public AddFavoriteTip getAddFavoriteTip() {
        if (null != ext && null != ext.detail && null != ext.detail.extProperties) {
            return ext.detail.extProperties.addFavoriteTip;
        }
        return null;
    }

    public static class IsFavoriteTip implements Serializable {

        public String guideTip;
        public String taskTip;
    }

    public static class AddFavoriteTip implements Serializable {

        public String title;
        public String subTitle;
        public String rewardText;
    }

}
