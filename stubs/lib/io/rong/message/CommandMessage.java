// Stand-in for RongCloud IM's CommandMessage (the IM SDK, not served here): a named command from
// the server; none arrives in-process.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandMessage extends MessageContent {
    private String name;
    private String data;

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
