/*
 * Does the whole conversion in the constructor and keeps only the Jalali year, month and day, so
 * getDate only formats them. The day count runs through 33-year blocks, then 4-year blocks, then
 * single years to find the year, and the days left over pick the month and day.
 */
package app.notify;

import java.util.Locale;

/**
 * Converts a Gregorian date to the Persian (Jalali, Solar Hijri) calendar. getDate gives the
 * result as "yyyy/MM/dd", for example 2024-03-20 gives "1403/01/01".
 */
public class DateConverter {
    private int year;
    private int month;
    private int day;

    /**
     * @param gy Gregorian year, e.g. 2024
     * @param gm Gregorian month, 1 to 12
     * @param gd Gregorian day of the month, 1 to 31
     */
    public DateConverter(int gy, int gm, int gd) {
        // Days before each Gregorian month in a common year.
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // From March on, the leap day of gy itself is already behind, so it is counted with gy + 1.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        // Days since the Jalali epoch offset, counting the Gregorian leap years.
        long days = 355666 + (365L * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gd + daysBeforeMonth[gm - 1];
        // 12053 days make 33 Jalali years (8 of them leap), 1461 days make 4.
        long jy = -1595 + (33 * (days / 12053));
        // Trace for 2024-03-20: days is 1094997. Ninety whole 33-year blocks give jy 1375 and
        // leave 10227, which is exactly 7 four-year blocks, so jy becomes 1403, days ends at 0 and
        // the date is month 1, day 1.
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // Values 0 to 365 stay in the block's first year, which has 366 days. Past that, one day
        // is dropped before dividing by 365, so 730 adds one year and leaves day index 364.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six Jalali months have 31 days, the next five 30 and the last 29 or 30.
        if (days < 186) {
            // Day index 185 gives month 6, day 31; index 186 goes to the else branch and gives
            // month 7, day 1.
            month = (int) (1 + days / 31);
            day = (int) (1 + days % 31);
        } else {
            month = (int) (7 + (days - 186) / 30);
            day = (int) (1 + (days - 186) % 30);
        }
        year = (int) jy;
    }

    public String getDate() {
        // Locale.ENGLISH keeps the digits ASCII even when the device language is Persian.
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", year, month, day);
    }
}
