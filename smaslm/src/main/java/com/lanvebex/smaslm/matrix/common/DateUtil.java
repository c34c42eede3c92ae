package com.lanvebex.smaslm.matrix.common;

import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import matrix.db.Context;
import matrix.util.StringResource;

public class DateUtil {
	
	/**
	 * Accepts epoch milliseconds or any format parseDate understands; null or empty input gives
	 * null output.
	 */
	public static String formatDisplayDate(Context ctx, String date) throws ParseException{
		return formatDisplayDate(ctx, parseDate(ctx, date));
    }
    
    /**
     * Formats a Date into a Display date (String) according to the
     * eMatrix display date style of the context's locale.
     *
     * @param ctx the matrix context
     * @param date the date to format
     *
     * @return the formatted date String in the current locale's date format
     */
    public static String formatDisplayDate(Context ctx, Date date) {
        return formatDate(getDisplayDateFormat(ctx), date); 
    }   

    public static String formatDisplayDateForExecution(Context ctx, String date) throws ParseException{
        return formatDisplayDateForExecution(ctx, parseDateForExecution(ctx, date));
    }
    
    public static String formatDisplayDateForTemplate(Context ctx, String date) throws ParseException{
        return formatDisplayDateForExecution(ctx, parseDateForTemplate(ctx, date));
    }

    public static String formatDisplayDateForExecutionLog(Context ctx, String date) throws ParseException{
        return formatDisplayDateForExecutionLog(ctx, parseDateForExecution(ctx, date));
    }    

    /**
     * Uses the person's time-zone preference, so the output can differ from formatDisplayDate for
     * the same instant.
     */
    private static String formatDisplayDateForExecution(Context ctx, Date date) {
        return formatDate(getDisplayDateFormatForExecution(ctx), date); 
    } 
    
    private static String formatDisplayDateForExecutionLog(Context ctx, Date date) {
        return formatDate(getDisplayDateFormatForExecutionLog(ctx), date); 
    }    

    /**
     * Format to a String in the setupDate format
     *
     * @param ctx the Matrix Context
     * @param date the date String to be converted
     *
     * @return the formatted date String in the setup date format
     *
     * @exception ParseException if there is a problem parsing
     *                           the given String date into a Date object
     */
    public static String formatServerDate(Context ctx, String date) throws ParseException {
        Date d = parseDate(ctx, date);
        return formatServerDate(ctx, d); 
    }  

    /**
     * Formats a Date into a Server date (String) according to the
     * eMatrix system date format.
     *
     * @param ctx the matrix context
     * @param date the date to format
     *
     * @return the formatted date String in the system date format
     */
    public static String formatServerDate(Context ctx, Date date) {
        return formatDate(getSystemDateFormat(ctx), date); 
    }    
    /**
     * Formats the given Date reference into a String, according to the
     * given format.
     *
     * @param df the given locale-specific format 
     * @param  date the date to format
     *
     * @return the formatted date String
     */
    private static String formatDate(DateFormat df, Date date) {
        // no date; not an error
        if (date == null) {
            return null;
        }
        // Since java.text.DateFormat is not thread safe, synchronize on it.
        synchronized (df) {
            return df.format(date);
        } 
    }
    
    /**
     * A null or empty date parses to null, and formatTimestamp then throws NullPointerException.
     */
    public static String formatTimestamp(Context ctx, String date) throws ParseException{

    	Date d = parseDate(ctx, date);
        return formatTimestamp(d);
    }

    /**
     * Falls back to English month and day names when the context locale cannot parse the text.
     */
    public static String formatTimestampTemplate(Context ctx, String date) throws ParseException{

        Date d;
        
        try{
        	d= parseDate(ctx, date);
        }catch(ParseException e){
        	d = parseDateWithLocale(ctx, date, Locale.ENGLISH);
        }
        return formatTimestamp(d);
    }
    
    public static String formatTimestamp(Context ctx, String date, Map map) throws ParseException{

        Date d = parseDate(ctx, date, map);
        return formatTimestamp(d);
    }

