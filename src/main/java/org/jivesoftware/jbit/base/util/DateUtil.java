/*
 * Formats, parses, shifts and compares dates held as strings, mostly in the yyyy-MM-dd pattern,
 * and builds time stamps for chat messages. Instance methods that work from the current moment
 * store a fresh Calendar in the shared calendar field on each call, so no method depends on a
 * value left by an earlier call. The static methods share one static yyyy-MM-dd HH:mm:ss
 * formatter. The last method reads the local chat preferences to decide whether a time stamp is
 * shown and in which pattern.
 */
package org.jivesoftware.jbit.base.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * 日期处理类
 */

public class DateUtil
{
  private Calendar calendar = null;
  private SimpleDateFormat sf = null;
  private static SimpleDateFormat timeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public DateUtil()
  {
    this.sf = new SimpleDateFormat("yyyy-MM-dd");
  }

  public String getFormatDate()
  {
    this.calendar = Calendar.getInstance();
    String datetemp = this.sf.format(this.calendar.getTime());
    return datetemp.trim();
  }

  public String getFormatDateTime(){
	  this.calendar = Calendar.getInstance();
	  return timeDate.format(this.calendar.getTime());
  }

  public String getFileFormatDateTime(){
	  // Fourteen digits with no separators, so the result can be used in a file name.
	  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	  this.calendar = Calendar.getInstance();
	  return sdf.format(this.calendar.getTime());
  }

  public static String formatDateTime(Date d){
	  return timeDate.format(d);
  }

  /**
   * Returns null when the text does not match yyyy-MM-dd HH:mm:ss, so callers must check for null.
   */
  public static Date formatStringToDateTime(String d){
	  try {
		return timeDate.parse(d);
	} catch (ParseException e) {
		return null;
	}
  }





  public  String getParameterFormatDate(String date)
  {
        this.calendar = Calendar.getInstance();
        return this.sf.format(this.calendar.getTime());
    }

  public   String getFrontDate(String date) {
    //指定日期的前一天（2002-10-10 -> 2002-10-09）
    this.calendar = Calendar.getInstance();
    try {
     this.calendar.setTime(this.sf.parse(date));
    }
    catch (ParseException e) {
      // On a parse failure the calendar keeps the current moment, so the result is the day before
      // today.
      e.printStackTrace();
    }
    // Calendar is lenient by default, so day 0 rolls back into the previous month: the first of a
    // month gives the last day of the month before.
    this.calendar.set(Calendar.DATE,this.calendar.get(Calendar.DATE)-1);
    return this.sf.format(this.calendar.getTime());
  }


  public   String getNextDate(String date) {
    //用getTime实现指定2002-10-10的下一天（2002-10-11）
    this.calendar = Calendar.getInstance();
  try {
     this.calendar.setTime(this.sf.parse(date));
  }
  catch (ParseException e) {
    e.printStackTrace();  }
    // Leniency also carries past the end of a month or year, so the last day of a month gives the
    // first of the next.
    this.calendar.set(Calendar.DATE,this.calendar.get(Calendar.DATE)+1);
    return this.sf.format(this.calendar.getTime());
  }

    public String stringToDate(String datestr,String pattern){
    this.calendar = Calendar.getInstance();
    this.calendar.set(Calendar.DATE,this.calendar.get(Calendar.DATE)-1);
    return this.sf.format(this.calendar.getTime());
  }

  /**
   * Both ends are included: a d1 three days before d2 gives four strings. Because the loop is
   * do-while, d1 is always added, even when it is later than d2. A bad string throws
   * ParseException.
   */
  public Vector<String> getBetweenDate(String d1,String d2) throws ParseException{
      Vector<String> dates =new Vector<String>();
      SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
      GregorianCalendar gc1 = new GregorianCalendar();
      GregorianCalendar gc2 = new GregorianCalendar();
      gc1.setTime(sdf.parse(d1));
      gc2.setTime(sdf.parse(d2));
      do {
          dates.add(this.sf.format(gc1.getTime()));
          gc1.add(GregorianCalendar.DATE,1); // 增加一天日期
      }
      while (!gc1.after(gc2));
      return  dates;
  }

  public  String compareDate(String date1,String date2)
  {
    try
    {
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      Date dt1 = df.parse(date1);
      Date dt2 = df.parse(date2);
      // Equal dates return date1. Any parse failure falls through to the empty string.
      if (dt1.getTime() >= dt2.getTime())
      {
        return date1;
      }
      else
      {
        return date2;
      }
    }
    catch (Exception exception)
    {    }
    return "";
  }



