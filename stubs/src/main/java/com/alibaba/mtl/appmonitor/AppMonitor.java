package com.alibaba.mtl.appmonitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the app monitor SDK: records every registration and commit with the measures and dimensions given.
public class AppMonitor {
    /** Each record: kind ("register", "stat", "alarm", "counter"), module, point, then the values given. */
    public static final List<Object[]> records = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        register(module, monitorPoint, measures, dimensions, false);
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions, boolean isCommitDetail) {
        records.add(new Object[]{"register", module, monitorPoint, measures, dimensions});
    }

    public static class Stat {
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensionValues, MeasureValueSet measureValues) {
            records.add(new Object[]{"stat", module, monitorPoint, dimensionValues, measureValues});
        }
    }

    public static class Alarm {
        public static void commitSuccess(String module, String monitorPoint, String arg) {
            records.add(new Object[]{"alarm", module, monitorPoint, arg, true, null, null});
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
            records.add(new Object[]{"alarm", module, monitorPoint, arg, false, errorCode, errorMsg});
        }
    }

    public static class Counter {
        public static void commit(String module, String monitorPoint, String arg, double value) {
            records.add(new Object[]{"counter", module, monitorPoint, arg, value});
        }
    }
}
