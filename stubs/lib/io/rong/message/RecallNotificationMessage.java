// Stand-in for RongCloud IM's RecallNotificationMessage (the IM SDK, not served here): the notice
// of a recalled message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RecallNotificationMessage extends MessageContent {
}
