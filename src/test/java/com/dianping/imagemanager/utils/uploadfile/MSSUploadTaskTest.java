/*
 * Runs MSSUploadTask.doUpload against setups that each lack one thing: an API service, a bucket,
 * the file or the object key. It also runs a canceled task, checking the code in the returned
 * result and what the listener was told. run idles the main looper after doUpload so callbacks
 * posted there reach the Recorder before the asserts. An MApiService whose methods do nothing is
 * set once the later cases need a service.
 */
package com.dianping.imagemanager.utils.uploadfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.base.IMUploadEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSSUploadTaskTest {

    /**
     * Keeps the failure result and whether success was reported; any other callbacks keep
     * SimpleMSSUploadListener's behaviour.
     */
    static class Recorder extends SimpleMSSUploadListener {
        MSSUploadResult failure;
        boolean succeeded;

        @Override
        public void onSuccess(MSSUploadTask task, MSSUploadResult result) {
            succeeded = true;
        }

        @Override
        public void onFailure(MSSUploadTask task, MSSUploadResult result) {
            failure = result;
        }
    }

    /**
     * Fills the fields an upload needs with fixed strings; passing an empty bucket is how a test
     * hits the bucket check.
     */
    private static MSSUploadConfig config(Recorder recorder, String bucket) {
        MSSUploadConfig config = new MSSUploadConfig();
        config.bucket = bucket;
        config.accessKey = "key";
        config.policy = "policy";
        config.signature = "signature";
        config.listener = recorder;
        return config;
    }

    private static MSSUploadResult run(MSSUploadTask task) {
        MSSUploadResult result = task.doUpload();
        // Listener calls may be posted to the main looper, so they are run here before the caller
        // reads the Recorder.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void eachMissingPieceFailsTheUploadWithItsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DPImageEnvironment.getInstance().init(app);
        // Both environments get the application before the API service is changed below.
        IMUploadEnvironment.getInstance().init(app);
        File file = new File(app.getCacheDir(), "log.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("log".getBytes());
        }

        // With no API service set, the test expects -10000, both in the returned result and in
        // onFailure.
        IMUploadEnvironment.getInstance().setApiService(null);
        Recorder noService = new Recorder();
        assertEquals(-10000, run(new MSSUploadTask(file.getPath(), "a/log.txt", config(noService, "logs"))).code);
        assertEquals(-10000, noService.failure.code);

        IMUploadEnvironment.getInstance().setApiService(new MApiService() {
            public void exec(Request request, RequestHandler handler) {
            }

            public MApiResponse execSync(Request request) {
                return null;
            }

            public void abort(Request request, RequestHandler handler, boolean callback) {
            }
        });
        Recorder noBucket = new Recorder();
        // Each case changes one input from a working setup: an empty bucket, then a path with
        // .gone appended that does not exist, then an empty object key.
        assertEquals(-10002, run(new MSSUploadTask(file.getPath(), "a/log.txt", config(noBucket, ""))).code);
        Recorder noFile = new Recorder();
        assertEquals(-10006, run(new MSSUploadTask(file.getPath() + ".gone", "a/log.txt", config(noFile, "logs"))).code);
        Recorder noKey = new Recorder();
        assertEquals(-10003, run(new MSSUploadTask(file.getPath(), "", config(noKey, "logs"))).code);
        assertEquals(-10003, noKey.failure.code);
        // A failed upload must not report success as well.
        assertFalse(noKey.succeeded);

        Recorder canceled = new Recorder();
        MSSUploadTask task = new MSSUploadTask(file.getPath(), "a/log.txt", config(canceled, "logs"));
        // Canceled before doUpload: the result code is -11000, yet onFailure is never called.
        task.cancel();
        assertEquals(-11000, run(task).code);
        assertNull("a canceled task reports no failure", canceled.failure);
    }
}
