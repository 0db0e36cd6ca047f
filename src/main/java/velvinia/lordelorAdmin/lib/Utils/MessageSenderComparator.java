/*
 * Orders messages by sender name, ignoring case, with compareToIgnoreCase results reduced to -1, 0
 * or 1. With isCompareNewMessageSender set, new messages come before old ones and only new
 * messages are ordered by sender. Two old messages compare equal, so a stable sort such as
 * List.sort keeps their existing order.
 */
package velvinia.lordelorAdmin.lib.Utils;

import android.content.Context;

import velvinia.lordelorAdmin.lib.Beans.Message;

import java.util.Comparator;

public class MessageSenderComparator implements Comparator<Message> {
    boolean isCompareNewMessageSender = false;
    Context context = null;

    public MessageSenderComparator(boolean isCompareNewMessageSender, Context context) {
        this.isCompareNewMessageSender = isCompareNewMessageSender;
        this.context = context;
    }

    @Override
    public int compare(Message m1, Message m2) {
        int flag;
        if (isCompareNewMessageSender) {
            flag = 0;
            if(m1.isNew() && !m2.isNew()) flag = -1;
            if(!m1.isNew() && m2.isNew()) flag = 1;
            if(m1.isNew() && m2.isNew()) {
                flag = m1.getSenderUserName().compareToIgnoreCase(m2.getSenderUserName())>0 ? 1 :
                        (m1.getSenderUserName().compareToIgnoreCase(m2.getSenderUserName()) < 0 ? -1 : 0);
            }
            return flag;
        }
        else {
            flag = m1.getSenderUserName().compareToIgnoreCase(m2.getSenderUserName())>0 ? 1 :
                    (m1.getSenderUserName().compareToIgnoreCase(m2.getSenderUserName()) < 0 ? -1 : 0);
            return flag;
        }
    }
}
