/*
 * Callback that receives a newly available manager notification item.
 */
package ir.ellarix.shenasa.interfaces;

import ir.ellarix.shenasa.ManagerNotifyItem;

public interface OnNewManagerNotifyAvailableListener {
    public void onNewManagerNotifyAvailable(ManagerNotifyItem notify);
}
