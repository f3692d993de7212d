/*
 * Shows a modal loading dialog in which six coloured hexagons fade in and out in a staggered loop
 * while messages download, and turns download events into an animated percentage. The constructor
 * subscribes the dialog to the application's EventBus. Each MessageDownloaderEvent either moves
 * the percentage forward or, on error, ends the dialog with FAILED. Reaching 100 percent schedules
 * TerminateDialog, which dismisses the dialog 1.5 seconds later. Dismissing unsubscribes from the
 * bus and cancels the downloader service.
 */
package ir.ellarix.ghasedak.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.service.MessageDownloaderService;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.messageobjects.MessageDownloaderEvent;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.shenasa.Logg;

public class LoadingDialog extends BaseDialog
{
	private TextView	tvProgress;
	private TextView	tvMessage;
	/**
	 * Stays null if registerEventBus fails, because that method swallows the exception.
	 */
	private EventBus	 eventBus		= null;
	
	/**
	 * Holds one colour per hexagon, matched by index to imgHexes, so both arrays need six entries.
	 */
	String[]			colorArray		= { "#0E95D3", "#5CB656", "#FDBD2F", "#F68129", "#D94342", "#9F519F" };
	private ImageView[]	imgHexes		= new ImageView[6];
	
	private Context		mContext;
	
	/**
	 * The outcome passed to onDismissListener: COMPLETE after the last page, FAILED on a download
	 * error, and INCOMPLETE when the dialog is dismissed any other way.
	 */
	public enum DownloadResult
	{
		COMPLETE, INCOMPLETE, FAILED,
	}
	
	public LoadingDialog(Context context)
	{
		super(context, R.style.TransparentDialog);
		// Touches outside the dialog do not close it, so the download stops only through dismiss.
		setCanceledOnTouchOutside(false);
		mContext = context;
		// Subscribing in the constructor means events can arrive before onCreate. At that point
		// tvProgress and tvMessage are still null, and the null checks on them absorb this.
		registerEventBus(mContext);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		
		imgHexes[0] = (ImageView) findViewById(R.id.loading_dialog_hex_1);
		imgHexes[1] = (ImageView) findViewById(R.id.loading_dialog_hex_2);
		imgHexes[2] = (ImageView) findViewById(R.id.loading_dialog_hex_3);
		imgHexes[3] = (ImageView) findViewById(R.id.loading_dialog_hex_4);
		imgHexes[4] = (ImageView) findViewById(R.id.loading_dialog_hex_5);
		imgHexes[5] = (ImageView) findViewById(R.id.loading_dialog_hex_6);
		
		changeHexColors();
		
		tvProgress = (TextView) findViewById(R.id.loading_dialog_hex_tvProgress);
		tvMessage = (TextView) findViewById(R.id.loading_dialog_tv_message);
		
		tvProgress.setTypeface(Font.getCategoryFont(mContext));
		tvMessage.setTypeface(Font.getMessageFont(mContext));
		tvMessage.setTextSize(18);
		
		// Starting with fade-in begins the cycle, which then keeps alternating by itself.
		startAnimation(true);
	}
	
	private void changeHexColors()
	{
		for (int i = 0; i < imgHexes.length; i++)
		{
			Drawable dr = res.getDrawable(R.drawable.ic_splash_white);
			// mutate gives each drawable its own state, so the filter on one hexagon does not tint
			// the others loaded from the same resource. MULTIPLY on the white icon leaves each
			// hexagon in its own colour.
			dr.mutate().setColorFilter(Color.parseColor(colorArray[i]), PorterDuff.Mode.MULTIPLY);
			imgHexes[i].setImageDrawable(dr);
		}
	}
	
