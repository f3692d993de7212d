/*
 * Loads one page of messages for a category, type and search key by calling Message.load inside
 * run, then posts the result through a Handler on the context's main looper so the OnRecordsetLoad
 * listener is called on the main thread.
 */
package ir.ellarix.ghasedak.model.entity;

import android.content.Context;
import android.os.Handler;

import ir.ellarix.ghasedak.util.Logg;

import java.io.IOException;
import java.util.ArrayList;

class MessageLoadTask implements Runnable{
    private final Context context;
    final private Category category;
    final private int page;
    final private Message.MessageType type;
    final private String searchKey;
    final private OnRecordsetLoad loadListener;

    MessageLoadTask(Context context, Category category, int page, Message.MessageType type,String searchKey, OnRecordsetLoad load) {
        this.context = context;
        this.category = category;
        this.page = page;
        this.type = type;
        this.searchKey = searchKey;
        loadListener = load;
    }

    @Override
    public void run() {
        try {
            final ArrayList<Message> result = Message.load(this.context, this.category, this.page, this.type , this.searchKey);
            new Handler(this.context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        // isError is true only when Message.load returned null; if it throws
                        // IOException, the stack trace is logged and the listener is never called.
                        loadListener.onLoad(result, result == null);
                    }
                }
            });
        } catch (IOException e) {
            Logg.printStackTrace(e);
        }
    }
}
