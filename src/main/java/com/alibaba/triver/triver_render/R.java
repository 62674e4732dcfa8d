package com.alibaba.triver.triver_render;

public final class R {
    public static final class attr {
        public static int centreColor = com.alibaba.alibctriver.R.attr.centreColor;
    
        public static int ringColor = com.alibaba.alibctriver.R.attr.ringColor;
    
        public static int ringProgressColor = com.alibaba.alibctriver.R.attr.ringProgressColor;
    
        public static int ringWidth = com.alibaba.alibctriver.R.attr.ringWidth;
        
        public static int barWeight = com.alibaba.alibctriver.R.attr.barWeight;
        
        public static int thumbImageNormal = com.alibaba.alibctriver.R.attr.thumbImageNormal;
    
        public static int thumbImagePressed = com.alibaba.alibctriver.R.attr.thumbImagePressed;
    
        public static int thumbColorNormal = com.alibaba.alibctriver.R.attr.thumbColorNormal;
    
        public static int thumbColorPressed = com.alibaba.alibctriver.R.attr.thumbColorPressed;
    
        public static int thumbRadius = com.alibaba.alibctriver.R.attr.thumbRadius;
    
        public static int connectingLineColor = com.alibaba.alibctriver.R.attr.connectingLineColor;
    
        public static int connectingLineWeight = com.alibaba.alibctriver.R.attr.connectingLineWeight;
    
        public static int editBarColor = com.alibaba.alibctriver.R.attr.editBarColor;
    
        public static int tickCount = com.alibaba.alibctriver.R.attr.tickCount;
    
        public static int tickHeight = com.alibaba.alibctriver.R.attr.tickHeight;
    
        public static int progress_dot_size = com.alibaba.alibctriver.R.attr.progress_dot_size;
    
        public static int progress_dot_margin = com.alibaba.alibctriver.R.attr.progress_dot_margin;
    }
    
    public static final class id {
        public static int triver_icon = com.alibaba.alibctriver.R.id.triver_icon;
    
        public static int triver_progress = com.alibaba.alibctriver.R.id.triver_progress;
    
        public static int triver_tip = com.alibaba.alibctriver.R.id.triver_tip;
    
        public static int triver_webview_id = com.alibaba.alibctriver.R.id.triver_webview_id;
        
        public static int progress_dot1 = com.alibaba.alibctriver.R.id.progress_dot1;
    
        public static int progress_dot2 = com.alibaba.alibctriver.R.id.progress_dot2;
    
        public static int progress_dot3 = com.alibaba.alibctriver.R.id.progress_dot3;
    }
    
    public static final class string {
        public static int triver_open_pullrefresh_tip = com.alibaba.alibctriver.R.string.triver_open_pullrefresh_tip;
    
        public static int triver_open_releaserefresh_tip = com.alibaba.alibctriver.R.string.triver_open_releaserefresh_tip;
    
        public static int triver_open_refresh_tip = com.alibaba.alibctriver.R.string.triver_open_refresh_tip;
    
        public static int triver_tools_refresh_tip = com.alibaba.alibctriver.R.string.triver_tools_refresh_tip;
    }
    
    public static final class drawable {
        public static int triver_progress_view_bg = com.alibaba.alibctriver.R.drawable.triver_progress_view_bg;
    
        public static int triver_progress_view_bg_white = com.alibaba.alibctriver.R.drawable.triver_progress_view_bg_white;
    
        public static int triver_progressbar = com.alibaba.alibctriver.R.drawable.triver_progressbar;
        
        public static int triver_refresh_arrow = com.alibaba.alibctriver.R.drawable.triver_refresh_arrow;
    
        public static int triver_refresh_arrow_gray = com.alibaba.alibctriver.R.drawable.triver_refresh_arrow_gray;
    
        
        public static int triver_tools_refresh_header_loading_black1 = com.alibaba.alibctriver.R.drawable.triver_tools_refresh_header_loading_black1;
    
        public static int triver_tools_refresh_header_loading_black2 = com.alibaba.alibctriver.R.drawable.triver_tools_refresh_header_loading_black2;
    
        public static int triver_tools_refresh_header_loading_white1 = com.alibaba.alibctriver.R.drawable.triver_tools_refresh_header_loading_white1;
    
