/*
 * Builds a side menu dialog for tablets that is a third of the screen wide, pinned to the left or
 * right edge, with no dimming behind it. The window settings are applied whenever content is set,
 * so the gravity must be fixed before setContentView, which the factory methods do.
 */
package ir.ellarix.ghasedak.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import ir.ellarix.ghasedakfree.R;

public class MenuDialogTablet extends BaseDialog
{
	private int mGravity = Gravity.RIGHT;

	/**
	 * The constructor is private so that instances come only from the factories, which decide the
	 * side.
	 */
	private MenuDialogTablet(Context context)
	{
		super(context, R.style.TabletMenuDialog);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		configDialog();
	}

	private void configDialog()
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = sizeUtil.getScreenWidth() / 3;
		params.gravity = mGravity;
		params.dimAmount = 0;
		getWindow().setAttributes(params);
	}

	public static MenuDialogTablet createLeftMenuDialog(Context context)
	{
		MenuDialogTablet dialog = new MenuDialogTablet(context);
		dialog.mGravity = Gravity.LEFT;
		return dialog;
	}

	/**
	 * Keeps the default RIGHT gravity.
	 */
	public static MenuDialogTablet createRightMenuDialog(Context mContext)
	{
		MenuDialogTablet dialog = new MenuDialogTablet(mContext);
		return dialog;
	}
}
