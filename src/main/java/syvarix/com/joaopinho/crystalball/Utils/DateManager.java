/*
 * Turns millisecond timestamps into day-level dd/MM/yyyy strings in the default time zone and
 * compares those strings, so two moments on the same calendar day, say 08:00 and 23:59, compare
 * equal.
 */
package syvarix.com.joaopinho.crystalball.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateManager {
    public static CharSequence createDate(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        Date date = cal.getTime();

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        return formatter.format(date);
    }

    public static boolean isEqual(CharSequence date1, CharSequence date2) {
        return date1.equals(date2);
    }


}
