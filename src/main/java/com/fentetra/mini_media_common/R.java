package com.fentetra.mini_media_common;

public final class R {
    public static final class color {
    }
    
    public static final class drawable {
    }
    
    public static final class id {
    }
    
    public static final class layout {
    }
    
    public static final class anim {
        public static int ariver_fragment_translate_in_left_default = com.alibaba.alibctriver.R.anim
            .ariver_fragment_translate_in_left_default;
        public static int ariver_fragment_translate_in_right_default = com.alibaba.alibctriver.R.anim
            .ariver_fragment_translate_in_right_default;
        public static int ariver_fragment_translate_out_left_default = com.alibaba.alibctriver.R.anim
            .ariver_fragment_translate_out_left_default;
        public static int ariver_fragment_translate_out_right_default = com.alibaba.alibctriver.R.anim
            .ariver_fragment_translate_out_right_default;
    }
    
    public static final class attr {
    }
    
    public static final class dimen {
        public static int ariver_title_height = com.alibaba.alibctriver.R.dimen.ariver_title_height;
    }
    
    public static final class bool {
    }
    
    public static final class integer {
    }
    
    public static final class string {
    }
    
    public static final class style {
    }
    
    public static final class styleable {
    }
}
