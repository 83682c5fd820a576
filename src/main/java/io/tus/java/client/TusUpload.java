package io.tus.java.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class TusUpload {
    private String fingerprint;
    private InputStream inputStream;
    private long size;

    public TusUpload() {}

    public TusUpload(File file) throws FileNotFoundException {
        size = file.length();
        // The stream is opened here, and this class never closes it.
        inputStream = new FileInputStream(file);
        // The fingerprint is the absolute path plus the byte length, e.g. "/tmp/a.bin-1024", so a
        // same-size edit keeps the fingerprint.
        fingerprint = String.format("%s-%d", file.getAbsolutePath(), size);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
