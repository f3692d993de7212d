/*
 * Splash screen that first checks the database and fails with a toast if it cannot be opened. It
 * then fills the screen with a grid of hexagon image views sized from the splash drawable and
 * locks the orientation to the grid's shape. A 500 ms timer colours one more neighbour of a centre
 * block on each tick and blinks random other blocks, until the centre block shows the logo. After
 * that it fades in the motto, waits 1.5 s and starts either the hint screen or the phone or tablet
 * message list, forwarding any shared text. isActivityDead delays that hand-off while the activity
 * is stopped, and onResume performs it on return.
 */
package ir.ellarix.ghasedak.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.model.DataBaseHandler;
import ir.ellarix.ghasedak.service.SyncDatabaseService;
import ir.ellarix.ghasedak.ui.CustomToast;
import ir.ellarix.ghasedak.util.CompatibilityUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.preference.HintPreference;
import ir.ellarix.ghasedakfree.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class SplashActivity extends BaseFragmentActivity {
	private LinearLayout mLlHolder, mLayoutMoto;
	private TextView mTvAppName, mTvMoto, mTvMotoSign;

	/**
	 * Indexed [column][row]; in even columns the last row stays null, so every reader must check
	 * for null.
	 */
	private HexaBlock[][] mHexMap;
	private int columnCount, rowCount, hexWid;

	private boolean isActivityDead = false;
	private CountDownTimer mSplashTimer;
	int currentColor = 0;
	int gap = 4;
	Random rnd = new Random();

	/**
	 * Maps the two orientations to the ActivityInfo constants passed to setRequestedOrientation.
	 */
	enum ScreenOriation {
		LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), PORTAITE(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		private final int id;

		ScreenOriation(int id) {
			this.id = id;
		}

		public int getValue() {
			return id;
		}
	};

	ScreenOriation currentOriantion = null;
	String[] colorArray = { "#F68129", "#0E95D3", "#9F519F", "#D94342", "#5CB656", "#FDBD2F" };
	boolean isMotoShowed = false;
	boolean isAnimFinished = false;
	String sharedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Only a failure to open the database stops the splash; the timer and sync never start in
		// that case.
		if (isDbOk() == false) {
			new CustomToast(mContext).showText(R.string.toast_cant_open_database);
			this.finish();
		} else {

			exportSharedText();

			initViews();

			generateSplash();

			drawSplash();

			runSyncDb();

			// Ticks every 500 ms for 10 s. changeBlockColor needs seven ticks (currentColor 0 to
			// 6) to reach the logo, and the motto check runs first, so the motto appears on the
			// tick after the logo.
			mSplashTimer = new CountDownTimer(10000, 500) {
				public void onTick(long millisUntilFinished) {
					showMotoIfAnimationFinished();
					if (currentOriantion == ScreenOriation.PORTAITE) {
						// In both orientations the centre column has the same parity as
						// columnCount / 2, which generateSplash makes odd, so it is a full-height
						// column.
						changeBlockColor(columnCount / 2, rowCount / 2 - 1);
					} else {
						changeBlockColor(columnCount / 2 + 2, rowCount / 2);
					}
				}

				public void onFinish() {
				}
			}.start();
		}
	}

	private void runSyncDb() {
		Intent intentSyncDatabaseService = new Intent(mContext,
				SyncDatabaseService.class);
		mContext.startService(intentSyncDatabaseService);
		GlobalApplication.checkIAP(mContext);
	}

	private boolean isDbOk() {
		boolean isOk = true;
		// A failed copy is swallowed; the open attempt below decides the result.
		try {
			DataBaseHandler.copyDatabaseIfIsNecessary(mContext);
		} catch (IOException e) {
		}
		try {
			DataBaseHandler.openDataBase(mContext);
		} catch (Throwable t) {
			isOk = false;
			Logg.printStackTrace(t);
		}
		return isOk;
	}

	private void exportSharedText() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			sharedText = b.getString(Intent.EXTRA_TEXT);
		}
	}

	private void initViews() {
		mLlHolder = (LinearLayout) findViewById(R.id.activity_splash_ll_holder);

		mTvAppName = (TextView) findViewById(R.id.activity_splash_tv_app_name);
		mLayoutMoto = (LinearLayout) findViewById(R.id.activity_splash_layout_moto);
		mTvMotoSign = (TextView) findViewById(R.id.activity_splash_tv_moto_sign);
		mTvMoto = (TextView) findViewById(R.id.activity_splash_tv_moto);

		mTvMoto.setTypeface(Font.getCategoryFont(mContext));
		mTvMotoSign.setTypeface(Font.getCategoryFont(mContext));
		mTvAppName.setTypeface(Font.getCategoryFont(mContext));

	}

	private void generateSplash() {
		Drawable dr = res.getDrawable(R.drawable.ic_splash_white);
		hexWid = dr.getIntrinsicWidth();
		hexWid -= sizeUtil.getRootPxFromDp(gap);
		// Example: screen 1080x1920 and hexWid 100 give 10 columns and 19 rows, which is portrait
		// since 10 <= 19.
		columnCount = sizeUtil.getScreenWidth() / hexWid;
		rowCount = sizeUtil.getScreenHeight() / hexWid;

		if (columnCount <= (rowCount)) {
			currentOriantion = ScreenOriation.PORTAITE;

		} else {
			currentOriantion = ScreenOriation.LANDSCAPE;
		}

		setRequestedOrientation(currentOriantion.getValue());
		// make both counts odd
		columnCount += columnCount % 2 - 1;
		rowCount += rowCount % 2 - 1;

		// Makes columnCount / 2 odd: 9/2 = 4 is even, so there are 11 columns and 11/2 = 5, an odd
		// and therefore full-height column for the centre.
		if ((columnCount / 2) % 2 == 0) {
			columnCount += 2;
		}

		mHexMap = new HexaBlock[columnCount][rowCount];

		// even columns hold one block less so the hexagons interlock
		for (int i = 0; i < columnCount; i++) {
			int n = rowCount;
			if (i % 2 == 0) {
				n = rowCount - 1;
			}
			for (int j = 0; j < n; j++) {
				mHexMap[i][j] = new HexaBlock(mContext);
			}
		}
	}

	private void drawSplash() {
		for (int i = 0; i < columnCount; i++) {
			LinearLayout llCol = new LinearLayout(mContext);
			llCol.setOrientation(LinearLayout.VERTICAL);
			llCol.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			// A negative left margin of 2*gap+1 dp pulls each column into its neighbour so the
			// hexagons interlock, and each block's top margin of gap dp separates rows.
			params.setMargins(sizeUtil.getRootPxFromDp(-gap * 2 - 1), 0, 0, 0);
			llCol.setLayoutParams(params);
			for (int j = 0; j < rowCount; j++) {
				if (mHexMap[i][j] != null) {
					mHexMap[i][j].setDefaultDrawable();
					LinearLayout.LayoutParams paramsHex = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsHex.setMargins(0, sizeUtil.getRootPxFromDp(gap), 0, 0);
					llCol.addView(mHexMap[i][j], paramsHex);

				}
			}
			mLlHolder.addView(llCol);
		}
	}

	/**
	 * Takes the centre (x, y) and needs x-1, x+1, y-1 and y+1 to lie inside the grid. Entries 0 to
	 * 5 are neighbours and entry 6 is the centre; null slots are skipped.
	 */
	private void changeBlockColor(int x, int y) {
		// the neighbours of (x, y), then the center block itself
		ArrayList<HexaBlock> arrBlock = new ArrayList<HexaBlock>();

		arrBlock.add(mHexMap[x][y - 1]);
		arrBlock.add(mHexMap[x][y + 1]);
		arrBlock.add(mHexMap[x - 1][y]);
		arrBlock.add(mHexMap[x - 1][y - 1]);
		arrBlock.add(mHexMap[x + 1][y]);
		arrBlock.add(mHexMap[x + 1][y - 1]);
		arrBlock.add(mHexMap[x][y]);

		for (int i = 0; i < arrBlock.size(); i++) {
			if (arrBlock.get(i) != null) {
				// On tick k, entries 0..k are coloured with findColor(index), so the ring grows by
				// one block per tick. When k reaches 6, the centre gets the logo and the method
				// returns before currentColor++, so every later tick just repeats this and stops.
				if (i <= currentColor) {
					if (i == 6) {
						arrBlock.get(i).setImageResource(R.drawable.ic_splash_logo);
						arrBlock.get(i).setVisibility(View.VISIBLE);
						isAnimFinished = true;
						return;
					} 
						arrBlock.get(i).showLogoHexaByAnim(findColor(i));
					
				}
			}
		}

		// Number of random blinking blocks per tick, e.g. an 11x19 grid gives sqrt(209)*1.7 =
		// 24.6, so 24.
		int n = (int) (Math.sqrt(columnCount * rowCount) * 1.7);
		for (int i = 0; i < n; i++) {
			rnd.setSeed(System.nanoTime());
			int tmpX = rnd.nextInt(columnCount);
			int tmpY = rnd.nextInt(rowCount);
			boolean found = false;
			for (int j = 0; j < arrBlock.size(); j++) {
				if (arrBlock.get(j) == mHexMap[tmpX][tmpY]) {
					found = true;
				}
				if (mHexMap[tmpX][tmpY] == null) {
					found = true;
				}
			}
			// Null cells and cells of the neighbour ring are redrawn (i-- retries) so that every
			// one of the n draws lands on a usable block.
			if (found) {
				i--;
				continue;
			}
			if (mHexMap[tmpX][tmpY] != null) {
				int col = findColor(i);

				mHexMap[tmpX][tmpY].changeColorWithAnim(col);
			}
		}

		currentColor++;

	}

	/**
	 * isMotoShowed makes this run only once even though every later tick calls it.
	 */
	public void showMotoIfAnimationFinished() {
		if (isAnimFinished && isMotoShowed == false) {
			isMotoShowed = true;
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.splash_fadein);
			mLayoutMoto.setVisibility(View.VISIBLE);
			mLayoutMoto.startAnimation(anim);
			mTvAppName.setVisibility(View.VISIBLE);
			mTvAppName.startAnimation(anim);
			CountDownTimer timer = new CountDownTimer(1500, 1500) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					onAllAnimFinish();
				}
			};
			timer.start();
		}
	}

	public void onAllAnimFinish() {
		// While stopped, navigation is skipped; onResume clears the flag and calls this again, so
		// returning to a stopped splash goes straight to the next screen.
		if (isActivityDead == false) {
			Intent intent = null;
			HintPreference hintPreference = new HintPreference(mContext);
			// The hint screen takes priority over the tablet or phone message list.
			if (hintPreference.needToShowHelp()) {
				intent = new Intent(mContext, HintFragmentActivity.class);
			}  else if (CompatibilityUtil.isTablet(mContext)) {
					intent = new Intent(mContext, MessageListFragmentActivityTablet.class);
				} else {
					intent = new Intent(mContext, MessageListFragmentActivity.class);
				}
			if (sharedText != null) {
				intent.putExtra(Intent.EXTRA_TEXT, sharedText);
			}

			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Cycles through colorArray by index, so index 6 reuses the first colour.
	 */
	public int findColor(int i) {
		return Color.parseColor(colorArray[i % colorArray.length]);
	}

	public void startLogoIconShowingAnim(HexaBlock hexaBlock) {
		hexaBlock.setVisibility(View.VISIBLE);
	}

	/**
	 * Each blink fades in after a random 0-199 ms delay, showing the block as it starts, then
	 * fades out after a further 0-599 ms delay and hides the block at the end.
	 */
	public void startBlinkingAnim(final HexaBlock hexaBlock) {
		Animation fadein = AnimationUtils.loadAnimation(mContext, R.anim.splash_fadein_mat);
		fadein.setStartOffset(rnd.nextInt(200));

		final Animation _fadeout = AnimationUtils.loadAnimation(mContext, R.anim.splash_fadeout);
		_fadeout.setStartOffset(rnd.nextInt(600));

		fadein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				hexaBlock.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hexaBlock.startAnimation(_fadeout);

			}
		});
		hexaBlock.startAnimation(fadein);

		_fadeout.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hexaBlock.setVisibility(View.INVISIBLE);
			}
		});
	}

	// timer based blinking for older APIs
	public void startBlinkingAnimLessThan14(final HexaBlock hexaBlock) {
		// Same blink with timers: hidden for 0-199 ms, then visible for 200-799 ms.
		long offset = rnd.nextInt(200);
		final long showTime = rnd.nextInt(600) + 200;
		CountDownTimer timer = new CountDownTimer(offset, offset) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				hexaBlock.setVisibility(View.VISIBLE);
				CountDownTimer timer = new CountDownTimer(showTime, showTime) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						hexaBlock.setVisibility(View.INVISIBLE);
					}
				};
				timer.start();
			}
		};

		timer.start();
	}

	class HexaBlock extends ImageView {

		/**
		 * Each block loads its own drawable, and mutate() in the methods below keeps one block's
		 * colour filter from tinting the others.
		 */
		public Drawable drIcSplashWhite = res.getDrawable(R.drawable.ic_splash_white);

		public HexaBlock(Context context) {
			super(context);
		}

		public void setDefaultDrawable() {
			setVisibility(View.INVISIBLE);
			setImageDrawable(drIcSplashWhite);
		}

		public void showLogoHexaByAnim(int col) {
			drIcSplashWhite.mutate().setColorFilter(col, PorterDuff.Mode.MULTIPLY);
			setImageDrawable(drIcSplashWhite);
			startLogoIconShowingAnim(this);
		}

		public void changeColorWithAnim(int col) {
			drIcSplashWhite.mutate().setColorFilter(col, PorterDuff.Mode.MULTIPLY);
			setImageDrawable(drIcSplashWhite);
			if (CompatibilityUtil.isApiIsGreaterThan14()) {
				startBlinkingAnim(this);
			} else {
				startBlinkingAnimLessThan14(this);
			}
		}
	}

	@Override
	protected void onResume() {
		// Set by onStop, so any stop followed by a resume finishes the splash at once, whether or
		// not the animation was done.
		if (isActivityDead) {
			isActivityDead = false;
			onAllAnimFinish();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityDead = true;
	}

	@Override
	protected void onDestroy() {
		// Stops the 500 ms ticks so they no longer touch views after destruction; the short timers
		// started by the blink and motto code are not cancelled here.
		if (mSplashTimer != null)
			mSplashTimer.cancel();
		super.onDestroy();
	}
}
