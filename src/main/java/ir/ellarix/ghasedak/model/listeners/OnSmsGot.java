/*
 * Callback that is handed a list of SMS texts as strings.
 */
package ir.ellarix.ghasedak.model.listeners;

import java.util.ArrayList;

public interface OnSmsGot {
    void Onload(ArrayList<String> smsList);
}
