/*
 * Empty interface with no constants; implementing it adds no members.
 */
package com.quavodor.mnframework.application.constants;

public interface IntentConstant {

}
