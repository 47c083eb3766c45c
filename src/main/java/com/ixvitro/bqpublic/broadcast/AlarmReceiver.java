/*
 * Drives a repeating heartbeat. sendAlarm schedules an AlarmManager broadcast every 295000 ms (295
 * s). Each onReceive either sends a heartbeat through SendMessageList or, after two days without a
 * sent message, disconnects and sets GlobalData.IS_ACCOUNT_ONLINE to 1. stopAlarm cancels the
 * schedule by rebuilding an equal PendingIntent.
 */
package com.ixvitro.bqpublic.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.util.Date;

import org.apache.log4j.Logger;

public class AlarmReceiver extends BroadcastReceiver {
    public static Logger logger = Logger.getLogger("");
    
    public static String HEART_BEAT_ACTION = "com.ixvitro.bqpublic.receiver.heartbeat";
    
    public static final int HEART_BEAT_TIME = 295000;

    @Override
    public void onReceive(final Context context, Intent intent) {
    	logger.info("receive heart beat receiver...");
    	AndroidUtil.printMessage("已收到心跳广播...");
    	
        // When no connection is up, the broadcast is only logged, and the alarm keeps repeating.
        if(SendMessageList.getBQInstance().isConnected()){
        	// 48小时内没发过消息就断开连接
        	long sendMessageLastTime = SystemSetting.getInstance().getSendMessageLastTime();
        	// 2*24*60*60*1000 is 172,800,000 ms (48 h), below Integer.MAX_VALUE, so the int
        	// product does not overflow. A last send 50 h ago gives 180,000,000, so the connection
        	// is dropped.
        	if(System.currentTimeMillis() - sendMessageLastTime >= 2*24*60*60*1000){
        		SendMessageList.getBQInstance().disConnect();
            	
            	GlobalData.IS_ACCOUNT_ONLINE = 1;
            }else{
            	AndroidUtil.printMessage("beat it.........."+ new Date());
            	
            	SendMessageList.getBQInstance().sendHeartBeat();
            }
        }
    }
    

    public static void sendAlarm(Context context){
    	logger.info("sendAlarm...");
    	
    	// A null context falls back to the application context; if that is null too, nothing is
    	// scheduled.
    	if(context == null){
        	context = GlobalData.applicationContext;
        	if(context == null){
        		return;
        	}
    	}
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = getAlarmPendingIntent(context);
        
        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device; the first beat
        // fires one interval after this call.
        long triggerAtTime = SystemClock.elapsedRealtime() + HEART_BEAT_TIME;
        
        AndroidUtil.printMessage("已发出广播...");

        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, HEART_BEAT_TIME, pIntent);
    }
    
    public static void stopAlarm(Context context) {
	    if(context == null){
	    	context = GlobalData.applicationContext;
	    	if(context == null){
	    		return;
	    	}
	    }
	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    PendingIntent pIntent = getAlarmPendingIntent(context);
	    am.cancel(pIntent);
    }
    
    /**
     * Every call uses the same action, request code 0 and flags 0, so stopAlarm's PendingIntent
     * matches the scheduled one and cancel() removes it.
     */
    public static PendingIntent getAlarmPendingIntent(Context context) {
        Intent intent = new Intent(HEART_BEAT_ACTION);

        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        return pIntent;
    }

}
