package com.zalretor.square.ui.adapter;

import com.zalretor.square.ui.adapter.controller.VideoPlayController2;

/**
 * Host that holds a VideoPlayController2 supplied from outside the adapter.
 */
public interface ControllerHost extends UniqueKeyProvider {

    void setController(VideoPlayController2 controller);

    VideoPlayController2 getController();

}
