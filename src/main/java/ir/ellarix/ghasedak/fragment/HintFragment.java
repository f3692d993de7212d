/*
 * Phone version of a hint page. It loads the drawable named hint_N for the page and positions the
 * image and the scrollable text holder in the relative layout by page index.
 */
package ir.ellarix.ghasedak.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import ir.ellarix.ghasedakfree.R;

public class HintFragment extends BaseHintFragment implements View.OnClickListener {

	@Override
	protected void setHintPosition() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pages 0, 2, 3 and 6 pin the image to the top left, and pages 4 and 5 pin it to the
		// bottom left. Other pages, such as 1 and 7, get full width and wrapped height with no
		// alignment rule.
		switch (position) {
		case 0:
		case 2:
		case 3:
		case 6:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			break;
		case 4:
		case 5:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			break;

		default:
			break;
		}
		mImgHint.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The text goes below the image when the image is on top, and above it when the image is
		// at the bottom. Page 7 centres the scroll holder and returns early. Any other page, such
		// as 1, returns without touching the holder's params.
		switch (position) {
		case 0:
		case 2:
		case 3:
		case 6:
			params.addRule(RelativeLayout.BELOW, R.id.fragment_hint_img_pic);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			break;
		case 4:
		case 5:
			params.addRule(RelativeLayout.ABOVE, R.id.fragment_hint_img_pic);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			break;
		case 7:
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mScrollHolder.setLayoutParams(params);
			return;
		default:
			return;
		}
		mScrollHolder.setLayoutParams(params);
	}

	@Override
	protected Drawable getCurrentPageImageDrawable() {
		int picId = position;
		// Pages 4 and 5 share one image, so page 5 looks up hint_4 while page 3 looks up hint_3.
		if (position == 4 || position == 5) {
			picId = 4;
		}
		int currentPageImageResId = mContext.getResources().getIdentifier("hint_" + picId, "drawable",
				mContext.getPackageName());
		// getIdentifier returns 0 when no such drawable exists, and null is then returned as the
		// page image.
		if (currentPageImageResId != 0) {
			return getResources().getDrawable(currentPageImageResId);
		} else {
			return null;
		}
	}

}
