package com.zalretor.square.ui.adapter;

import com.zalretor.square.ui.adapter.controller.VideoListPlayController;

/**
 * Host that holds a VideoListPlayController supplied from outside the adapter.
 */
public interface ControllerHost extends UniqueKeyProvider {

    void setController(VideoListPlayController controller);

    VideoListPlayController getController();

}
