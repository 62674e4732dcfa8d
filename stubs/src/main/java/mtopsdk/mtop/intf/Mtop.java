package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.global.MtopConfig;

// Stand-in for the API gateway SDK's Mtop: a named gateway instance. Every instance sends to the base address of the
// system property "mtop.baseUrl" (default http://127.0.0.1:7001), e.g. the local server stubs' localgateway.LocalGatewayServer.
public class Mtop {
    public static final String BASE_URL_PROPERTY = "mtop.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:7001";
    private static final Map<String, Mtop> INSTANCES = new HashMap<>();

    private final String instanceId;
    private final MtopConfig mtopConfig = new MtopConfig();

    private Mtop(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * The context is ignored here, while the SDK uses it to set an instance up.
     */
    public static synchronized Mtop instance(String instanceId, Context context) {
        Mtop mtop = INSTANCES.get(instanceId);
        if (mtop == null) {
            mtop = new Mtop(instanceId);
            INSTANCES.put(instanceId, mtop);
        }
        return mtop;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public MtopConfig getMtopConfig() {
        return mtopConfig;
    }

    /** The user id of a signed-in account; null, as nobody is signed in here. */
    public String getMultiAccountUserId(String userInfo) {
        return null;
    }

    /** The gateway's base address, without a trailing "/". */
    public String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
