/*
 * Tablet version of a hint page. It loads the drawable named hint_t_N and positions the image and
 * the text holder with per-page margins and padding. sizeUtil converts those values from dp to
 * pixels.
 */
package ir.ellarix.ghasedak.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import ir.ellarix.ghasedakfree.R;

public class HintFragmentTablet extends BaseHintFragment implements View.OnClickListener {

	@Override
	protected void setHintPosition() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Pages 0, 1, 2 and 6 pin the image to the bottom right, page 3 to the top right, and
		// pages 4 and 5 to the bottom left. Page 7 keeps only wrapped width and full height.
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 6:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			break;
		case 3:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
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
		// A 50 dp left margin, converted for the device's density, is shared by pages 0 to 5.
		int fixedMargin = sizeUtil.getRootPxFromDp(50);
		switch (position) {
		case 0:
			// Pages 0 to 3 put the text left of the image with margins of 50 dp left and 20 dp
			// right. A top padding of 180 dp on page 0 and 220 dp on pages 1 and 2 pushes the rows
			// down. Page 3 pads the bottom instead, matching its top-aligned image.
			params.setMargins(fixedMargin, 0, sizeUtil.getRootPxFromDp(20), 0);
			mLlTextHolder.setPadding(0, sizeUtil.getRootPxFromDp(180), 0, 0);
			params.addRule(RelativeLayout.LEFT_OF, R.id.fragment_hint_img_pic);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			break;

		case 1:
			params.setMargins(fixedMargin, 0, sizeUtil.getRootPxFromDp(20), 0);
			mLlTextHolder.setPadding(0, sizeUtil.getRootPxFromDp(220), 0, 0);
			params.addRule(RelativeLayout.LEFT_OF, R.id.fragment_hint_img_pic);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			break;

		case 2:
			params.setMargins(fixedMargin, 0, sizeUtil.getRootPxFromDp(20), 0);
			mLlTextHolder.setPadding(0, sizeUtil.getRootPxFromDp(220), 0, 0);
			params.addRule(RelativeLayout.LEFT_OF, R.id.fragment_hint_img_pic);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			break;

		case 3:
			params.setMargins(fixedMargin, 0, sizeUtil.getRootPxFromDp(20), 0);
			mLlTextHolder.setPadding(0, 0, 0, sizeUtil.getRootPxFromDp(220));
			params.addRule(RelativeLayout.LEFT_OF, R.id.fragment_hint_img_pic);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			break;

		case 4:
			// Pages 4 and 5 switch to full-size params with the text right of the image and a 30
			// dp right margin. The params are applied here and again after the switch.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(fixedMargin, 0, sizeUtil.getRootPxFromDp(30), 0);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.fragment_hint_img_pic);
			mLlTextHolder.setLayoutParams(params);
			break;

		case 5:
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(fixedMargin, 0, sizeUtil.getRootPxFromDp(30), 0);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.fragment_hint_img_pic);
			mLlTextHolder.setLayoutParams(params);
			break;

		case 6:
			// Page 6 has no margins or padding, only placement left of the image.
			params.addRule(RelativeLayout.LEFT_OF, R.id.fragment_hint_img_pic);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			break;
		case 7:
			// Page 7 is centred, keeping wrapped width and full height.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			break;

		default:
			// Any other position leaves the text holder's params as inflated.
			return;
		}
		mLlTextHolder.setLayoutParams(params);

	}

	@Override
	protected Drawable getCurrentPageImageDrawable() {
		int picId = position;
		// As on phones, pages 4 and 5 share one image, so both load hint_t_4.
		if (position == 4 || position == 5) {
			picId = 4;
		}
		int currentPageImageResId = mContext.getResources().getIdentifier("hint_t_" + picId, "drawable",
				mContext.getPackageName());
		if (currentPageImageResId != 0) {
			return getResources().getDrawable(currentPageImageResId);
		} else {
			return null;
		}
	}

}
