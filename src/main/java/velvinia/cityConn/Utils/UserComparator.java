package velvinia.cityConn.Utils;

import velvinia.cityConn.Beans.User;

import java.util.Comparator;

/**
 * Both user names must be non-null; users whose names differ only in case compare as equal.
 */
public class UserComparator implements Comparator<User>{
	// Users with new messages first, then by user name ignoring case
	@Override
	public int compare(User a, User b){
		int result=0;
		if(a.isNewMessage() && !b.isNewMessage())result=-1;
		if(result==0 && !a.isNewMessage() && b.isNewMessage())result=1;
		if(result==0 && a.getUserName().compareToIgnoreCase(b.getUserName())>0)result=1;
		if(result==0 && a.getUserName().compareToIgnoreCase(b.getUserName())<0)result=-1;
		return result;
	}
}
