package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.ApiTypeEnum;

// Stand-in for the API gateway SDK's MtopNetworkProp: per-request network settings. Custom domains are kept but every
// request goes to the stand-in's base address (Mtop.getBaseUrl).
public class MtopNetworkProp {
    public String customOnlineDomain;
    public String customDailyDomain;
    public String customPreDomain;
    /** The signed-in account the request is sent for ("DEFAULT" for the main one). */
    public String userInfo = "DEFAULT";
    public ApiTypeEnum apiType;
    public boolean isInnerOpen;
    public String openAppKey;
    public String accessToken;
}