        public static int triver_tools_refresh_header_loading_white2 = com.alibaba.alibctriver.R.drawable.triver_tools_refresh_header_loading_white2;
        
        public static int seekbar = com.alibaba.alibctriver.R.drawable.seekbar;
    
        public static int seekbar_thumb = com.alibaba.alibctriver.R.drawable.seekbar_thumb;
    }
    
    
    public static final class mipmap {
        public static int seek_bkg = com.alibaba.alibctriver.R.mipmap.seek_bkg;
    
        public static int seekbar_thumb_normal = com.alibaba.alibctriver.R.mipmap.seekbar_thumb_normal;
    
        public static int seekbar_thumb_pressed = com.alibaba.alibctriver.R.mipmap.seekbar_thumb_pressed;
        
    }
    
    
    public static final class layout {
        public static int triver_open_refresh_header = com.alibaba.alibctriver.R.layout.triver_open_refresh_header;
    
    
        public static int triver_tools_refresh_header = com.alibaba.alibctriver.R.layout.triver_tools_refresh_header;
    
        public static int triver_view_progress_dot = com.alibaba.alibctriver.R.layout.triver_view_progress_dot;
    }
    
    public static final class dimen {
    
    }
    
    public static final class style {
    
        public static int Triver_ProgressBar = com.alibaba.alibctriver.R.style.Triver_ProgressBar;
    
        public static int Widget_SeekBar_Normal = com.alibaba.alibctriver.R.style.Widget_SeekBar_Normal;
    }
    
    public static final class raw {
        public static int component = com.alibaba.alibctriver.R.raw.component;
        
    }
    
    public static final class styleable {
        public static int[] RoundProgressBar = com.alibaba.alibctriver.R.styleable.RoundProgressBar;
    
        public static int RoundProgressBar_centreColor = com.alibaba.alibctriver.R.styleable.RoundProgressBar_centreColor;
    
        public static int RoundProgressBar_ringColor = com.alibaba.alibctriver.R.styleable.RoundProgressBar_ringColor;
    
        public static int RoundProgressBar_ringProgressColor = com.alibaba.alibctriver.R.styleable.RoundProgressBar_ringProgressColor;
    
        public static int RoundProgressBar_ringWidth = com.alibaba.alibctriver.R.styleable.RoundProgressBar_ringWidth;
        
        public static int[] RangeBar = com.alibaba.alibctriver.R.styleable.RangeBar;
    
        public static int RangeBar_barWeight = com.alibaba.alibctriver.R.styleable.RangeBar_barWeight;
    
        public static int RangeBar_connectingLineColor = com.alibaba.alibctriver.R.styleable
            .RangeBar_connectingLineColor;
    
        public static int RangeBar_connectingLineWeight = com.alibaba.alibctriver.R.styleable
            .RangeBar_connectingLineWeight;
    
        public static int RangeBar_editBarColor = com.alibaba.alibctriver.R.styleable.RangeBar_editBarColor;
    
        public static int RangeBar_thumbColorNormal = com.alibaba.alibctriver.R.styleable.RangeBar_thumbColorNormal;
    
        public static int RangeBar_thumbColorPressed = com.alibaba.alibctriver.R.styleable
            .RangeBar_thumbColorPressed;
    
        public static int RangeBar_thumbImageNormal = com.alibaba.alibctriver.R.styleable.RangeBar_thumbImageNormal;
    
        public static int RangeBar_thumbImagePressed = com.alibaba.alibctriver.R.styleable.RangeBar_thumbImagePressed;
    
        public static int RangeBar_thumbRadius = com.alibaba.alibctriver.R.styleable.RangeBar_thumbRadius;
    
        public static int RangeBar_tickCount = com.alibaba.alibctriver.R.styleable.RangeBar_tickCount;
    
        public static int RangeBar_tickHeight = com.alibaba.alibctriver.R.styleable.RangeBar_tickHeight;
        
        public static int[] ProgressView = com.alibaba.alibctriver.R.styleable.ProgressView;
    
        public static int ProgressView_progress_dot_size = com.alibaba.alibctriver
            .R.styleable.ProgressView_progress_dot_size;
    
        public static int ProgressView_progress_dot_margin = com.alibaba.alibctriver
            .R.styleable.ProgressView_progress_dot_margin;
    }
}
