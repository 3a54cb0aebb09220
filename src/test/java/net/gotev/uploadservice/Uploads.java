package net.gotev.uploadservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Does the system's part for the app's uploads under Robolectric, where startService only records
 * the intent: runs UploadService for the oldest recorded request and waits until its delegate has
 * been called. It sits in UploadService's package to reach the delegate, which the service keeps
 * only weakly: the shadow below holds each delegate from the moment the app registers it until its
 * upload has run, so that a GC in between cannot drop the app's callback.
 */
public final class Uploads {
    private static final Map<String, UploadStatusDelegate> held = new HashMap<>();

    @Implements(UploadService.class)
    public static class ShadowUploadService extends ShadowService {
        @Implementation
        protected static void setUploadStatusDelegate(String uploadId, UploadStatusDelegate delegate) {
            held.put(uploadId, delegate);
            // The real service still gets the delegate too; holding it in held only keeps it
            // reachable.
            reflector(UploadServiceReflector.class).setUploadStatusDelegate(uploadId, delegate);
        }
    }

    @ForType(UploadService.class)
    interface UploadServiceReflector {
        @Static
        @Direct
        void setUploadStatusDelegate(String uploadId, UploadStatusDelegate delegate);
    }

    public static void runNext() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app started no upload", intent);
        // The oldest recorded start must be an upload carrying task parameters; any other intent
        // fails here.
        String id = ((UploadTaskParameters) intent.getParcelableExtra(UploadService.PARAM_TASK_PARAMETERS)).id;
        // Null when the app registered no delegate for this ID; the watcher would then throw on
        // its first callback.
        final UploadStatusDelegate delegate = held.get(id);
        // An array, so the anonymous watcher can set it.
        final boolean[] done = {false};
        UploadStatusDelegate watcher = new UploadStatusDelegate() {
            @Override
            public void onProgress(Context context, UploadInfo uploadInfo) {
                // Progress is forwarded but does not end the wait.
                delegate.onProgress(context, uploadInfo);
            }

            @Override
            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                done[0] = true;
                delegate.onError(context, uploadInfo, serverResponse, exception);
            }

            @Override
            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                done[0] = true;
                delegate.onCompleted(context, uploadInfo, serverResponse);
            }

            @Override
            public void onCancelled(Context context, UploadInfo uploadInfo) {
                done[0] = true;
                delegate.onCancelled(context, uploadInfo);
            }
        };
        // Swaps the watcher in for this ID; the app's delegate remains strongly held through the
        // local variable.
        UploadService.setUploadStatusDelegate(id, watcher);
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        // Callbacks are delivered through the main looper, so it is idled here until a final one
        // arrives, for at most 20 s of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (!done[0]) {
            assertTrue("the upload did not finish", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached only when the upload finishes; after a timeout the entry stays in held.
        held.remove(id);
    }
}
