/*
 * Fixes ListGotListener to Announce, for callers receiving announcement lists.
 */
package ir.ellarix.feedback.listener;

import ir.ellarix.feedback.Announce;

public interface ListAnnonceGotListener extends ListGotListener<Announce> {
}
