package com.pelvonex.sstravelapplication;

/**
 * Receives the outcome of an Asynch_GET request on the UI thread: the unwrapped reply text, or the
 * exception that stopped the request.
 */
public interface AsynchCallback {
    void responsecall(String response);

    void exceptioncall(Exception e);
}
