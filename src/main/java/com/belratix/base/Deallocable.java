package com.belratix.base;

/** An object that releases its views, bitmaps and timers on request. */
public interface Deallocable {
    void dealloc();
}
