package com.galvemex.distancesupport.manager.upload;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimestampFormatter {
  /**
   * The Z pattern yields a five-character offset such as +0130 or -0500.
   */
  private static final String ROUND_TRIP_TEMPLATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ROUND_TRIP_TEMPLATE);

  /**
   * returns actual date and time in the following format: yyyy-MM-dd'T'HH:mm:ss.SSSZ
   *
   * the timezone information is in the format (xhhmm), where h, and m are digits with x being '-'
   * or '+' indicating the time offset, which can be negative or positive.
   *
   * @return the formated date and timenow
   */
  public static synchronized String getDateTimeNowAsString() {
    return simpleDateFormat.format(Calendar.getInstance().getTime());
  }

  public static synchronized String geCurrentTimeZoneAsString() {
    String simpleDateFormatNow = simpleDateFormat.format(Calendar.getInstance().getTime());
    // Relies on the offset being the last five characters: a value ending in "ss.SSS+0130" gives
    // "+0130".
    return simpleDateFormatNow.substring(simpleDateFormatNow.length() - 5);
  }
}
