package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;

public class RecallAlertInfo implements Serializable {
    public String msg_id;
}
