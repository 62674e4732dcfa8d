package mtopsdk.mtop.global;

import mtopsdk.mtop.domain.EnvModeEnum;

// Stand-in for the API gateway SDK's MtopConfig: the app key, ttid and environment an instance sends with.
public class MtopConfig {
    public String appKey;
    public String ttid;
    public EnvModeEnum envMode = EnvModeEnum.ONLINE;
    public final Domain mtopDomain = new Domain();

    /** The gateway domain of each environment; none is configured here (requests go to Mtop.getBaseUrl). */
    public static class Domain {
        public String getDomain(EnvModeEnum envMode) {
            return null;
        }
    }
}
