// Stand-in for the Aliyun player SDK (AliyunPlayer, vendor AAR with native code, not served here):
// an info report (this stand-in sends none: it has no decoder or cache to report on).
package com.aliyun.player.bean;

public class InfoBean {
    private InfoCode code;
    private String extraMsg;

    public InfoCode getCode() {
        return code;
    }

    public String getExtraMsg() {
        return extraMsg;
    }
}
