package com.belratix.base;

/** Receives the parsed result of a server call, on the UI thread. */
public interface StormApiRequestDelegate {
    void apiCalledWithResult(StormHashMap callResult);
}
