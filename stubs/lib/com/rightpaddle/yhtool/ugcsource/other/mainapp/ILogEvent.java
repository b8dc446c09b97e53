// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): an event the module asks the app to log.
package com.rightpaddle.yhtool.ugcsource.other.mainapp;

import org.json.JSONObject;

public interface ILogEvent {
    String getEventType();

    JSONObject getEventBody();
}
