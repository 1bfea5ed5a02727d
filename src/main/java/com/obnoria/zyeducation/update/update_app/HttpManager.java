/*
 * Defines the network operations that the update manager relies on: GET and POST calls that return
 * a string body, and a file download that reports progress. Results come back through the nested
 * Callback and FileCallback interfaces. Implementations must also be Serializable.
 */
package com.obnoria.zyeducation.update.update_app;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public interface HttpManager extends Serializable {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onError(String error);

        void onResponse(String result);
    }

    interface FileCallback {
        void onResponse(File result);

        void onError(String error);

        void onProgress(float progress, long total);

        void onBefore();
    }
}
