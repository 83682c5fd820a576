package io.tus.java.client;

import java.net.URL;

/**
 * Both methods are named a and are told apart only by their parameter lists.
 */
public interface TusURLStore {

    /**
     * Get the upload URL for a specific fingerprint.
     * @param fingerprint Identifies an upload.
     * @return the stored upload URL.
     */
    URL a(String fingerprint);

    /**
     * Save an upload URL for a specific fingerprint.
     * @param fingerprint Identifies an upload.
     * @param url Upload URL to save.
     */
    void a(String fingerprint, URL url);
}
