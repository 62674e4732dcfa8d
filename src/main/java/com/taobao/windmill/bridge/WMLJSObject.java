/*
 * Wraps one argument for the native JS runtime as a type tag plus data, optionally with a key that
 * names it. The one-argument constructor picks the tag from the value's class: Integer, Double and
 * Float become Double, strings stay as they are, and anything else is serialised to JSON text. A
 * remote config switch decides whether Float values keep their fraction.
 */
package com.taobao.windmill.bridge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.orange.OrangeConfig;

import java.io.Serializable;
import java.util.Map;

public class WMLJSObject implements Serializable {
    public static final int NUMBER = 1;
    /**
     * This constant shadows java.lang.String only where an expression is expected; in type
     * declarations String still means the class, so `type = String` stores 2.
     */
    public static final int String = 2;
    public static final int JSON_OBJECT = 3;
    public static final int WSON = 4;

    public int type;
    public Object data;
    public String key;
    private static final String TAG = "WMLJSObject";

    public WMLJSObject(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public WMLJSObject(int type, Object data, String key) {
        this.type = type;
        this.data = data;
        this.key = key;
    }

    /**
     * Null becomes a String-tagged empty value. Example: Integer 3 gives NUMBER with 3.0, while
     * Long 5 matches no number branch and ends as JSON_OBJECT with data "5".
     */
    public WMLJSObject (Object arg) {
		if (null == arg) {
			type = String;
			data = "";
			return;
		}
		data = arg;

		if (arg instanceof Integer) {
			type = NUMBER;
			data = new Double(((Integer) arg).intValue());
		} else if (arg instanceof Double) {
			type = NUMBER;
		} else if (arg instanceof Float) {
			type = NUMBER;
			try {
				// With usePixelRatio "true" in group_windmill_common, Float 2.75 becomes 2.75.
				// When the flag is absent or false, the group is missing, or the lookup throws,
				// the value is truncated to 2.0.
				Map<String,String> configs = OrangeConfig.getInstance().getConfigs("group_windmill_common");
				if (null != configs) {
					String usePixelRatio = configs.get("usePixelRatio");
					if (null != usePixelRatio && Boolean.valueOf(usePixelRatio)) {
						data = new Double(((Float) arg).doubleValue());
						Log.e("usePixelRatio","usePixelRatio=true");
					} else {
						data = new Double(((Float) arg).intValue());
						Log.e("usePixelRatio","usePixelRatio=false");
					}
				} else {
					data = new Double(((Float) arg).intValue());
					Log.e("usePixelRatio","usePixelRatio=false");
				}
			}catch (Exception e) {
				data = new Double(((Float) arg).intValue());
				Log.e("usePixelRatio","exception usePixelRatio=false");
			}

		}else if(arg instanceof String){
			type = String;
		} else if (arg instanceof Object) {
			type = JSON_OBJECT;
			data = fromObjectToJSONString(arg, true);
		}

	}

    /**
     * Logs the error and returns an empty string when serialisation throws.
     */
    public static String fromObjectToJSONString(Object arg, boolean writeNonStringKeyAsString) {
        // WriteNonStringKeyAsString writes non-string map keys as strings
        try {
            if (writeNonStringKeyAsString) {
                return JSON.toJSONString(arg, SerializerFeature.WriteNonStringKeyAsString);
            } else {
                return JSON.toJSONString(arg);
            }
        } catch (Exception e) {
            Log.e(TAG,"fromObjectToJSONString exception:", e);
        }

        return "";
    }
}
