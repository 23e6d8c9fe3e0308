package app.notify;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

// Used to format numbers based on the default locale
public class LocalizedNumberFormatter {
    public static String format(double number) {
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());
        // Separators follow the default locale: with German, 1234567 gives 1.234.567.
        formatter.applyPattern("###,###,###,###");
        return formatter.format(number);
    }
}
