/*
 * Checks how DPImageUploader maps a channel number to an upload service, and how the cloud channel
 * fails when no cloud store can be reached. Both tests go through the IMUploadEnvironment
 * singleton: the first toggles its initialized flag, and the second swaps in a stub API service
 * and restores the previous one afterwards. The second test runs the blocking upload on its own
 * thread and reads the outcome from a PhotoUploadTest.Result listener.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.imagemanager.base.IMUploadEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DPImageUploaderTest {

    /** The channel picks the upload service; none before the upload environment is set up. */
    @Test
    public void theChannelPicksTheService() {
        IMUploadEnvironment environment = IMUploadEnvironment.getInstance();
        environment.init(RuntimeEnvironment.getApplication());
        // Turning the flag off right after init exposes the not-set-up branch, where the lookup
        // gives null.
        environment.initialized = false;
        assertNull(DPImageUploader.getUploadService(DPImageUploader.MT_CHANNEL));
        environment.initialized = true;
        assertTrue(DPImageUploader.getUploadService(DPImageUploader.MT_CHANNEL) instanceof MTUploadPhotoService);
        // A number other than the two named constants, here 5, is still expected to map to
        // MTUploadPhotoService.
        assertTrue(DPImageUploader.getUploadService(5) instanceof MTUploadPhotoService);
        assertTrue(DPImageUploader.getUploadService(DPImageUploader.QCLOUD_CHANNEL) instanceof QCloudUploadPhotoService);
    }

    /** With a signature from the API, a cloud upload goes to the cloud store, which this host lacks: it fails. */
    @Test
    public void aCloudUploadFailsWithoutTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMUploadEnvironment.getInstance().init(app);
        MApiService before = IMUploadEnvironment.getInstance().getApiService();
        // Only execSync answers, with a PhotoSignature record holding a signature, so the cloud
        // path gets past signing and reaches the upload itself; exec and abort do nothing.
        IMUploadEnvironment.getInstance().setApiService(new MApiService() {
            public void exec(Request request, RequestHandler handler) {
            }

            public MApiResponse execSync(Request request) {
                DPObject sign = new DPObject("PhotoSignature").edit().putString("Signature", "sig-1").build();
                return new BasicMApiResponse(200, sign, null, null, null);
            }

            public void abort(Request request, RequestHandler handler, boolean callback) {
            }
        });
        File photo = new File(app.getCacheDir(), "cloud.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        final PhotoUploadTest.Result result = new PhotoUploadTest.Result();
        final UploadPhotoService service = DPImageUploader.getUploadService(DPImageUploader.QCLOUD_CHANNEL);
        // The upload runs on a separate thread, and the test waits up to ten seconds for it before
        // reading the listener.
        Thread upload = new Thread(() -> service.uploadPhoto(photo.getPath(), "shop", result));
        upload.start();
        upload.join(10_000);
        // The previous API service is restored before the assertions, so the stub does not leak
        // into later tests even when an assertion fails.
        IMUploadEnvironment.getInstance().setApiService(before);
        assertEquals(-1, result.errorCode);
        assertEquals("no cloud upload service", result.errorMsg);
        assertNull(result.photoKey);
    }
}
