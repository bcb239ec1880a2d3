/*
 * Callbacks for a bank download's start, its success row count, or its failure.
 */
package com.talteto.answeringassistant.Network;

public interface DownloadListener {
    void onStart();
    void onFinish(int count);
    void onFail(String errorInfo);
}