    public static String formatTimestampForExecution(Context ctx, String date) throws ParseException{

        Date d;
        // "~~" stands for an empty date. The cleared Calendar gives epoch 0 in the default time
        // zone's local time, so the result is the zone offset in milliseconds, not always "0".
        if("~~".equals(date)){
            Calendar c = Calendar.getInstance();
            c.clear();
            d = c.getTime();
            return formatTimestamp(d);
        }
        d = parseDateForExecution(ctx, date);
        return formatTimestamp(d);

    }

    /**
     * Formats the given Date reference into a String, according to the
     * given format.
     *
     * @param  date the date to format
     *
     * @return the formatted date String (the number of milliseconds from 01/01/1970 from the date)
     */
    public static String formatTimestamp(Date date) {
        // Example: a date at 1970-01-01T00:00:01Z gives "1000". A null date throws
        // NullPointerException.
        return Long.toString(date.getTime());
    }
   
	/**
     * Parse a String, and translates the given date string into a Date reference.
     * The Date parameter retrived here can be localized based on the location.
     *
     * @param ctx the Matrix Context
     * @param date the date String to be converted
     *
     * @return the parsed Date, or null for an empty String
     *
     * @exception ParseException if there is a problem parsing
     *                           the given String date into a Date object
     */
    public static Date parseDate(Context ctx, String date) throws ParseException {
        // Tries these in order: a plain long of epoch milliseconds, the locale display date, the
        // display date in the user's time zone, and finally the system date format. Only the last
        // failure propagates.
        if (date == null || date.length() == 0) {
            return null;
        }
        try {
            long millis = Long.parseLong(date);
            Date result = new Date();
            result.setTime(millis);
            return result;

        } catch (NumberFormatException e) {
            try {
                return parseDate(ctx, getDisplayDateFormat(ctx), date);
            } catch (ParseException pe) {
                try {
                    return parseDate(ctx, getDisplayDateFormatForExecution(ctx), date);
                } catch (ParseException executionFormatError) {
                    return parseDate(ctx, getSystemDateFormat(ctx), date);
                }
            }
        }
    } 
    
    /**
     * Parse a String, and translates the given date string into a Date reference.
     * The Date parameter retrived here can be localized based on the location.
     *
     * @param ctx the Matrix Context
     * @param date the date String to be converted
     *
     * @return the parsed Date, or null for an empty String
     *
     * @exception ParseException if there is a problem parsing
     *                           the given String date into a Date object
     */
    public static Date parseDate(Context ctx, String date, Map map) throws ParseException {
        if (date == null || date.length() == 0) {
            return null;
        }
        try {
            long millis = Long.parseLong(date);
            Date result = new Date();
            result.setTime(millis);
            return result;

        } catch (NumberFormatException e) {
        // map must hold a Locale under "localeObj"; a missing entry gives a null locale, which the
        // format factory may reject.
        Locale locale = (Locale)map.get("localeObj");
        try {
            // Parse it according to the locale we will try
            // the date first
            return parseDateWithLocale(ctx, date, locale);
        } catch (ParseException pe) {
            // Date parsing using the locale won't work; lets parse using English Locale
            return parseDateWithLocale(ctx, date, Locale.ENGLISH);
        }
        }
    } 