  public  int compareDateInt(String date1,String date2)
  {
	int i = 0;
    try
    {
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      Date dt1 = df.parse(date1);
      Date dt2 = df.parse(date2);
      // Gives 1 when date1 is the same as or later than date2. Both "earlier" and a parse failure
      // give 0, so 0 cannot tell them apart.
      if (dt1.getTime() >= dt2.getTime())
      {
        i = 1;
      }
      else
      {
    	i = 0;
      }
    }
    catch (Exception exception)
    {
    	i = 0;
    }
    return i;
  }


public  boolean compareDatebl(String date1,String date2)
{

  try
  {
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    Date dt1 = df.parse(date1);
    Date dt2 = df.parse(date2);
    // True when date1 is on or before date2. A parse failure also gives true.
    if (dt1.getTime() > dt2.getTime())
    {
      return false;
    }
    else
    {
      return true;
    }
  }
  catch (Exception exception)
  {
	return true;
  }

}



public String getweek1(){
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    // Setting DAY_OF_WEEK keeps the calendar's current week. The week starts on Monday, so a
    // Sunday maps to the Monday before it, as in getDaysBackToMonday.
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    calendar.setTimeInMillis(System.currentTimeMillis());
  calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);//本周星期一
   return sf.format(calendar.getTime());

}


/**
 * Monday of the week two weeks before the current one. On a Wednesday the offset is -2 + 7 * -2 =
 * -16 days. DateFormat.getDateInstance uses the default locale's style, so the text need not match
 * yyyy-MM-dd.
 */
public String getweek3(){

int weeks = -2;
int mondayplus = this.getDaysBackToMonday();
GregorianCalendar currentdate = new GregorianCalendar();
currentdate.add(GregorianCalendar.DATE, mondayplus + 7*weeks);
Date monday = currentdate.getTime();
DateFormat df = DateFormat.getDateInstance();
return df.format(monday);
}
/**
 * Days to add to reach this week's Monday, using SUNDAY = 1 and MONDAY = 2. Saturday (7) gives -5.
 * Sunday is treated as the end of the week, so it gives -6 and not +1.
 */
private int getDaysBackToMonday(){
Calendar cd = Calendar.getInstance();
int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
if (dayOfWeek == Calendar.SUNDAY){
  return -6;
}else{
  return Calendar.MONDAY - dayOfWeek;
  }
}



public boolean getweekseveral(){
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    calendar.setTimeInMillis(System.currentTimeMillis());
    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    if (dayOfWeek == Calendar.MONDAY){
    	return true;
    }else{
       return false;
    }
}


/**
 * Parses and reformats with the same pattern. Returns null when the text cannot be parsed.
 */
public String getMessageFormatDateymd(String date)
{
      SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
      String datetemp = null;
      try
      {
         Date dt = sf.parse(date);
         Calendar calendar = Calendar.getInstance();
         calendar.setTime(dt);
         datetemp = sf.format(calendar.getTime());
       }
      catch (ParseException e)
      {
         e.printStackTrace();
       }
      return datetemp;
}



public String getMessageFormatDatehms(String date)
{
      SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm:ss");
      String datetemp = null;
      try
      {
         Date dt = sf.parse(date);
         datetemp=sf1.format(dt);
       }
      catch (ParseException e)
      {
         e.printStackTrace();
       }
      // After a parse failure datetemp is still null, and string concatenation renders it as
      // "null" inside the brackets.
      return "["+datetemp+"]  ";
}



/**
 * Range 1 is seven days back, 2 is three months back and 3 is one year back. Range 4 gives the
 * marker "all", and any other value gives "".
 */
public String getRangeStartDate(int range){
   SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    this.calendar= Calendar.getInstance();
    String datestr = "";
    if (range == 1) {

        this.calendar.set(Calendar.DATE, this.calendar.get(Calendar.DATE) - 7);
        datestr = sf.format(this.calendar.getTime());
        return datestr;

    }else if(range == 2) {

        // Set is lenient, so a day missing in the target month rolls forward. The 31st minus three
        // months can land on a 30-day or shorter month and spill into the next month.
        this.calendar.set(Calendar.MONTH, this.calendar.get(Calendar.MONTH)-3);
        datestr = sf.format(this.calendar.getTime());
        return datestr;

    }else if(range == 3) {

        this.calendar.set(Calendar.YEAR, this.calendar.get(Calendar.YEAR)-1);
        datestr = sf.format(this.calendar.getTime());

        return datestr;

    }else if(range == 4) {

        datestr = "all";
        return datestr;

    }else{
        return datestr;
    }
}



public String getMessageFormatDatems()
{
	this.calendar= Calendar.getInstance();
    SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
    String datetemp = "";
      try
      {
         datetemp = sf1.format(this.calendar.getTime());
       }
      catch (Exception e1)
      {
         e1.printStackTrace();
       }
      return "("+datetemp+") ";

}
    /**
     * A null date means now. The result is empty when time display in chat is turned off,
     * otherwise it is the date in the user's chosen pattern inside parentheses with a trailing
     * space.
     */
    public String getDate(Date insertDate) {

        LocalPreferences pref = SettingsManager.getLocalPreferences();

        if (insertDate == null) {
            insertDate = new Date();
        }

        if (pref.isTimeDisplayedInChat()) {
            SimpleDateFormat formatter = new SimpleDateFormat(pref.getTimeFormat());
            String date = formatter.format(insertDate);

            return "(" + date + ") ";
        }
        else {
            return "";
        }
    }


}
