package ir.ellarix.persiandate;

import java.util.GregorianCalendar;

/**
 * a GregorianCalendar that also tells its date in the Persian (solar hijri) calendar
 */
public class PersianCalendar extends GregorianCalendar {

    // julian day number of 1970-01-01, the day count PersianCalendarUtils works in
    private static final long JULIAN_DAY_OF_EPOCH = 2440588L;
    private static final long MILLIS_OF_A_DAY = 24 * 60 * 60 * 1000L;

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // by Calendar.DAY_OF_WEEK - 1 (Sunday first)
    private static final String[] WEEKDAY_NAMES = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه",
            "جمعه", "شنبه"};

    /**
     * @return e.g. "شنبه ۱ فروردین ۱۳۹۳", the local date of this calendar's time
     */
    public String getPersianLongDate() {
        long localMillis = getTimeInMillis() + getTimeZone().getOffset(getTimeInMillis());
        long julianDay = (long) Math.floor(localMillis / (double) MILLIS_OF_A_DAY) + JULIAN_DAY_OF_EPOCH;
        long persianDate = PersianCalendarUtils.julianToPersian(julianDay);
        int year = (int) (persianDate >> 16);
        int month = (int) ((persianDate >> 8) & 0xff);
        int day = (int) (persianDate & 0xff);
        return WEEKDAY_NAMES[get(DAY_OF_WEEK) - 1] + " " + toPersianDigits(day) + " " + MONTH_NAMES[month] + " "
                + toPersianDigits(year);
    }

    private static String toPersianDigits(int number) {
        char[] digits = String.valueOf(number).toCharArray();
        for (int i = 0; i < digits.length; i++)
            digits[i] = (char) ('۰' + digits[i] - '0');
        return new String(digits);
    }
}
