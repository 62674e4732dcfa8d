package mtopsdk.mtop.common;

// Stand-in for the API gateway SDK's MtopNetworkProp: per-request network settings. Custom domains are kept but every
// request goes to the stand-in's base address (Mtop.getBaseUrl).
public class MtopNetworkProp {
    public String customOnlineDomain;
    public String customDailyDomain;
    public String customPreDomain;
}
