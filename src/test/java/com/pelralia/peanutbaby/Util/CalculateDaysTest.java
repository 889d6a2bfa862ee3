package com.pelralia.peanutbaby.Util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;

/** Days left to the due date, as the home tab and the encyclopedia count them. */
public class CalculateDaysTest {

    static String inDays(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime());
    }

    @Test
    public void daysLeftAreCountedAndBounded() {
        assertEquals(100, CalculateDays.caculate(inDays(100)));
        assertEquals(0, CalculateDays.caculate(inDays(-3)));
        assertEquals(279, CalculateDays.caculate(inDays(400)));
    }
}
