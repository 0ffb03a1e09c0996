/*
 * Static helpers with no shared state that format byte counts, percentages and remaining seconds
 * as short labels. They also color part of a text with a ForegroundColorSpan taken from color
 * resources, convert between category type names and Constants ids, and add or strip surrounding
 * double quotes. Every method stands alone and needs no call order.
 */
package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.letv.euitransfer.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Picks the largest 1024-based unit the size reaches and prints one decimal with a one-letter
     * suffix, for example 1536 gives "1.5K" and 1048576 gives "1.0M". Sizes below 1024 print as a
     * whole number with " B". String.format uses the default locale, so the decimal separator can
     * vary.
     */
    public static String getSpeedSize(long size){
        final long KB = 1024;
        final long MB = KB * KB;
        final long GB = MB * KB;

        String s;
        if(size >= GB){
            float s1 = (float) size / GB;
            s = String.format("%.1fG", s1);
        }
        else if(size >= MB){
            float s1 = (float) size / MB;
            s = String.format("%.1fM", s1);
        }
        else if (size >= KB){
            float s1 = (float) size / KB;
            s = String.format("%.1fK", s1);
        }
        else{
            s = String.format("%d B", size);
        }

        return s;
    }

    /**
     * Uses the same thresholds as getSpeedSize but a two-letter suffix, for example 3221225472
     * gives "3.0GB".
     */
    public static String getReadableSize(long size){
        final long KB = 1024;
        final long MB = KB * KB;
        final long GB = MB * KB;

        String s;
        if(size >= GB){
            float s1 = (float) size / GB;
            s = String.format("%.1fGB", s1);
        }
        else if(size >= MB){
            float s1 = (float) size / MB;
            s = String.format("%.1fMB", s1);
        }
        else if (size >= KB){
            float s1 = (float) size / KB;
            s = String.format("%.1fKB", s1);
        }
        else{
            s = String.format("%d B", size);
        }

        return s;
    }

    /**
     * Gives the progress percentage with two decimals, for example 1 of 3 gives "33.33". Any
     * nowSize at or above totalSize returns "100", so a zero total with zero progress never
     * reaches the division.
     */
    public static String getPercentLabel(long nowSize, long totalSize){
        String s;
        if(nowSize >= totalSize){
            s = "100";
        }
        else{
            // The product 100 * nowSize is formed as a long before the cast, so the division is
            // done in float and keeps the fraction.
            float s1 = (float) (100 * nowSize) / totalSize;
            s = String.format("%.2f", s1);
        }
        return s;
    }

    /**
     * Turns a count of seconds into "hours:minutes:seconds", for example 3725 splits into 1 hour,
     * then 2 minutes from the remaining 125, then 5 seconds. Each field goes through
     * FilesHelper.format with "00". The hour label is passed only when it has one digit, so 100 or
     * more hours keep all their digits.
     */
    public static String getLastTime(long lastTime){
        String time = "";
        int secondsPerHour = 60 * 60;
        int secondsPerMinute = 60;
        if(lastTime >= secondsPerHour){
            String label_hour = lastTime / secondsPerHour + "";
            if(label_hour.length() < 2){
                label_hour = FilesHelper.format("00", label_hour);
            }
            time += label_hour + ":";
            // Keeping only the remainder lets the minute and second steps see what is left after
            // whole hours. Without it the minute field would count the hours again.
            lastTime %= secondsPerHour; // get rest seconds
        }
        else{
            time += "00:";
        }
        if(lastTime >= secondsPerMinute){
            String label_min = lastTime / secondsPerMinute + "";
            label_min = FilesHelper.format("00", label_min);
            time += label_min + ":";
            lastTime %= secondsPerMinute;
        }else {
        time += "00:";
      }
        String label_second = lastTime + "";
        label_second = FilesHelper.format("00",label_second);
        time += label_second;
        return time;
    }

    /**
     * Colors the text from index 0 up to, but not including, the first occurrence of matchWords.
     * For "3/10" with "/" only "3" is colored. Any exception, such as a null argument or a missing
     * resource, returns the text without spans.
     */
    public static CharSequence formatMatchWords(String matchWords , String text , Context context){
        CharSequence newText;
        try
        {
            SpannableString spannable = new SpannableString(text);
            if(text.contains(matchWords)){
            int end=text.indexOf(matchWords);
            spannable.setSpan(
            new ForegroundColorSpan(
            context.getResources().getColor(R.color.le_action_bar_color)),0, end,
            0);
            }
            newText = spannable;
        }
        catch (Exception e)
        {
            newText = text;
        }

        return newText;}

    /**
     * Colors from one character after the start of the first match to the end of the text, for
     * example "3/10" with "/" gives start 2 and colors "10". With a longer matchWords the span
     * starts inside the match.
     */
    public static CharSequence formatMatchEndWords(String matchWords , String text , Context context){
        CharSequence newText;
        try
        {
            SpannableString spannable = new SpannableString(text);
            if(text.contains(matchWords)){
                int start=text.indexOf(matchWords)+1;
                spannable.setSpan(
                        new ForegroundColorSpan(
                                context.getResources().getColor(R.color.le_action_bar_color)),start, text.length(),
                        0);
            }
            newText = spannable;
        }
        catch (Exception e)
        {
            newText = text;
        }

        return newText;}

    /**
     * Finds the first case-insensitive match of matchWords and colors only that range. Dots are
     * escaped so "." matches itself, while other characters keep their regex meaning. A pattern
     * that fails to compile throws, and the catch returns the plain text.
     */
    public static CharSequence formatMatchKeyWords(String matchWords , String text , Context context){
        CharSequence newText;
        try
        {
            SpannableString spannable = new SpannableString(text);
            Pattern p=Pattern.compile(matchWords.replace(".", "\\."),Pattern.CASE_INSENSITIVE);
            Matcher m=p.matcher(text);
            if(m.find(0)){
                 spannable.setSpan(
                         new ForegroundColorSpan(
                                 context.getResources().getColor(R.color.le_action_bar_color)),m.start(), m.end(),
                         0);
             }
            newText = spannable;
        }
        catch (Exception e)
        {
            newText = text;
        }

        return newText;}

    /**
     * Does the same as the other overload but takes the color resource id from the caller.
     */
    public static CharSequence formatMatchKeyWords(String matchWords , String text , Context context,int color){
        CharSequence newText;
        try
        {
            SpannableString spannable = new SpannableString(text);
            Pattern p=Pattern.compile(matchWords.replace(".", "\\."),Pattern.CASE_INSENSITIVE);
            Matcher m=p.matcher(text);
            if(m.find(0)){
                spannable.setSpan(
                        new ForegroundColorSpan(
                                context.getResources().getColor(color)),m.start(), m.end(),
                        0);
            }
            newText = spannable;
        }
        catch (Exception e)
        {
            newText = text;
        }

        return newText;}

    /**
     * Maps a category type name to its Constants id and returns 0 for any unlisted name. A null
     * type throws NullPointerException, because switching on a null String does.
     */
    public static int getIdByType(String type){
        int id = 0;
        switch (type){
            case "contact":
                id = Constants.MY_CONTACT_ID;
                break;
            case "calls":
                id = Constants.MY_CALLS_ID;
                break;
            case "sms":
                id = Constants.MY_MSG_ID;
                break;
            case "picture":
                id = Constants.MY_IMG_ID;
                break;
            case "music":
                id = Constants.MY_AUDIO_ID;
                break;
            case "video":
                id = Constants.MY_VIDEO_ID;
                break;
            case "apk":
                id = Constants.MY_APPS_ID;
                break;
            case "file":
                id = Constants.MY_FILE_ID;
                break;
        }
        return id;
    }
    /**
     * Maps a Constants id back to its type name, and any id without a case returns an empty
     * string.
     */
    public static String getTypeById(int id){
        String type = "";
        switch (id){
            case Constants.MY_CONTACT_ID:
                type = "contact";
                break;
            case Constants.MY_CALLS_ID:
                type = "calls";
                break;
            case Constants.MY_MSG_ID:
                type = "sms";
                break;
            case Constants.MY_IMG_ID:
                type = "picture";
                break;
            case Constants.MY_AUDIO_ID:
                type = "music";
                break;
            case Constants.MY_VIDEO_ID:
                type = "video";
                break;
            case Constants.MY_APPS_ID:
                type = "apk";
                break;
        }
        return type;


    }
    // contacts, sms and call log are restored rather than copied
    public static boolean isRestoreId(int id){
        return id == Constants.MY_CONTACT_ID||
                id == Constants.MY_MSG_ID||
                id == Constants.MY_CALLS_ID;
    }


    /**
     * 字符串转换成添加引号"
     */
    public static String convertToQuotedString (String string) {
        // Null or empty input returns "". Otherwise the string is wrapped in quotes unless it
        // already starts and ends with one, so abc gives "abc". A lone quote character counts as
        // both first and last and stays unchanged.
        if (TextUtils.isEmpty (string)) {
            string = "";
        } else {
            int lastPos = string.length () - 1;

            if (lastPos >= 0 && (string.charAt (0) != '"' || string.charAt (lastPos) != '"')) {
                string = "\"" + string + "\"";
            }
        }

        return string;
    }

    /**
     * 字符串去除引号"
     */
    public  static  String quotedToConvertString(String string) {
        if (TextUtils.isEmpty (string)) {
            string = "";
        } else {
            int lastPos = string.length () - 1;

            // Requiring lastPos > 0 means at least two characters, so a lone quote is never passed
            // to substring(1, 0), which would throw. For example "ssid" with quotes gives ssid.
            if (lastPos > 0 && string.charAt (0) == '"' && string.charAt (lastPos) == '"') {
                string = string.substring (1, lastPos);
            }

        }
        return string;
    }
}
