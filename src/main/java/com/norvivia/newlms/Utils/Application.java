package com.norvivia.newlms.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by every screen. Global extends this class, so each helper is reachable
 * as both Application.x and Global.x.
 */
public class Application extends android.app.Application {

    /** The offline-study product runs in trial mode only when this is true. Nothing sets it. */
    public static boolean isProductTrialMode = false;

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** Server dates ("2026-03-04 10:15:00" or "2026-03-04") as "4 Mar 2026, 10:15 AM"; others unchanged. */
    public static String formatDate(String date) {
        if (date == null) return "";
        try {
            if (date.trim().length() <= 10) {
                Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim());
                return new SimpleDateFormat("d MMM yyyy", Locale.US).format(d);
            }
            Date d = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date.trim());
            return new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.US).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String[] split(String text, String separator) {
        if (text == null) return new String[]{""};
        return text.split(Pattern.quote(separator));
    }

    public static int getIntegerValue(String value) {
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean toBoolean(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes"));
    }

    public static String formatCurrency(String amount) {
        try {
            return "₦" + new DecimalFormat("#,##0.00").format(Double.parseDouble(amount.trim()));
        } catch (Exception e) {
            return "₦" + amount;
        }
    }
}
