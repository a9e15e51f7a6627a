/*
 * Converts Date to epoch milliseconds and back, passing null through unchanged in both directions.
 */
package com.evberix.db;

import java.util.Date;

public class DateConverter {
  public static Long toLong(Date date){
    return date == null ? null : date.getTime();
  }
  public static Date toDate(Long value){
    return value == null ? null : new Date(value);
  }
}
