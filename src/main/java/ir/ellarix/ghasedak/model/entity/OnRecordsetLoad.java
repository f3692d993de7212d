/*
 * Callback that receives a loaded message list and a flag telling whether loading failed.
 */
package ir.ellarix.ghasedak.model.entity;

import java.util.ArrayList;

public interface OnRecordsetLoad {
    public void onLoad(ArrayList<Message> recordset, boolean isError);
}
