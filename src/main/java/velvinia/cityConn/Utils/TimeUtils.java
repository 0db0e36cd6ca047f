/*
 * Builds and parses compact digit timestamps laid out as YYYYMMDD, optionally followed by HHMM and
 * then SS, and turns them into readable words. Parsing methods fill a Calendar from fixed
 * substring positions, and any field the string doesn't supply keeps the current clock value.
 * Formatting methods read a Calendar back into zero-padded digits. convertToTimezone chains
 * parsing and formatting. getTimestampWord and getDateWord_eventListing build on getDateWord and
 * getTimeWord by cutting their output at known separators.
 */
package velvinia.cityConn.Utils;

import android.content.Context;

import velvinia.cityConn.Services.ErrorService;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {

	/**
	 * Passed as the type argument of getTimestampWord; any other value matches no case and yields
	 * an empty string.
	 */
	public static final int						TYPE_DATEONLY		= 1;
	public static final int						TYPE_TIMEONLY		= 2;
	public static final int						TYPE_DATETIMEBOTH	= 3;

	/**
	 * When local is set, the calendar uses the device default time zone; otherwise it is fixed to
	 * UTC, so the same instant reads out with different field values.
	 */
	public static Calendar getCalendar(boolean local){
		if(local)return Calendar.getInstance();
		else{
			return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		}
	}

	public static String getTimestamp(Calendar c, boolean local){
		// Joins YYYYMMDD and HHMMSS into 14 digits. The local flag matters only when c is null,
		// and then each half reads its own fresh calendar.
		String timestamp=TimeUtils.getDate_str(c, local)+getTime_str(true, c,local);
		return timestamp;
	}

	// Shifts a YYYYMMDDHHMM[SS] timestamp by utcOffset seconds, subtracting it when isLocalToUtc is set
	public static String convertToTimezone(String timestamp, int utcOffset, boolean isLocalToUtc){
		String localTs="";
		// The shift is plain field arithmetic in this calendar's zone, so the result moves by
		// exactly utcOffset seconds; e.g. 3600 with isLocalToUtc set turns hour 12 into hour 11,
		// rolling into the previous day when needed. A null input, or one shorter than 12
		// characters, returns an empty string.
		Calendar c=getCalendar(true);
		if(timestamp!=null && timestamp.length()>=12){
			c.set(Calendar.YEAR, Integer.parseInt(timestamp.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(timestamp.substring(4, 6))-1);
			c.set(Calendar.DATE, Integer.parseInt(timestamp.substring(6, 8)));
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timestamp.substring(8, 10)));
			c.set(Calendar.MINUTE, Integer.parseInt(timestamp.substring(10, 12)));
			if(timestamp.length()>12){
				c.set(Calendar.SECOND, Integer.parseInt(timestamp.substring(12, 14)));
			}
			c.add(Calendar.SECOND, utcOffset*(isLocalToUtc?-1:1));
			// The false flag has no effect because c is non-null. getTimestamp always yields 14
			// digits, so a 12-digit input is trimmed back to 12 to match its length.
			localTs=TimeUtils.getTimestamp(c, false);
			if(timestamp.length()<=12){
				localTs=localTs.substring(0,12);
			}
		}

		return localTs;
	}

	// e.g. - 14th September or 9:30PM, 14th September
	public static String getTimestampWord(String timestamp, int type, Context context){
		String time_date="";
		// A value of "0" is treated like an empty one and returns an empty string.
		if(timestamp!=null && timestamp.length()>0&&timestamp.compareTo("0")!=0){
			try{
				switch(type){
				case TYPE_DATETIMEBOTH:
					// getDateWord gives e.g. "14th September, YYYY", and cutting at ", " drops the
					// year. Digits 8 to 12, when present, are prefixed as a time, giving e.g.
					// "9:30PM, 14th September".
					time_date=TimeUtils.getDateWord(timestamp.substring(0,8), true);
					time_date=time_date.substring(0,time_date.indexOf(", "));
					if(timestamp.length()>8)time_date=TimeUtils.getTimeWord(timestamp.substring(8,12))+", "+time_date;
					break;

				case TYPE_DATEONLY:
					time_date=TimeUtils.getDateWord(timestamp.substring(0,8),true);
					time_date=time_date.substring(0,time_date.indexOf(", "));
					break;

				case TYPE_TIMEONLY:
					// The time may arrive with leading zeros lost, e.g. "930", so it is padded to
					// "0930" before the first four digits are read.
					while(timestamp.length()<4){
						timestamp="0"+timestamp;
					}
					time_date=TimeUtils.getTimeWord(timestamp.substring(0,4));
					break;
				}
			}
			catch(NumberFormatException ne){
				ErrorService.reportError("NumberFormatException", ne.getStackTrace(), "TimeUtils :: getTimestampWord()", context);
			}
		}
		return time_date;
	}

	public static String getTime_str(boolean seconds, Calendar c, boolean local){
		if(c==null)c=getCalendar(local);
		// Each field is left-padded to two digits, so 9:05:03 gives "090503", or "0905" when
		// seconds is false. A null calendar means the current time in the zone chosen by local.
		String timeStr=(c.get(Calendar.HOUR_OF_DAY)<10?"0":"")+Integer.toString(c.get(Calendar.HOUR_OF_DAY));
		timeStr+=(c.get(Calendar.MINUTE)<10?"0":"")+Integer.toString(c.get(Calendar.MINUTE));
		if(seconds){
			timeStr+=(c.get(Calendar.SECOND)<10?"0":"")+Integer.toString(c.get(Calendar.SECOND));
		}
		return timeStr;
	}

	public static String getDate_str(Calendar c, boolean local){
		if(c==null)c=getCalendar(local);
		String dateStr=Integer.toString(c.get(Calendar.YEAR));
		// Calendar months count from 0, so one is added before padding; e.g. month field 8 becomes
		// "09".
		dateStr+=((c.get(Calendar.MONTH)+1<10)?"0":"")+Integer.toString(c.get(Calendar.MONTH)+1);
		dateStr+=(c.get(Calendar.DATE)<10?"0":"")+Integer.toString(c.get(Calendar.DATE));
		return dateStr;
	}

	/**
	 * Fills as many parts as the string carries (date, then HHMM, then SS), and the rest keep the
	 * current clock values. Then n units of the Calendar field constant reportType are added, e.g.
	 * Calendar.DATE with -1 moves back one day. A null or empty timestamp just shifts the current
	 * time.
	 */
	public static Calendar getCalendar(String timestamp, int reportType, int n, boolean local){
		Calendar c=getCalendar(local);
		if(timestamp!=null && timestamp.length()>0){
			c.set(Calendar.YEAR, Integer.parseInt(timestamp.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(timestamp.substring(4, 6))-1);
			c.set(Calendar.DATE, Integer.parseInt(timestamp.substring(6, 8)));
			if(timestamp.length()>8){
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timestamp.substring(8,10)));
				c.set(Calendar.MINUTE, Integer.parseInt(timestamp.substring(10, 12)));
				if(timestamp.length()>12){
					c.set(Calendar.SECOND, Integer.parseInt(timestamp.substring(12, 14)));
				}
			}
		}
		c.add(reportType, n);
		return c;
	}

	public static String getTimeWord(String time_str){
		String word="";
		int padded=0;
		// Left-pads to four characters so the last two are always minutes, e.g. "15" becomes
		// "0015".
		while(time_str.length()<4 && padded<4-time_str.length()){
			time_str="0"+time_str;
			padded++;
		}
		int hr=Integer.parseInt(time_str.substring(0,time_str.length()-2));
		// Converts 24-hour to 12-hour: 2130 gives "9:30PM", 1200 gives "12:00PM", and 0015 gives
		// "12:15AM".
		word+=hr%12==0?12:hr%12;
		word+=":"+time_str.substring(time_str.length()-2,time_str.length());
		word+=hr<12?"AM":"PM";
		return word;
	}

	// Returns the day number and the three-letter month on separate lines
	public static String getDateWord_eventListing(String date){
		String date_word=getDateWord(date, false);
		String tempDateWord=date_word.split(" ")[0];
		if(tempDateWord.length()<2){
			date_word="0"+date_word;
		}
		// E.g. "9 September, YYYY" is padded to "09 September, YYYY". Dropping the last
		// space-separated part leaves "09 September,", and keeping four characters past the
		// remaining last space gives "09 Sep", returned as "09\nSep".
		date_word=date_word.substring(0,date_word.lastIndexOf(" "));
		date_word=date_word.substring(0,date_word.lastIndexOf(" ")+ 4);
		date_word=date_word.split(" ")[0]+"\n"+date_word.split(" ")[1];
		return date_word;
	}


	/**
	 * Reads the day from digits 6 to 8 and the month from digits 4 to 6 of a YYYYMMDD string. When
	 * suff is set, an English ordinal is added, and 11, 12 and 13 fall to the default "th". The ",
	 * " before the year is the separator callers cut at.
	 */
	public static String getDateWord(String date, boolean suff){
		String word="";
		int date_int=Integer.parseInt(date.substring(6,8));
		word+=date_int;
		if(suff)
			switch(date_int){
			case 1:case 21:case 31:
				word+="st";
				break;
			case 2:case 22:
				word+="nd";
				break;
			case 3:case 23:
				word+="rd";
				break;
			default:
				word+="th";
			}

		int month_int=Integer.parseInt(date.substring(4,6));
		// A month outside 1 to 12 adds no name, so the day is followed directly by ", " and the
		// year.
		switch(month_int){
		case 1:
			word+=" January";
			break;
		case 2:
			word+=" February";
			break;
		case 3:
			word+=" March";
			break;
		case 4:
			word+=" April";
			break;
		case 5:
			word+=" May";
			break;
		case 6:
			word+=" June";
			break;
		case 7:
			word+=" July";
			break;
		case 8:
			word+=" August";
			break;
		case 9:
			word+=" September";
			break;
		case 10:
			word+=" October";
			break;
		case 11:
			word+=" November";
			break;
		case 12:
			word+=" December";
			break;
		}

		word+=", "+date.substring(0,4);
		return word;
	}

	/**
	 * dateInt must print as eight YYYYMMDD digits. When timeInt is zero or negative, hour and
	 * minute keep the current clock values; seconds always do.
	 */
	public static Calendar getCalendar(int dateInt, int timeInt, boolean local){
		String date=Integer.toString(dateInt);
		String time=Integer.toString(timeInt);
		Calendar c=getCalendar(local);
		c.set(Calendar.YEAR, Integer.parseInt(date.substring(0,4)));
		c.set(Calendar.MONTH, Integer.parseInt(date.substring(4,6))-1);
		c.set(Calendar.DATE, Integer.parseInt(date.substring(6,8)));

		if(timeInt>0){
			// Pads the time to four digits, e.g. 930 becomes "0930" and 5 becomes "0005".
			while(time.length()<4){
				time="0"+time;
			}
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0,2)));
			c.set(Calendar.MINUTE, Integer.parseInt(time.substring(2,4)));
		}
		return c;
	}

	public static long getMillisFromTimestamp(String datetime){
		// datetime format=YYYYMMDDHHMMSS
		Calendar c=Calendar.getInstance();
		// Uses the device default zone. Input shorter than 8 characters returns the current time
		// in millis, and each missing part (time, seconds) keeps the current clock value.
		if(datetime!=null && datetime.length()>=8){
			c.set(Calendar.YEAR, Integer.parseInt(datetime.substring(0, 4)));
			c.set(Calendar.MONTH,Integer.parseInt(datetime.substring(4, 6))-1);
			c.set(Calendar.DATE, Integer.parseInt(datetime.substring(6, 8)));
			if(datetime.length()>=12){
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(datetime.substring(8, 10)));
				c.set(Calendar.MINUTE, Integer.parseInt(datetime.substring(10, 12)));
				if(datetime.length()>=14){
					c.set(Calendar.SECOND, Integer.parseInt(datetime.substring(12, 14)));
				}
			}
		}
		return c.getTimeInMillis();
	}


	// Takes a duration in seconds, returns it in DDd:HHh:MMm:SSs format
	public static String getCountdownTime(long totalSeconds){
		String countdown="";
		if(totalSeconds>0){
			long seconds=totalSeconds;
			// Whole minutes and hours are derived first, then each unit subtracts the larger ones:
			// 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, or "01d:01h:01m:01s". Zero
			// or negative input returns an empty string.
			long minutes=seconds/(60);
			long hours=minutes/(60);

			int days=(int) (hours/(24));
			int h=(int) (hours-days*24);
			int m=(int) (minutes-days*24*60-(h*60));
			int s=(int) (seconds-days*24*60*60-(h*60*60)-(m*60));

			// Pads only to two digits, so a count of 100 days or more prints in full.
			countdown+=days<10?"0"+days:days;
			countdown+="d";
			countdown+=":";
			countdown+=h<10?"0"+h:h;
			countdown+="h";
			countdown+=":";
			countdown+=m<10?"0"+m:m;
			countdown+="m";
			countdown+=":";
			countdown+=s<10?"0"+s:s;
			countdown+="s";
		}
		return countdown;
	}

}