    /**
     * Same format order as parseDate but with an explicit locale. The execution format still takes
     * its time zone from the context.
     */
    public static Date parseDateWithLocale(Context ctx, String date, Locale locale) throws ParseException {
        try {
            return parseDate(ctx, getDisplayDateFormat(locale), date);
        } catch (ParseException pe) {
            try {
                return parseDate(ctx, getDisplayDateFormatForExecution(ctx, locale), date);
            } catch (ParseException pePE) {
                return parseDate(ctx, getSystemDateFormat(locale), date);
            }
        }
    } 
    private static Date parseDateForExecution(Context ctx, String date) throws ParseException {
    	
        if (date == null || date.length() == 0) {
            return null;
        }

        // parseDate already returns null only for empty input, so any non-null result comes from
        // it; otherwise a fixed "yyyy/MM/dd HH:mm:ss" pattern in the context locale is the last
        // try.
        Date result = null;
        try {
            // first try it according to the context's locale
            result = parseDate(ctx, date);
        } catch (ParseException pe) {}

        if(result != null){
            return result;
        }

        if(result != null){
            return result;
        }

        SimpleDateFormat format = new SimpleDateFormat(eMatrixDateFormat.getEMatrixDateFormat(), ctx.getLocale());
        // applyPattern replaces the eMatrix pattern given to the constructor; only the locale from
        // that call is kept.
        format.applyPattern("yyyy/MM/dd HH:mm:ss");
        return parseDate(ctx, format , date);
    }     
    private static Date parseDateForTemplate(Context ctx, String date) throws ParseException {
    	
        if (date == null || date.length() == 0) {
            return null;
        }

        Date result = null;
        try {
            // first try it according to the context's locale
            result = parseDate(ctx, date);
        } catch (ParseException pe) {
        	
        }
        
        // Unlike execution parsing, templates also retry with English before falling back to the
        // fixed pattern.
        if (result == null) {
        	try {
	            // then try it with the English locale
	            result = parseDateWithLocale(ctx, date, Locale.ENGLISH);
	        } catch (ParseException pe) {}
        }

        if(result != null){
            return result;
        }

        SimpleDateFormat format = new SimpleDateFormat(eMatrixDateFormat.getEMatrixDateFormat(), ctx.getLocale());
        format.applyPattern("yyyy/MM/dd HH:mm:ss");
        return parseDate(ctx, format , date);
    }  
    
