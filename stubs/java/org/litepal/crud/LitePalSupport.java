// Stands in for LitePal (org.litepal.guolindev:core, not served): the base of a stored model.
// save() inserts the object's fields as a row of its class's table and sets its id.
package org.litepal.crud;

import android.os.Handler;
import android.os.Looper;

import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;

public class LitePalSupport {

    public boolean save() {
        return LitePal.insert(this);
    }

    /**
     * Saves on a worker thread; the listener hears the result on the main thread.
     */
    public SaveExecutor saveAsync() {
        final SaveExecutor executor = new SaveExecutor();
        // Saves at once; LitePal's executor starts the save only when listen() is called.
        LitePal.worker().execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = save();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        executor.finish(success);
                    }
                });
            }
        });
        return executor;
    }

    public static class SaveExecutor {
        private SaveCallback callback;
        private Boolean result;

        public synchronized void listen(SaveCallback callback) {
            this.callback = callback;
            if (result != null) {
                callback.onFinish(result);
            }
        }

        synchronized void finish(boolean success) {
            result = success;
            if (callback != null) {
                callback.onFinish(success);
            }
        }
    }
}
