/*
 * Maps each font choice to an asset file, a text-size dimension and a line spacing, and derives
 * the message typeface, text size and spacing from the settings stored by AppSetting. Typefaces
 * load from assets on first request and stay on the enum constant, so later calls reuse them. The
 * stored font number is used as an index into FontType.values(), so the constant order must match
 * the stored values; NONE gives a null typeface.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.graphics.Typeface;

import ir.ellarix.ghasedakfree.R;

public class Font {
    private static Typeface mTypefaceDroidNaskh;
    private static Typeface mTypefaceNaskh;
    private static Typeface mTypefaceNaskhBold;
    private static Typeface mTypefaceMetal;
    private static Typeface mTypefaceAdobeArabic;
    private static Typeface mTypefaceBKoodak;
    private static Typeface mTypefaceAfsane;
    private static Typeface mTypefaceIranianSans;
    private static Typeface mTypefaceMashinTahrir;
    private static Typeface mTypefaceNazaninBold;
    private static Typeface mTypefaceNegaarBold;


    /**
     * Each constant carries an id, an asset path, a text-size dimension resource and a line
     * spacing in dp that is later passed to SizeUtil.
     */
    public enum FontType {
        // Note that Id must match app preference id
        NONE(0, null, null, 0, 0f), METAL(1, "font/metal.ttf", mTypefaceMetal, R.dimen.message_font_text_size_metal, 10), ADOBE_ARABIC(2, "font/adobe_arabic.ttf", mTypefaceAdobeArabic, R.dimen.message_font_text_size_adobe_arabic, 4), NASKH(3, "font/naskh.ttf", mTypefaceNaskh, R.dimen.message_font_text_size_naskh, 10), NASKH_BOLD(4, "font/naskh_bold.ttf", mTypefaceNaskhBold, R.dimen.message_font_text_size_naskh_bold, 10), DROID_NASKH(5, "font/droid_naskh.ttf", mTypefaceDroidNaskh, R.dimen.message_font_text_size_droid_naskh, 3), BKOODAK(6, "font/b_koodak.ttf", mTypefaceBKoodak, R.dimen.message_font_text_size_b_koodak, 10), AFSANE(7, "font/afsaneh.ttf", mTypefaceAfsane, R.dimen.message_font_text_size_afsaneh, 10), IRANIANSANS(8, "font/iraniansans.ttf", mTypefaceIranianSans, R.dimen.message_font_text_size_iraniansans, 4), MASHINTAHRIR(9, "font/mashintahrir.ttf", mTypefaceMashinTahrir, R.dimen.message_font_text_size_mashintahrir, 4), NAZANINBOLD(10, "font/nazaninbold.ttf", mTypefaceNazaninBold, R.dimen.message_font_text_size_nazaninbold, 0.9f), NEGAARBOLD(11, "font/negaarbold.ttf", mTypefaceNegaarBold, R.dimen.message_font_text_size_negaarbold, 5);

        private int mId;
        private String mFileName;
        /**
         * Filled on the first getTypeFace call for a positive id and kept for later calls.
         */
        private Typeface mTypeFace;
        private int textSizeResId;
        private float lineSpacing;

        FontType(int id, String fileName, Typeface typeface, int textSizeResId, float lineSpacing) {
            mId = id;
            mFileName = fileName;
            mTypeFace = typeface;
            this.textSizeResId = textSizeResId;
            this.lineSpacing = lineSpacing;
        }

        public int getTextSizeResId() {
            return textSizeResId;
        }

        public float getLineSpacing() {
            return lineSpacing;
        }

        Typeface getTypeFace(Context context) {
            Typeface typeface;
            // Only NONE has id 0; it returns null without touching the assets.
            if (mId > 0) {
                if (mTypeFace == null) {
                    mTypeFace = Typeface.createFromAsset(context.getAssets(), mFileName);
                }
                typeface = mTypeFace;
            } else {
                typeface = null;
            }
            return typeface;
        }
    }

    public static Typeface getCategoryFont(Context context) {
        return FontType.METAL.getTypeFace(context);
    }

    public static Typeface getDefaultFont(Context context) {
        return FontType.NASKH_BOLD.getTypeFace(context);
    }

    public static Typeface getMessageFont(Context context) {
        int currentFontId = AppSetting.getFont(context);
        // A stored number outside 0 to 11 makes this index throw ArrayIndexOutOfBoundsException.
        FontType currentFont = FontType.values()[currentFontId];
        return currentFont.getTypeFace(context);
    }

    public static Typeface getFont(Context context, FontType fontType) {
        return fontType.getTypeFace(context);
    }

    public static float getMessageLineSpacing(Context context, FontType fontType) {
        // The dp value goes to SizeUtil.getRootPxFromDp unchanged, for example 0.9 for
        // NAZANINBOLD.
        return new SizeUtil(context).getRootPxFromDp(fontType.getLineSpacing());
    }

    public static float getMessageLineSpacing(Context context) {
        FontType fontType = getMessageFontType(context);
        return getMessageLineSpacing(context, fontType);
    }

    public static float getMessageTextSize(Context context) {
        FontType fontType = getMessageFontType(context);
        return getMessageTextSize(context, fontType);
    }

    public static float getMessageTextSize(Context context, FontType fontType) {
        // getDimensionPixelSize rounds the font's dimension to whole pixels before the setting
        // offset is added.
        float textSize = context.getResources().getDimensionPixelSize(fontType.getTextSizeResId());
        // Integer division maps the stored size to a dp offset: the default 50 gives 50/13 = 3,
        // minus 8 = -5; 104 gives 0 and 130 gives +2.
        int appFontSetting = (AppSetting.getFontSize(context) / 13) - 8;
        textSize += new SizeUtil(context).getPxFromDp(appFontSetting);
        return textSize;
    }

    /**
     * Same lookup as getMessageFont, returning the constant instead of its typeface.
     */
    private static FontType getMessageFontType(Context context) {
        int currentFontId = AppSetting.getFont(context);
        FontType currentFont = FontType.values()[currentFontId];
        return currentFont;
    }
}
