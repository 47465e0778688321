/*
 * Stand-in for net.sourceforge.zmanim's JewishCalendar, which no registry serves: it hands on to
 * com.kosherjava.zmanim (the same calendar, numbering and rules) and adds the one-day forward()
 * that JewishDateUtils calls.
 */
package net.sourceforge.zmanim.hebrewcalendar;

import java.util.Calendar;
import java.util.Date;

public class JewishCalendar extends com.kosherjava.zmanim.hebrewcalendar.JewishCalendar {
    public JewishCalendar() {
    }

    public JewishCalendar(Calendar calendar) {
        super(calendar);
    }

    public JewishCalendar(Date date) {
        super(date);
    }

    public JewishCalendar(int jewishYear, int jewishMonth, int jewishDayOfMonth) {
        super(jewishYear, jewishMonth, jewishDayOfMonth);
    }

    public void forward() {
        forward(Calendar.DATE, 1);
    }
}
