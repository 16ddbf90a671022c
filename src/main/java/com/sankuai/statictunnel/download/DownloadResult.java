package com.sankuai.statictunnel.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A finished download, shared by every task merged on its URL: the body in memory, or in a
 * temporary file that each file task gets a copy of; release() deletes the temporary file.
 */
public class DownloadResult {
    public final TunnelResponse tunnelResponse;
    private final byte[] body;
    private final File tempFile;

    DownloadResult(TunnelResponse tunnelResponse, byte[] body, File tempFile) {
        this.tunnelResponse = tunnelResponse;
        this.body = body;
        this.tempFile = tempFile;
    }

    public String getUrl() {
        return tunnelResponse.getUrl();
    }

    public long getContentLength() {
        return tunnelResponse.getContentLength();
    }

    /** The body; read from the temporary file when it went there; null if there is none. */
    public byte[] getBody() {
        if (body != null || tempFile == null || !tempFile.exists()) {
            return body;
        }
        try (InputStream in = new FileInputStream(tempFile)) {
            return readAll(in, null);
        } catch (IOException e) {
            return null;
        }
    }

    /** The body written to path; a file that could not be written is left out (length 0). */
    public File getFile(String path) {
        File dest = new File(path);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            if (tempFile != null) {
                try (InputStream in = new FileInputStream(tempFile)) {
                    copy(in, out, null);
                }
            } else if (body != null) {
                out.write(body);
            }
        } catch (IOException e) {
            dest.delete();
        }
        return dest;
    }

    public void release() {
        if (tempFile != null) {
            tempFile.delete();
        }
    }

    interface Progress {
        void onBytes(long total);
    }

    static long copy(InputStream in, OutputStream out, Progress progress) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
            if (progress != null) {
                progress.onBytes(total);
            }
        }
        return total;
    }

    static byte[] readAll(InputStream in, Progress progress) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out, progress);
        return out.toByteArray();
    }
}
