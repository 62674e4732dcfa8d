package android.taobao.windvane.base;

// Stand-in for WindVane's log service: the host's logger for WindVane's levels (a verbose, b error,
// c info, d debug, e warn); a(level) tells whether a level is logged.
public interface ILogService {
    enum LogLevelEnum {
        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARNING(3),
        ERROR(4);

        private final int logLevel;

        LogLevelEnum(int logLevel) {
            this.logLevel = logLevel;
        }

        public int getLogLevel() {
            return logLevel;
        }
    }

    void a(String tag, String msg);

    void a(String tag, String msg, Throwable tr);

    void b(String tag, String msg);

    void b(String tag, String msg, Throwable tr);

    void c(String tag, String msg);

    void c(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    boolean a(int logLevel);
}
