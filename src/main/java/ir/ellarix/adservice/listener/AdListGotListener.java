/*
 * Callback receiving either a fetched list of ads or its failure.
 */
package ir.ellarix.adservice.listener;

import ir.ellarix.adservice.Ad;

import java.util.ArrayList;

public interface AdListGotListener {

    public void onSuccess(ArrayList<Ad> adList);

    public void onError(Throwable t);

}
