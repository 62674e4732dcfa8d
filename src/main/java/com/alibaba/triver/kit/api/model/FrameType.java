/*
 * Converts frame-type strings to an enum and back again. Each known string maps to a pair of
 * values chosen by the main flag, and any other string, null included, maps to Default or
 * Default2. type2Str folds a pair back into one string: "priTool" with main false gives PriTool2,
 * which turns back into "priTool".
 */
package com.alibaba.triver.kit.api.model;

public class FrameType {
    public static final String PRIAREA = "priArea";
    public static final String PUBAREA = "pubArea";

    public enum Type {
        PriArea,
        PriArea2,
        PubArea,
        PubArea2,
        Default,
        Default2,
        PriTool,
        PriTool2
    }

    public static Type str2Type(String frameTypeStr, boolean main) {
        if (PRIAREA.equals(frameTypeStr)) {
            return main ? Type.PriArea : Type.PriArea2;
        } else if (PUBAREA.equals(frameTypeStr)) {
            return main ? Type.PubArea : Type.PubArea2;
        } else if ("priTool".equals(frameTypeStr)) {
            return main ? Type.PriTool : Type.PriTool2;
        } else {
            return main ? Type.Default : Type.Default2;
        }
    }
    public static boolean isPri(Type frameType) {
        // Treats area and tool values, in both main and secondary forms, as private, whereas the
        // string overload below matches only "priArea".
        return frameType == FrameType.Type.PriArea || frameType == FrameType.Type.PriTool || frameType == Type.PriArea2 || frameType == Type.PriTool2;
    }
    public static boolean isPri(String frameType) {
        return PRIAREA.equals(frameType);
    }

    public static boolean isPub(String frameType) {
        return PUBAREA.equals(frameType);
    }

    public static boolean isTool(String frameType) {
        return "priTool".equals(frameType);
    }

    /**
     * A null type or either Default value returns "default".
     */
    public static String type2Str(Type type) {
        if (Type.PriArea == type || Type.PriArea2 == type) {
            return PRIAREA;
        } else if (Type.PubArea == type || Type.PubArea2 == type) {
            return PUBAREA;
        } else if (Type.PriTool == type || Type.PriTool2 == type) {
            return "priTool";
        } else {
            return "default";
        }
    }

}
