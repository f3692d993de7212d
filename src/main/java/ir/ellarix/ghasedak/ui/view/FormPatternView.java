/*
 * Decodes three pattern drawables and applies them as tiled backgrounds to left, right and centre
 * layouts. The views are found in either a given View or a BaseDialog. The two constructors differ
 * only in that lookup root, and both call constructor(), which looks up the views before decoding.
 * The side strips tile vertically only, while the centre tiles in both directions.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import ir.ellarix.ghasedak.dialog.BaseDialog;
import ir.ellarix.ghasedakfree.R;

public class FormPatternView extends BaseView  {

	private RelativeLayout mRlPatternLeft;
	private RelativeLayout mRlPatternRight;
	/**
	 * Left null by the dialog constructor; initViews uses that null to choose the dialog as the
	 * lookup root.
	 */
	private View view = null;
	private BaseDialog dialog;
	private RelativeLayout mRlPatternCenter;
	
	public FormPatternView(Activity activity , View view) {
		super(activity);
		this.view = view;
		constructor();
		
	}
	
	public FormPatternView(Activity activity , BaseDialog dialog) {
		super(activity);
		this.dialog = dialog;		
		constructor();
		
	}
	
	private void constructor(){
		// Must precede the bitmap calls, which set backgrounds on the fields it assigns.
		initViews();
		setPatternBitmap(mRlPatternLeft,R.drawable.form_pattern_left);	
		setPatternBitmap(mRlPatternRight,R.drawable.form_pattern_right);
		setPatternCenterBitmap(mRlPatternCenter,R.drawable.form_pattern_center);
	}
	
	private void setPatternCenterBitmap(RelativeLayout rlPattern,int drawbleResId) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawbleResId);
		BitmapDrawable bitmapDrawable=new BitmapDrawable(res, bitmap);
		// Repeating on both axes fills the whole centre area with the pattern.
		bitmapDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		rlPattern.setBackgroundDrawable(bitmapDrawable);
	}

	private void setPatternBitmap(RelativeLayout rlPattern,int drawbleResId) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawbleResId);
		BitmapDrawable bitmapDrawable=new BitmapDrawable(res, bitmap);
		// Only the vertical axis repeats, so the strip pattern runs down the full height of the
		// side layouts.
		bitmapDrawable.setTileModeY(TileMode.REPEAT);
		rlPattern.setBackgroundDrawable(bitmapDrawable);
	}
	
	private void initViews() {
		if(view!=null){
			mRlPatternLeft = (RelativeLayout) view.findViewById(R.id.view_form_rl_pattern_left);
			mRlPatternRight = (RelativeLayout) view.findViewById(R.id.view_form_rl_pattern_right);
			mRlPatternCenter = (RelativeLayout) view.findViewById(R.id.view_form_rl_pattern_center);
		}else{
			mRlPatternLeft = (RelativeLayout) dialog.findViewById(R.id.view_form_rl_pattern_left);
			mRlPatternRight = (RelativeLayout) dialog.findViewById(R.id.view_form_rl_pattern_right);
			mRlPatternCenter = (RelativeLayout) dialog.findViewById(R.id.view_form_rl_pattern_center);
		}
	}
}
