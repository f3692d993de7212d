/*
 * Callback that is handed a bitmap together with a message string.
 */
package ir.ellarix.ghasedak.model.listeners;

import android.graphics.Bitmap;

public interface BitmapGotListener {
    public void onSuccess(Bitmap bitmap, String message);
}
