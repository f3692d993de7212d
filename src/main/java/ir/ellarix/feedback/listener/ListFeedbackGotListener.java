/*
 * Fixes ListGotListener to Feedback, for callers receiving feedback lists.
 */
package ir.ellarix.feedback.listener;

import ir.ellarix.feedback.Feedback;

public interface ListFeedbackGotListener extends ListGotListener<Feedback> {
}
