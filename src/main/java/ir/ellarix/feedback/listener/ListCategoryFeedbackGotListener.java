/*
 * Fixes ListGotListener to FeedbackCategory, for callers receiving category lists.
 */
package ir.ellarix.feedback.listener;

import ir.ellarix.feedback.FeedbackCategory;

public interface ListCategoryFeedbackGotListener extends ListGotListener<FeedbackCategory> {
}
