package com.quavodor.mnframework.application.model.data;

/**
 * What an ApiParser subclass returns from parseApiResponse; an app extends it with its own fields.
 */
public class AppData {
}
