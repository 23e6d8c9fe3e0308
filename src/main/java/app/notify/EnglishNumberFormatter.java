package app.notify;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

// Used to format numbers in english letter irrespective of the default locale
public class EnglishNumberFormatter {
    public static String format(double number) {
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.ENGLISH);
        // There are no fraction digits, so values round half-even: 1234567.5 gives 1,234,568.
        formatter.applyPattern("###,###,###,###");
        return formatter.format(number);
    }
}
