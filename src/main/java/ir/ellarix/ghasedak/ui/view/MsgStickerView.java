/*
 * Base for sticker views whose image, shadow and holder fields subclasses must assign, since this
 * constructor leaves them null and every method dereferences them. Tinting multiplies the sticker
 * drawable by a colour.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MsgStickerView extends BaseView {

	protected ImageView mImgSticker;
	protected ImageView mImgStikerShadow;
	protected RelativeLayout mRlHolder;

	public MsgStickerView(Activity activity) {
		super(activity);

	}

	public void setStickerColor(int color) {
		Drawable d = mImgSticker.getDrawable();
		// mutate gives this drawable its own state, so the filter doesn't tint other drawables
		// loaded from the same resource.
		d.mutate().setColorFilter(color, Mode.MULTIPLY);
		mImgSticker.setImageDrawable(d);}

	public void setVisibility(int visibility) {
		// Skips the call when the visibility is already the requested one.
		if (mRlHolder.getVisibility() != visibility) {
			mRlHolder.setVisibility(visibility);
		}

	}

	public void setOnClickListener(OnClickListener clickListener) {
		mRlHolder.setOnClickListener(clickListener);

	}

}
