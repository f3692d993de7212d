/*
 * Settings screen: a list of selectable fonts whose header holds titles, hints and a font-size
 * seek bar. Moving the bar saves the size right away and redraws the font rows, so their previews
 * reflect the new size. The submit button asks the host activity to show its default fragment, and
 * leaving that way needs no separate save. initViews must run before the adapter and listeners are
 * attached, since it creates the header and finds the list.
 */
package ir.ellarix.ghasedak.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.ellarix.ghasedak.activity.BaseMessageListFragmentActivity;
import ir.ellarix.ghasedak.adapter.SettingsFontAdapter;
import ir.ellarix.ghasedak.ui.view.FormPatternView;
import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

public class SettingsFragment extends BaseFragment
        implements
            View.OnClickListener,
            SeekBar.OnSeekBarChangeListener {
    private Button mBtnSubmit;
    private TextView mTvSelectFont;
    private TextView mTvSelectFontSize;
    private TextView mTvSelectFontHint;
    private ListView mListFonts;
    private LinearLayout mLlHeader;
    private SeekBar mSbFontSize;
    private SettingsFontAdapter fontAdapter;
    private TextView mTvSelectFontSizeHint;
    private FormPatternView mFormPatternView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_settings, null);
        initViews();
        fontAdapter = new SettingsFontAdapter(mContext);
        // Added before setAdapter, as older ListView versions require, and marked unselectable so
        // the header is not treated as a font choice.
        mListFonts.addHeaderView(mLlHeader, null, false);
        mListFonts.setAdapter(fontAdapter);
        // The fonts appear in this fixed order, after the header row.
        populateFontAdapter();
        mBtnSubmit.setOnClickListener(this);
        // The listener is attached after initViews has set the initial progress, so loading the
        // saved size does not write it back.
        mSbFontSize.setOnSeekBarChangeListener(this);
        return view;
    }

    private void populateFontAdapter() {
        fontAdapter.add(Font.FontType.ADOBE_ARABIC);
        fontAdapter.add(Font.FontType.DROID_NASKH);
        fontAdapter.add(Font.FontType.IRANIANSANS);
        fontAdapter.add(Font.FontType.MASHINTAHRIR);
        fontAdapter.add(Font.FontType.NAZANINBOLD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_settings_btn_submit :
                ((BaseMessageListFragmentActivity) messageListFragmentActivity).showDefaultFragment();
                break;
        }
    }

    private void initViews() {
        // Inflated with no parent because it is handed to the ListView as a header rather than
        // placed in the fragment layout.
        mLlHeader = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.fragment_settings_header, null);
        mTvSelectFont = (TextView) mLlHeader
                .findViewById(R.id.fragment_settings_header_tv_select_font);
        mTvSelectFontHint = (TextView) mLlHeader
                .findViewById(R.id.fragment_settings_header_tv_select_font_hint);
        mTvSelectFontSize = (TextView) mLlHeader
                .findViewById(R.id.fragment_settings_header_tv_select_font_size);
        mTvSelectFontSizeHint = (TextView) mLlHeader
                .findViewById(R.id.fragment_settings_header_tv_select_font_size_hint);
        mSbFontSize = (SeekBar) mLlHeader
                .findViewById(R.id.fragment_settings_header_seekbar_font_size);
        mFormPatternView = new FormPatternView(getActivity(), view);
        mListFonts = (ListView) view
                .findViewById(R.id.fragment_settings_list_fonts);
        mBtnSubmit = (Button) view
                .findViewById(R.id.fragment_settings_btn_submit);

        mBtnSubmit.setTypeface(Font.getCategoryFont(mContext));
        mTvSelectFontHint.setTypeface(Font.getDefaultFont(mContext));
        mTvSelectFontSizeHint.setTypeface(Font.getDefaultFont(mContext));
        mTvSelectFont.setTypeface(Font.getCategoryFont(mContext));
        mTvSelectFontSize.setTypeface(Font.getCategoryFont(mContext));

        // Progress runs from 0 to 100, and the stored font size is used directly as the progress,
        // so a stored value outside that range is clamped by the SeekBar.
        mSbFontSize.setMax(100);
        mSbFontSize.setProgress(AppSetting.getFontSize(mContext));
    }

    // region SeekBar Listeners

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Every change is saved, whether or not fromUser is true. Refreshing the adapter redraws
        // the font rows with the new size.
        AppSetting.setFontSize(mContext, progress);
        fontAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // not used
    }
    // endregion
}
