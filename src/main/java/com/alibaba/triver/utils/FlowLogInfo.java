/*
 * Carries one flow log record with eventId, info and stage on top of LogInfo's fields; toString is
 * labelled StageInfo and leaves out timeStamp.
 */
package com.alibaba.triver.utils;

public class FlowLogInfo extends LogInfo {

    public String eventId;

    public String info;

    /**
     * This field hides LogInfo.ext, so code holding a LogInfo reference reads a different ext than
     * toString prints.
     */
    public String ext;

    public String stage;


    @Override
    public String toString() {
        return "StageInfo{" +
                "appId='" + appId + '\'' +
                ", eventId='" + eventId + '\'' +
                ", info='" + info + '\'' +
                ", ext='" + ext + '\'' +
                ", stage='" + stage + '\'' +
                ", processName='" + processName + '\'' +
                '}';
    }

}
