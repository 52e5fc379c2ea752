package com.belratix.base.view;

/** An item view that a list or grid binds to one model object. */
public interface Setupable {
    void setup(Object model);
}
