/*
 * Holds one shared set of UC core sharing parameters as strings, filled from JSON by parse and
 * read through the two completeness checks. The browser check and the reader check each need four
 * non-empty fields, and taFp is common to both. The host check looks only at the app's package,
 * never at any parsed value.
 */
package android.taobao.windvane.extra.core;

import android.taobao.windvane.config.GlobalConfig;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The UC core's sharing parameters from WindVane's remote config (ucParam): whether the core is
 * shared with the Taobao browser or reader environment, and in which mode.
 */
public class UCParamData {
    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    /**
     * The single instance that both getInstance and isSharedCoreHost use, so a parse on it changes
     * what every caller sees.
     */
    private static final UCParamData INSTANCE = new UCParamData();

    /**
     * Every field starts empty, and the has...Params checks count an empty field as missing.
     */
    public String ldpl = "";
    public String ustwm = "";
    public String taFp = "";
    public String cpy = "";
    public String hucmv = "";
    public String udst = "";
    public String taucmv = "";
    public String pkgl = "";
    /** The embed views the host lets the UC core draw (e.g. "0^^*,map,camera"), set by the host's IUCService. */
    public String embedViewTypes = "";

    public static UCParamData getInstance() {
        return INSTANCE;
    }

    /** Fills this from the config's JSON text (keys named as the fields); null when it is no JSON. */
    public UCParamData parse(String json) {
        // Null or malformed text makes the JSONObject constructor throw, so the catch returns null
        // and leaves earlier values untouched.
        try {
            JSONObject obj = new JSONObject(json);
            // optString falls back to the current value, so a key absent from the JSON keeps what
            // an earlier parse set; embedViewTypes is never read here.
            ldpl = obj.optString("ldpl", ldpl);
            ustwm = obj.optString("ustwm", ustwm);
            taFp = obj.optString("taFp", taFp);
            cpy = obj.optString("cpy", cpy);
            hucmv = obj.optString("hucmv", hucmv);
            udst = obj.optString("udst", udst);
            taucmv = obj.optString("taucmv", taucmv);
            pkgl = obj.optString("pkgl", pkgl);
            return this;
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the host app is Taobao itself. */
    public boolean isTaobao() {
        // False until GlobalConfig.context is set.
        return GlobalConfig.context != null && TAOBAO_PACKAGE.equals(GlobalConfig.context.getPackageName());
    }

    /** Whether the host app may share a core another app installed: only Taobao's own. */
    public static boolean isSharedCoreHost() {
        return INSTANCE.isTaobao();
    }

    public boolean hasBrowserParams() {
        return !TextUtils.isEmpty(taFp) && !TextUtils.isEmpty(cpy) && !TextUtils.isEmpty(hucmv) && !TextUtils.isEmpty(udst);
    }

    public boolean hasReaderParams() {
        return !TextUtils.isEmpty(taFp) && !TextUtils.isEmpty(taucmv) && !TextUtils.isEmpty(ldpl) && !TextUtils.isEmpty(pkgl);
    }

    @Override
    public String toString() {
        return "UCParamData{ldpl=" + ldpl + ", ustwm=" + ustwm + ", taFp=" + taFp + ", cpy=" + cpy + ", hucmv=" + hucmv
                + ", udst=" + udst + ", taucmv=" + taucmv + ", pkgl=" + pkgl + "}";
    }
}
