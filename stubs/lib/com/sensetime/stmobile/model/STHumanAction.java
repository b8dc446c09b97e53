// Stand-in for SenseTime STMobile (beauty/face-tracking SDK, vendor jar + native code, not served
// here): a face-detection result.
package com.sensetime.stmobile.model;

public class STHumanAction {
}
