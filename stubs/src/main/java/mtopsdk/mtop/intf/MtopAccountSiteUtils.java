package mtopsdk.mtop.intf;

// Stand-in for the API gateway SDK's MtopAccountSiteUtils: only the default account site, "taobao", has an
// instance ("INNER"); other sites have none.
public class MtopAccountSiteUtils {
    public static String getInstanceId(String accountSite) {
        return "taobao".equals(accountSite) ? "INNER" : null;
    }
}
