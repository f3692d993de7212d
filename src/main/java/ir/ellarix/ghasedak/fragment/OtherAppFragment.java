/*
 * Shows a card for another app: its title, text and logo come from the fragment arguments. The
 * logo is fetched through the application's cache utility and is set only when a bitmap arrives.
 * Both the basket text and the basket image open the stored URL through a chooser.
 */
package ir.ellarix.ghasedak.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.model.listeners.BitmapGotListener;
import ir.ellarix.ghasedak.util.CacheUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

public class OtherAppFragment extends BaseFragment implements View.OnClickListener
{

	private Context mContext;
	private View view;

	private TextView mTvText;
	private TextView mTvBasket;
	private TextView mTvTitle;
	private ImageView mImgLogo;
	private ImageView mImgBasket;
	private CacheUtil cacheUtil;

	/**
	 * The empty defaults hold only when there is no bundle, because getString returns null for a
	 * missing key and overwrites them.
	 */
	private String text = "", title = "", url = "", image = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set here so that onCreateView and initViews can use it, since they run after onCreate.
		mContext = getActivity();
		cacheUtil = ((GlobalApplication) mContext.getApplicationContext())
				.getCacheUtil();
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			title = bundle.getString("title");
			text = bundle.getString("text");
			url = bundle.getString("url");
			image = bundle.getString("image");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_otherapps, null);
		initViews();
		mTvTitle.setText(title);
		mTvText.setText(text);
		// A null bitmap leaves the logo view as the layout defines it.
		cacheUtil.GET_BITMAP(image, new BitmapGotListener()
		{

			@Override
			public void onSuccess(Bitmap bitmap, String url)
			{
				if (bitmap != null)
				{
					mImgLogo.setImageBitmap(bitmap);
				}
			}
		});

		mTvBasket.setOnClickListener(this);
		mImgBasket.setOnClickListener(this);
		return view;
	}

	private void initViews()
	{
		mImgBasket = (ImageView) view
				.findViewById(R.id.fragment_otherapss_img_basket);
		mImgLogo = (ImageView) view
				.findViewById(R.id.fragment_otherapss_img_logo);
		mTvText = (TextView) view.findViewById(R.id.fragment_otherapss_tv_text);
		mTvBasket = (TextView) view
				.findViewById(R.id.fragment_otherapss_tv_basket);
		mTvTitle = (TextView) view
				.findViewById(R.id.fragment_otherapss_tv_title);

		mTvBasket.setTypeface(Font.getDefaultFont(mContext));
		mTvTitle.setTypeface(Font.getCategoryFont(mContext));
		mTvText.setTypeface(Font.getDefaultFont(mContext));
		mTvText.setBackgroundColor(mContext.getResources().getColor(
				android.R.color.transparent));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.fragment_otherapss_tv_basket :
			case R.id.fragment_otherapss_img_basket :
				// Uri.parse accepts any string, so a malformed url shows up only when the chooser
				// has no app that can handle it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(Intent.createChooser(intent, ""));
				break;
		}
	}
}
