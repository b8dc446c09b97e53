package com.lorvidor.lazymelon.chatgroup.view.function;

/**
 * An item of the message function pop-up (flower, reply, share): its icon and name, and the ones it
 * shows once clicked, which are the same unless set.
 */
public class ChatFunctionData {
    private int icon;
    private String funcName;
    private int clickedIcon;
    private String clickedFuncName;
    private String clickAnim;
    private boolean clicked;
    private ChatFunctionClickListener chatFunctionClickListener;

    public ChatFunctionData(int icon, String funcName, ChatFunctionClickListener listener) {
        this.icon = icon;
        this.funcName = funcName;
        this.clickedIcon = icon;
        this.clickedFuncName = funcName;
        this.chatFunctionClickListener = listener;
    }

    public int getIcon() {
        return icon;
    }

    public String getFuncName() {
        return funcName;
    }

    public int getClickedIcon() {
        return clickedIcon;
    }

    public void setClickedIcon(int clickedIcon) {
        this.clickedIcon = clickedIcon;
    }

    public String getClickedFuncName() {
        return clickedFuncName;
    }

    public void setClickedFuncName(String clickedFuncName) {
        this.clickedFuncName = clickedFuncName;
    }

    public String getClickAnim() {
        return clickAnim;
    }

    public void setClickAnim(String clickAnim) {
        this.clickAnim = clickAnim;
    }

    public boolean getClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public ChatFunctionClickListener getChatFunctionClickListener() {
        return chatFunctionClickListener;
    }
}
