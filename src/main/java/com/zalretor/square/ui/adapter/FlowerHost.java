/*
 * Exposes a settable FlowerController alongside the inherited position-to-unique-key lookup.
 */
package com.zalretor.square.ui.adapter;

import com.zalretor.square.ui.adapter.controller.FlowerController;

public interface FlowerHost extends UniqueKeyProvider {

    FlowerController getFlowerController();

    void setFlowerController(FlowerController controller);

}
