/*
 * Callback through which a date dialog hands back the chosen Calendar.
 */
package com.dorbetec.ende.control;

import java.util.Calendar;

public interface DateDialogFragmentListener {
    public void dateDialogFragmentDateSet(Calendar date);
}
