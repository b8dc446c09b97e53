package com.lorvidor.lazymelon.chatgroup.model;


public class OpenRedPacketRsp {
    private int gotNumber;
    private String missContent;
    private int moneyType;

    public int getGotNumber() {
        return gotNumber;
    }

    public void setGotNumber(int gotNumber) {
        this.gotNumber = gotNumber;
    }

    public String getMissContent() {
        return missContent;
    }

    public void setMissContent(String missContent) {
        this.missContent = missContent;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }
}
