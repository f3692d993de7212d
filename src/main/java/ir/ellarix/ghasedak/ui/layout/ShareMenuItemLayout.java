/*
 * One row of the share menu, inflated from its row layout. It holds an icon image and a holder
 * image behind it, and the holder is tinted with the theme colour chosen by the row position.
 */
package ir.ellarix.ghasedak.ui.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.ellarix.ghasedak.model.entity.Theme;
import ir.ellarix.ghasedakfree.R;

public class ShareMenuItemLayout extends BaseLayout
{

	private ImageView imgIcon;
	private RelativeLayout rlHolder;
	private ImageView imgHolder;
	private Animation animComeIn;

	public ShareMenuItemLayout(Context context)
	{
		super(context);
		inflater.inflate(R.layout.dialog_share_menu_row, this);
		initViews();
	}

	public void setHolderImageColor(int position)
	{
		Drawable dr = imgHolder.getDrawable();
		// mutate gives this row its own drawable state, so tinting one row does not recolour other
		// rows that share the same resource. MULTIPLY blends the theme colour into the image.
		dr.mutate().setColorFilter(Theme.getColorInList(mContext, position), PorterDuff.Mode.MULTIPLY);
		imgHolder.setImageDrawable(dr);
	}

	public void setIconDrawable(Drawable drawable)
	{
		imgIcon.setImageDrawable(drawable);
	}

	private void initViews()
	{
		imgIcon = (ImageView) findViewById(R.id.share_menu_row_img);
		imgHolder = (ImageView) findViewById(R.id.share_menu_row_img_holder);
		rlHolder = (RelativeLayout) findViewById(R.id.share_menu_row_rl_holder);

		// load animation
		animComeIn = AnimationUtils.loadAnimation(mContext, R.anim.msg_item_income_set);
	}

}
