/*
 * Callback reporting either that sending succeeded or the throwable it failed with.
 */
package ir.ellarix.ghasedak.model.listeners;

public interface MessageSendListener {
    public void onSuccess();

    public void onError(Throwable t);
}
