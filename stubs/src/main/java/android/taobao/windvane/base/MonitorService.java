package android.taobao.windvane.base;

// Stand-in for WindVane's monitor service: where the UC core's init time is reported.
public interface MonitorService {
    CoreInitMonitor getCoreInitMonitor();

    interface CoreInitMonitor {
        void onCoreInit(long costTime, String policy);
    }
}
