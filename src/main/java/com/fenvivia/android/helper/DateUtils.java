/*
 * Static helpers that format dates with SimpleDateFormat, shift a date along a Calendar field, and
 * turn a count of seconds into a day/hour/minute/second string.
 */
package com.fenvivia.android.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * 按 "yyyy-MM-dd" 格式化日期
     */
    public static String formatDate(Date date){
        // Creates a new formatter on each call, since SimpleDateFormat is not thread-safe. The
        // default locale and time zone apply.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * @param  pattern 格式：“yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDate(Date date, String pattern){
        SimpleDateFormat dformat = new SimpleDateFormat(pattern);
        return dformat.format(date);
    }


    /**
     * @param date
     *            需要操作的日期
     * @param field
     *            增加的分割类型[年月...]
     * @param value
     *            需要增加/减少的数量[>0增加，<0减少]
     */
    public static Date add(int field, Date date, int value) {
        // A zero value returns the same Date instance untouched. Otherwise lenient Calendar rolls
        // any overflow into higher fields: for example, MONTH +1 on Jan 31 sets Feb 31, which
        // normalizes to Mar 3 in a non-leap year.
        if (value != 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int fieldNewValue = c.get(field) + value;
            c.set(field, fieldNewValue);
            date = c.getTime();
        }
        return date;
    }


    /**
     * 把秒转化为 天数 小时 分钟 秒的相应位数
     */
        public static String formatSeconds(long second){
        // Uses integer division throughout. For example, 90061 gives 1 day, 25-24=1 hour,
        // 1501-1440-60=1 minute and 1 second, so "1天1小时1分钟1秒". Zero parts are skipped, and an
        // input of 0 or less returns an empty string.
        long days=second/60/60/24;
        int daysRound=(int) Math.floor(days);
        double hours=second/60/60-daysRound*24;
        int hoursRound=(int) Math.floor(hours);
        double minutes=second/60-daysRound*1440 - hoursRound*60;
        int minutesRound=(int) Math.floor(minutes);
        int seconds= (int) (second - daysRound*86400 - hoursRound*3600 - minutesRound*60);
        String returnStr="";
        if(daysRound>0){
            returnStr= returnStr+daysRound+"天";
        }
        if(hoursRound>0){
            returnStr= returnStr+hoursRound+"小时";
        }
        if(minutesRound>0){
            returnStr= returnStr+minutesRound+"分钟";
        }
        if(seconds>0){
            returnStr= returnStr+seconds+"秒";
        }
        return returnStr;

    }
}
