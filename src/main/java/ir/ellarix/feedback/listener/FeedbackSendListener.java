/*
 * Reports whether sending feedback succeeded, or failed with its Throwable.
 */
package ir.ellarix.feedback.listener;

public interface FeedbackSendListener {
    public void onSuccess();

    public void onError(Throwable t);
}
