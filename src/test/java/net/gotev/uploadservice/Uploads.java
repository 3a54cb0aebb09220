package net.gotev.uploadservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the system's part for the app's uploads under Robolectric, where startService only records
 * the intent: runs UploadService for the oldest recorded request and waits until its delegate has
 * been called. It sits in UploadService's package to reach the delegate, which the service keeps
 * only weakly.
 */
public final class Uploads {

    public static void runNext() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app started no upload", intent);
        String id = ((UploadTaskParameters) intent.getParcelableExtra(UploadService.PARAM_TASK_PARAMETERS)).id;
        final UploadStatusDelegate delegate = UploadService.getUploadStatusDelegate(id);
        final boolean[] done = {false};
        UploadStatusDelegate watcher = new UploadStatusDelegate() {
            @Override
            public void onProgress(Context context, UploadInfo uploadInfo) {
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
        UploadService.setUploadStatusDelegate(id, watcher);
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        while (!done[0]) {
            assertTrue("the upload did not finish", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
