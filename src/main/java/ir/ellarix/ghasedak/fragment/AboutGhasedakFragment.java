/*
 * Shows the app's about screen. onCreateView inflates the layout and initViews binds four text
 * views and sets their typefaces. The version label is then filled with a localised prefix
 * followed by the installed version name.
 */
package ir.ellarix.ghasedak.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.ellarix.ghasedak.ui.view.FormPatternView;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

public class AboutGhasedakFragment extends BaseFragment {

	private TextView		mTvAppName;

	private TextView		mTvAppSite;

	private TextView		mTvAppVersion;

	private TextView		mTvText;

	private ImageView		mImgAppLogo;

	private FormPatternView	mFormPatternView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_about_ghasedak, null);
		initViews();
		// This runs after initViews so mTvAppVersion is bound; res and mContext come from
		// BaseFragment.onCreate. For example, a prefix string "Version" and version name "2.1"
		// give "Version 2.1".
		String versionName = res.getString(R.string.version) + " " + CommonUtil.getAppVersionName(mContext);
		mTvAppVersion.setText(versionName);
		return view;
	}

	private void initViews() {
		mTvAppName = (TextView) view.findViewById(R.id.fragment_about_ghasedak_tv_app_name);
		mTvAppSite = (TextView) view.findViewById(R.id.fragment_about_ghasedak_tv_app_site);
		mTvAppVersion = (TextView) view.findViewById(R.id.fragment_about_ghasedak_tv_app_version);
		mTvText = (TextView) view.findViewById(R.id.fragment_about_ghasedak_tv_text);

		// The pattern view is built over the same inflated root as the text views.
		mFormPatternView = new FormPatternView(getActivity(), view);

		mTvAppName.setTypeface(Font.getCategoryFont(mContext));
		mTvText.setTypeface(Font.getDefaultFont(mContext));
		mTvAppSite.setTypeface(Font.getCategoryFont(mContext));
		mTvAppVersion.setTypeface(Font.getCategoryFont(mContext));
	}

}
