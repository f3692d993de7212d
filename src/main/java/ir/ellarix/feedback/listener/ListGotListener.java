/*
 * Generic callback that delivers a fetched ArrayList on success, or a Throwable on failure.
 */
package ir.ellarix.feedback.listener;

import java.util.ArrayList;

public interface ListGotListener<T> {

    public void onSuccess(ArrayList<T> list);

    public void onError(Throwable t);

}
