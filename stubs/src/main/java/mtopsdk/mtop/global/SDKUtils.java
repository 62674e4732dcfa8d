package mtopsdk.mtop.global;

// Stand-in for the API gateway SDK's SDKUtils: the server time offset (none here) and the corrected time.
public class SDKUtils {
    /** Server time minus local time, in seconds. */
    public static long getTimeOffset() {
        return 0L;
    }

    /** The server's time now, in seconds. */
    public static long getCorrectionTime() {
        return System.currentTimeMillis() / 1000L + getTimeOffset();
    }
}
