/*
 * Callback that receives the updated messages on success, or the throwable on failure.
 */
package ir.ellarix.ghasedak.model.listeners;

import ir.ellarix.ghasedak.model.entity.Message;

import java.util.ArrayList;

public interface OnMessageUpdatedListener {
    public void onSuccess(ArrayList<Message> messages);

    public void onError(Throwable t);
}
