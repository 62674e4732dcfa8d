package mtopsdk.mtop.global;

import mtopsdk.mtop.domain.EnvModeEnum;

// Stand-in for the API gateway SDK's MtopConfig: the app key, ttid and environment an instance sends with.
public class MtopConfig {
    public String appKey;
    public String ttid;
    public EnvModeEnum envMode = EnvModeEnum.ONLINE;
}
