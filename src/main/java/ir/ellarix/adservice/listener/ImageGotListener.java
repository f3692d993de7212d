/*
 * Callback receiving either a loaded bitmap or the error that stopped it.
 */
package ir.ellarix.adservice.listener;

import android.graphics.Bitmap;

public interface ImageGotListener {

    public void onSuccess(Bitmap bitmap);

    public void onError(Throwable t);

}
