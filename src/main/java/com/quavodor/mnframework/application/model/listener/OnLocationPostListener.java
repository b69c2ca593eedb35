/*
 * Callbacks for one location post; a post whose listener is set calls exactly one of them.
 */
package com.quavodor.mnframework.application.model.listener;

/**
 * Told, on the main thread, whether InternalTrackingManager's location post reached the server.
 */
public interface OnLocationPostListener {
    void onLocationPostSuccess();

    void onLocationPostFailed();
}
