/*
 * Default provider: every gift-list request uses the fixed id 1.
 */
package com.zalretor.gift;

public class DefaultGiftProvider implements ItemIdProvider {
    @Override
    public int getId() {
        return 1;
    }
}
