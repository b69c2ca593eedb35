/*
 * Two server base addresses; DOMAIN_NAME picks the live one at compile time.
 */
package com.quavodor.mnframework.application.constants;

public interface URLConstant {

    String LIVE_SERVER = "http://www.liveserver.example";
    String QA_SERVER = "http://qaserver.example";

    String DOMAIN_NAME = LIVE_SERVER;
}
