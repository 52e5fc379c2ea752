package com.belratix.base.view;

/** A view that redraws itself from its model on request (store tabs, dialogs, the promotion button). */
public interface Refreshable {
    void refresh();
}
