package com.raldavik.login.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store while a captcha is on its way. On a change it reads the newest inbox
 * message of the last two minutes and hands its captcha (the first group of 4 to 6 digits, or ""
 * when there is none) to the MessageListener. Without the SMS permission nothing is read.
 */
public class SmsObserver extends ContentObserver {

    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final long RECENT_MILLIS = 2 * 60 * 1000;
    private static final Pattern CAPTCHA = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private final Context context;
    private MessageListener listener;

    public SmsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context.getApplicationContext();
    }

    public void setOnReceivedMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        String body = readNewestBody();
        if (body == null || listener == null) {
            return;
        }
        Matcher matcher = CAPTCHA.matcher(body);
        listener.onReceived(matcher.find() ? matcher.group() : "");
    }

    private String readNewestBody() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(INBOX, new String[] {"body", "date"},
                    "date > ?", new String[] {String.valueOf(System.currentTimeMillis() - RECENT_MILLIS)},
                    "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            // No READ_SMS permission: the user types the captcha.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public interface MessageListener {

        void onReceived(String message);
    }
}
