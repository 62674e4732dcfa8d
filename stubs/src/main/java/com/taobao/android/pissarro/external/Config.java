package com.taobao.android.pissarro.external;

// Stand-in for the Pissarro image picker's configuration; the picker reads the selection limits.
public class Config {
    boolean multiple;
    int maxSelectCount = 1;

    public boolean isMultiple() { return multiple; }

    public int getMaxSelectCount() { return maxSelectCount; }

    public static class Builder {
        private final Config config = new Config();

        public Builder setMultiple(boolean multiple) { config.multiple = multiple; return this; }
        /**
         * These six setters drop their argument, and the built Config has nothing to read them
         * back from, while the library's builder records each option on the Config.
         */
        public Builder setDefinitionMode(int mode) { return this; }
        public Builder setEnableFilter(boolean enable) { return this; }
        public Builder setAspectRatio(AspectRatio ratio) { return this; }
        public Builder setEnableSticker(boolean enable) { return this; }
        public Builder setEnableGraffiti(boolean enable) { return this; }
        public Builder setEnableMosaic(boolean enable) { return this; }
        public Builder setEnableClip(boolean enable) { return this; }
        public Builder setMaxSelectCount(int count) { config.maxSelectCount = count; return this; }

        public Config build() { return config; }
    }
}