	private void startAnimation(final boolean FadeIn)
	{
		for (int i = 0; i < 6; i++)
		{
			
			Animation animation;
			if (FadeIn)
				animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			else
				animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
			animation.setDuration(300);
			// The 250 ms stagger makes the hexagons appear one after another: the sixth starts at
			// 1250 ms and ends at 1550 ms.
			animation.setStartOffset(i * 250);
			animation.setFillAfter(true);
			imgHexes[i].startAnimation(animation);
			// Only the last hexagon's end triggers the next sweep, which restarts all six in the
			// opposite direction, so fading in and out repeats without end.
			if (i == 5)
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						startAnimation(!FadeIn); // reverse the effect
					}
				});
		}
	}
	
	/**
	 * Dismisses the dialog after a short delay and releases the screen orientation.
	 */
	public void TerminateDialog(final DownloadResult complete)
	{
		// Because the interval equals the total time, onFinish runs once, after 1.5 seconds.
		new CountDownTimer(1500, 1500)
		{
			
			@Override
			public void onTick(long millisUntilFinished)
			{}
			
			@Override
			public void onFinish()
			{
				try
				{
					// The listener receives COMPLETE here. It is cleared before dismiss so that
					// dismiss does not also report INCOMPLETE.
					if (onDismissListener != null)
						onDismissListener.onDismiss(DownloadResult.COMPLETE);
					onDismissListener = null;
					dismiss();
				} catch (Exception e)
				{}
			}
		}.start();
		((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
	
	/**
	 * Set the message to show under the Hexagons
	 * 
	 * @param message
	 *            : message to show
	 */
	
	public void SetMessage(String message)
	{
		if (tvMessage != null)
			this.tvMessage.setText(message);
	}
	
	/**
	 * Set the progress message to show in the middle of hexagons
	 * 
	 * @param message
	 *            : message to show
	 */
	
	public void SetProgress(String message)
	{
		if (tvProgress != null)
			this.tvProgress.setText(message);
	}
	
	public void registerEventBus(Context context)
	{
		try
		{
			// Any failure here, such as an application class that is not GlobalApplication, is
			// swallowed and leaves eventBus unset.
			eventBus = ((GlobalApplication) context.getApplicationContext()).getEventBus();
			eventBus.register(this);
		} catch (Exception e)
		{}
	}
	
	/**
	 * Get the updated messages from EventBus
	 * 
	 * @param event
	 *            : EventBus's object
	 */
	public void onEvent(MessageDownloaderEvent event)
	{
		// On error the listener gets FAILED and is cleared before dismiss, so INCOMPLETE is not
		// reported as well.
		if (event.statusError)
		{
			if (onDismissListener != null)
				onDismissListener.onDismiss(DownloadResult.FAILED);
			onDismissListener = null;
			dismiss();
		} else
			updateProgress(event);
	}
	
	protected void updateProgress(MessageDownloaderEvent event)
	{
		int maxPercent = 100;
		Logg.i("djka totalPages " + event.totalPages + "   currentPage " + event.currentPage + "   statusError " + event.statusError);
		
		// Clamping to 1 keeps the divisions below from dividing by zero.
		if (event.totalPages < 1)
			event.totalPages = 1;
		
		// The animation runs from the percentage before this page to the percentage including it.
		// With 4 pages and currentPage 1 it goes from 25 to 50; with currentPage 3 it goes from 75
		// to 100.
		final int lastPagePercent = (event.currentPage * maxPercent) / event.totalPages;
		final int currentPercent = ((event.currentPage + 1) * maxPercent) / event.totalPages;
		
		ValueAnimator progressAnim = ObjectAnimator.ofInt(lastPagePercent, currentPercent);
		progressAnim.setDuration(900);
		progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(final ValueAnimator animator)
			{
				final int val = (Integer) animator.getAnimatedValue();
				// Values above 100 occur only when currentPage is at or beyond the page count, and
				// they are not shown.
				if (val <= 100)
				{
					if (tvProgress != null)
						tvProgress.setText(val + " %");
				}
			}
		});
		progressAnim.start();
		
		// The last page (currentPage = totalPages - 1) yields exactly 100, which starts
		// termination.
		if (currentPercent >= maxPercent)
			TerminateDialog(DownloadResult.COMPLETE);
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
		// Unsubscribing stops further progress events, and cancelAll stops any remaining
		// downloads. A listener still set at this point has had no outcome reported yet, so it
		// receives INCOMPLETE.
		eventBus.unregister(this);
		MessageDownloaderService.cancelAll();
		if (onDismissListener != null)
			onDismissListener.onDismiss(DownloadResult.INCOMPLETE);
	}
	
}
