/*
 * Holds a single user-facing message text for the no-network case.
 */
package com.quavodor.mnframework.application.constants;

public interface MessageConstants {

    String NO_NETWORK_MESSAGE = "No Internet Access! Please check your network settings and try again.";
}