    /**
     * Parse a String, and translates the given date string into a Date reference.
     *
     * @param df the given locale-specific format
     * @param  date the date String to be parse
     *
     * @return the parsed Date
     *
     * @exception ParseException if there is a problem parsing the
     *                           given String date into a Date object
     */
    private static Date parseDate(Context ctx, DateFormat df, String date) throws ParseException {
        // Since java.text.DateFormat is not thread safe, synchronize on it.
        synchronized (df) {
	        ParsePosition pp = new ParsePosition(0);
	        // Strict parsing rejects out-of-range fields, for example month 13. The previous
	        // leniency flag is restored afterwards.
	        boolean lenient = df.isLenient();
	        df.setLenient(false);
	        Date returnDate =  df.parse(date, pp);
	        // now we reset the lenient flag to its previous value
	        df.setLenient(lenient);
	        // Parsing must consume the whole string: trailing text, or a failed parse with index
	        // 0, raises a localized ParseException. A full parse that returned null would still
	        // pass this check.
	        if (pp.getIndex() < date.length() ) {
	        	String errorMsg = StringResource.format(SimulationUtil.getI18NString(ctx, "smaSimulationCentral.Error.DateParse"),"P1", Integer.toString(pp.getErrorIndex()), "P2", date); 		
	        	throw new ParseException(errorMsg, pp.getErrorIndex());
	        }
	        return returnDate;
        }
    }  
    public static String getEMatrixDateFormatPattern(){
        return eMatrixDateFormat.getEMatrixDateFormat();
    }
    /**
     * Returns null if the display format is not a SimpleDateFormat.
     */
    public static String getEMatrixDisplayDateFormatPattern(Context ctx){
        try{
                SimpleDateFormat format = (SimpleDateFormat) getDisplayDateFormat(ctx);
                return format.toPattern();
        } catch (Exception pe) {
            return null;
        }
    }
    private static DateFormat getDisplayDateFormat(Context ctx) { 
        return DateFormat.getDateInstance(eMatrixDateFormat.getEMatrixDisplayDateFormat(), ctx.getLocale());
    }
	/**
	 * Returns a date format object
	 *      
	 * @param locale
	 *            the present locale
	 * @return a DateFormat
	 */
	private static DateFormat getDisplayDateFormat(Locale locale)
	{
	    return DateFormat.getDateInstance(eMatrixDateFormat.getEMatrixDisplayDateFormat(), locale);
	}    
    /**
     * A blank or failing time-zone lookup falls back to the default zone, and if an exception
     * occurs the format keeps its own zone.
     */
    private static DateFormat getDisplayDateFormatForExecution(Context ctx) { 
        TimeZone timeZone = null;
        try{
            String actualTimezonePref = PersonUtil.getActualTimeZonePreference(ctx);
            if(actualTimezonePref != null && !"".equalsIgnoreCase(actualTimezonePref)){
                timeZone = TimeZone.getTimeZone(actualTimezonePref);
            }else{
                timeZone = DateFormat.getInstance().getTimeZone();
            }
        }catch(Exception e){}
        DateFormat displayFormat = DateFormat.getDateInstance(eMatrixDateFormat.getEMatrixDisplayDateFormat(), ctx.getLocale());
        if(timeZone != null) displayFormat.setTimeZone(timeZone);
		return displayFormat;
    }
	/**
	 * Returns a date format object
	 *      
	 * @param locale
	 *            the present locale
	 * @return a DateFormat
	 */
	private static DateFormat getDisplayDateFormatForExecution(Context ctx, Locale locale)
	{
        TimeZone timeZone = null;
        try{
            String actualTimezonePref = PersonUtil.getActualTimeZonePreference(ctx);
            if(actualTimezonePref != null && !"".equalsIgnoreCase(actualTimezonePref)){
                timeZone = TimeZone.getTimeZone(actualTimezonePref);
            }else{
                timeZone = DateFormat.getInstance().getTimeZone();
            }
        }catch(Exception e){}
        DateFormat displayFormat = DateFormat.getDateInstance(eMatrixDateFormat.getEMatrixDisplayDateFormat(), locale);
        if(timeZone != null) displayFormat.setTimeZone(timeZone);
		return displayFormat;
	}    
    private static DateFormat getDisplayDateFormatForExecutionLog(Context ctx) { 
        TimeZone timeZone = null;
        try{
            String actualTimezonePref = PersonUtil.getActualTimeZonePreference(ctx);
            if(actualTimezonePref != null && !"".equalsIgnoreCase(actualTimezonePref)){
                timeZone = TimeZone.getTimeZone(actualTimezonePref);
            }else{
                timeZone = DateFormat.getInstance().getTimeZone();
            }
        }catch(Exception e){}
		// Medium time style plus the eMatrix display date style, so log entries include the time
		// of day.
		DateFormat displayFormat = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, eMatrixDateFormat.getEMatrixDisplayDateFormat(), ctx.getLocale() ); 
        if(timeZone != null) displayFormat.setTimeZone(timeZone);
		return displayFormat;
    }
    public static DateFormat getSystemDateFormat(Context ctx){
        return getDateFormat(ctx, eMatrixDateFormat.getEMatrixDateFormat() );
    }
	/**
	 * Returns a date format object
	 *      
	 * @param locale
	 *            the present locale
	 * @return a DateFormat
	 */
	private static DateFormat getSystemDateFormat(Locale locale)
	{
	    return getDateFormat(locale, eMatrixDateFormat.getEMatrixDateFormat() );
	}    
    /**
     * Gets the A DateFormat for the context's locale, where date format is specified.
     *
     * @param ctx the Matrix context
     * @param dateFormat the date format pattern
     *
     * @return a SimpleDateFormat for the context's locale
     */
    private static DateFormat getDateFormat(Context ctx, String dateFormat) { 
        // A new instance per call, so no format is shared between threads.
        return new SimpleDateFormat(dateFormat, ctx.getLocale());
    }    
	/**
	 * Gets the A DateFormat for the specified locale, where date format is specified.
	 *      
	 * @param locale
	 *            the present locale
	 * @param dateFormat
	 *            the date format pattern
	 * @return a SimpleDateFormat
	 */
	private static DateFormat getDateFormat(Locale locale, String dateFormat) {
	    return new SimpleDateFormat(dateFormat, locale);
	}
	 /**
     * Converts a given string in form of date to milli seconds of the date.
     *      
     *        @param  strDate    String representation of a date.
     *        @return            milliseconds of the given date, or 0 if it cannot be parsed.
     */
    public static long getMillis(String strDate) {
        // Uses the deprecated Date(String) parser; unparseable or null input returns 0, which
        // cannot be told apart from the epoch.
        long lMillis;
        try {
            lMillis     = new Date(strDate).getTime();
        }
        catch(Exception e) {
            lMillis     = 0;
        }    
        return lMillis;
    }
}
