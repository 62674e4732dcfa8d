package com.alibaba.mtl.appmonitor.model;

import java.util.LinkedHashSet;
import java.util.Set;

// Stand-in for the app monitor SDK's measure set: the measure names registered.
public class MeasureSet {
    public final Set<String> names = new LinkedHashSet<>();

    public static MeasureSet create() {
        return new MeasureSet();
    }

    public MeasureSet addMeasure(Measure measure) {
        names.add(measure.name);
        return this;
    }
}
