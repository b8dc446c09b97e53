/*
 * Holds a list of long ids in a public field, stored as passed.
 */
package com.lorvidor.lazymelon.eventbus;

import java.util.List;

@Deprecated
public class IdListEvent {

    public IdListEvent(List<Long> ids) {
        this.ids = ids;
    }

    public List<Long> ids;
}
