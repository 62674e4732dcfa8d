package com.alibaba.mtl.appmonitor.model;

import java.util.LinkedHashSet;
import java.util.Set;

// Stand-in for the app monitor SDK's dimension set: the dimension names registered.
public class DimensionSet {
    public final Set<String> names = new LinkedHashSet<>();

    public static DimensionSet create() {
        return new DimensionSet();
    }

    public DimensionSet addDimension(Dimension dimension) {
        names.add(dimension.name);
        return this;
    }

    public DimensionSet addDimension(String name) {
        names.add(name);
        return this;
    }
}
