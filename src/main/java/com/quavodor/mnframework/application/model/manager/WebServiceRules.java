/*
 * Declares the HTTP operations a web service implementation must offer (GET, POST, PUT and
 * multipart file upload), each taking a tag that cancelRequestByTag uses to cancel requests.
 */
package com.quavodor.mnframework.application.model.manager;

import java.io.File;
import java.util.Map;

public interface WebServiceRules {
    void getData(String url, Map<String, String> params, String tag);

    void postData(String url, Map<String, String> params, Map<String, String> headers, String tag);
    void cancelRequestByTag(String tag);
    void putData(String url, Map<String, String> params, Map<String, String> headers, String tag);
    void uploadFiles(String url, Map<String, String> params, Map<String, String> headers, Map<String, File> filesMap, String tag);
}
