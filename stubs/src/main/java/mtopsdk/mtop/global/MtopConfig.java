package mtopsdk.mtop.global;

// Stand-in for the API gateway SDK's MtopConfig: the app key and ttid an instance sends with.
public class MtopConfig {
    public String appKey;
    public String ttid;
}
