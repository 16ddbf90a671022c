/*
 * Runs FileUploader.uploadImageSync against a local JDK HttpServer that answers every request with
 * 500. The test checks that the listener's onFinish receives CODE_FAILED. The uploader finds the
 * server through the venus.upload.url system property. That property is set before the upload,
 * then cleared and the server stopped in the finally block, so later tests never see this address.
 */
package com.sankuai.meituan.pai.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** A photo that the photo store answers with an error is reported to the listener as failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {

    @Test
    public void aPhotoTheStoreRefusesIsReportedAsFailed() throws Exception {
        // Port 0 lets the system pick a free port on loopback, and backlog 0 takes the system
        // default.
        HttpServer store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store.createContext("/", ex -> {
            // The body is read in full before answering so the client can finish writing the
            // upload; -1 sends the 500 with no response body.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        store.start();
        // The address is taken from the started server, because the real port is known only after
        // binding.
        System.setProperty("venus.upload.url",
                "http://" + store.getAddress().getAddress().getHostAddress() + ":" + store.getAddress().getPort());
        try {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
            // Three arbitrary bytes are enough, because the server answers 500 whatever the
            // content.
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            // A one-element array lets the anonymous listener store the code; the assert relies on
            // onFinish having run by the time uploadImageSync returns.
            final int[] code = {0};
            new FileUploader().uploadImageSync(photo.getPath(), FileUploader.TYPE_NORMAL, "token",
                    new FileUploader.FileUploadListener() {
                        @Override
                        public void onProgress(long total, double per) {
                        }

                        @Override
                        public void onFinish(int c, ImageUploadRes response, Map<String, List<String>> headers) {
                            code[0] = c;
                        }
                    });
            assertEquals(FileUploader.FileUploadListener.CODE_FAILED, code[0]);
        } finally {
            System.clearProperty("venus.upload.url");
            store.stop(0);
        }
    }
}
