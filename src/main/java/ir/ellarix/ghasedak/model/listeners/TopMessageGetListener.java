/*
 * Callback for a fetched page that receives the messages and the total page count, or the
 * throwable on failure.
 */
package ir.ellarix.ghasedak.model.listeners;

import ir.ellarix.ghasedak.model.entity.Message;

import java.util.ArrayList;

public interface TopMessageGetListener {
    public void onSuccess(ArrayList<Message> messages, int totalPage);

    public void onError(Throwable t);
}
