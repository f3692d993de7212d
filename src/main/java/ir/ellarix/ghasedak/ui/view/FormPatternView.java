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

	private RelativeLayout mLlPatternLeft;
	private RelativeLayout mLlPatternRight;
	private View view = null;
	private BaseDialog dialog;
	private RelativeLayout mLlPatternCenter;
	
	public FormPatternView(Activity activity , View view) {
		super(activity);
		this.view = view;
		constructor();
		
	}
	
	public FormPatternView(Activity activity , BaseDialog donateDialog) {
		super(activity);
		this.dialog = donateDialog;		
		constructor();
		
	}
	
	private void constructor(){
		initViews();
		setPatternBitmap(mLlPatternLeft,R.drawable.form_pattern_left);	
		setPatternBitmap(mLlPatternRight,R.drawable.form_pattern_right);
		setPatternCenterBitmap(mLlPatternCenter,R.drawable.form_pattern_center);
	}
	
	private void setPatternCenterBitmap(RelativeLayout mLlPattern,int drawbleResId) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawbleResId);
		BitmapDrawable bitmapFactory=new BitmapDrawable(res, bitmap);
		bitmapFactory.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		mLlPattern.setBackgroundDrawable(bitmapFactory);
	}

	private void setPatternBitmap(RelativeLayout rlPattern,int drawbleResId) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawbleResId);
		BitmapDrawable bitmapFactory=new BitmapDrawable(res, bitmap);
		bitmapFactory.setTileModeY(TileMode.REPEAT);
		rlPattern.setBackgroundDrawable(bitmapFactory);
	}
	
	private void initViews() {
		if(view!=null){
			mLlPatternLeft = (RelativeLayout) view.findViewById(R.id.view_form_rl_pattern_left);
			mLlPatternRight = (RelativeLayout) view.findViewById(R.id.view_form_rl_pattern_right);
			mLlPatternCenter = (RelativeLayout) view.findViewById(R.id.view_form_rl_pattern_center);
		}else{
			mLlPatternLeft = (RelativeLayout) dialog.findViewById(R.id.view_form_rl_pattern_left);
			mLlPatternRight = (RelativeLayout) dialog.findViewById(R.id.view_form_rl_pattern_right);
			mLlPatternCenter = (RelativeLayout) dialog.findViewById(R.id.view_form_rl_pattern_center);
		}
	}
}
