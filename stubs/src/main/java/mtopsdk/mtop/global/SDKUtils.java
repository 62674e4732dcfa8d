package mtopsdk.mtop.global;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.nio.charset.StandardCharsets;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

// Stand-in for the API gateway SDK's SDKUtils: the server time offset, learned once from the gateway's
// mtop.common.getTimestamp (data.t in milliseconds; 0 while the gateway does not answer it), and the corrected time.
public class SDKUtils {
    private static volatile Long sTimeOffset;

    /** Server time minus local time, in seconds. */
    public static long getTimeOffset() {
        Long offset = sTimeOffset;
        if (offset == null) {
            offset = askServerTime();
            if (offset == null) {
                return 0L;
            }
            sTimeOffset = offset;
        }
        return offset;
    }

    /** The server's time now, in seconds. */
    public static long getCorrectionTime() {
        return System.currentTimeMillis() / 1000L + getTimeOffset();
    }

    private static Long askServerTime() {
        try {
            MtopRequest request = new MtopRequest();
            request.setApiName("mtop.common.getTimestamp");
            request.setVersion("*");
            request.setData("{}");
            MtopResponse response = MtopBusiness.build(Mtop.instance("INNER", null), request).syncRequest();
            if (!response.isApiSuccess() || response.getBytedata() == null) {
                return null;
            }
            JSONObject data = JSON.parseObject(new String(response.getBytedata(), StandardCharsets.UTF_8)).getJSONObject("data");
            return data == null || data.getString("t") == null ? null
                    : Long.parseLong(data.getString("t")) / 1000L - System.currentTimeMillis() / 1000L;
        } catch (Exception e) {
            return null;
        }
    }
}
