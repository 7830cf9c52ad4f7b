/*
 * Decides whether to show a rate-the-app dialog and records the user's answer in shared
 * preferences. show calls shouldShow, which counts the launch and then applies, in order, the
 * declined flag, the first-launch or day-interval rule, the minimum-launch rule, the reminder
 * delay and the cap on later clicks. A shown dialog can be closed only with a button, and each
 * button updates the preferences and calls the callback. The callback is also called at once when
 * the dialog is skipped, so setCallback must be called before show.
 */
package com.veltetor.parent.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bradazo.parent.R;

import java.util.Calendar;

public class AppRater {
	
	/** 콜백 리스너 */
    private RateCompleteListener callback;
    
	private SharedPreferences prefs;
	
	/** 계산 방식 */
	private boolean useDayInterval = false;
	/**
	 * Defaults are 7 days since first launch, 10 launches, 3 days between showings and 1000 later
	 * clicks.
	 */
	private long intervalDays = 7L;
	private int minLaunches = 10;
	private long reminderDays = 3L;
	private int maxShows = 1000;
	
	/**
	 * 생성자
	 * @param context
	 */
	public AppRater(Context context){
		prefs = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 평가하기 팝업을 표시 여부를 검사하다
	 * @return
	 */
    private boolean shouldShow(){
        // The counter is incremented and saved on every call, before any rule can reject, and show
        // resets it to 0 after displaying the dialog.
        long launch_count = prefs.getLong(AppConstants.KEY_LAUNCH_COUNT, 0) + 1;

        // Increment launch counter
        prefs.edit().putLong(AppConstants.KEY_LAUNCH_COUNT, launch_count).commit();

        // Don't show the rate dialog if the user has chosen to not be bothered again
        if(prefs.getBoolean(AppConstants.KEY_NO_THANKS, false)) {
        	return false;
        }

        long first_launched = prefs.getLong(AppConstants.KEY_FIRST_LAUNCH_TIME, 0);
        // In launch-count mode any stored first-launch time blocks the dialog entirely; this class
        // only reads that key and never writes it.
        if(useDayInterval==false) {
	        if(first_launched!=0) {
	        	return false;
	        }
        }
        else{
        	// Wait at least x days before opening
        	if(Calendar.getInstance().getTimeInMillis() - first_launched <= (intervalDays*24*60*60*1000)) {
        		return false;
        	}	        	
        }

        // Below the minimum count the dialog can pass only once, because the show-on-launch flag
        // starts true and is set false on the first such call. With minLaunches 10, a call at
        // count 3 continues, while a later call at count 4 returns false until the count reaches
        // 10.
        if(launch_count < minLaunches) {
	        // Check if show the popup while user launches the app
	        boolean show_on_launch = prefs.getBoolean(AppConstants.KEY_SHOW_ON_LAUNCH, true);
            prefs.edit().putBoolean(AppConstants.KEY_SHOW_ON_LAUNCH, false).commit();
	        if(show_on_launch==false) {
	        	return false;	        	
	        }
        }

		long last_shown = prefs.getLong(AppConstants.KEY_LAST_SHOWN_TIME, 0);
		if(last_shown != 0) {
			// With the default 3 days, a dialog shown less than 259,200,000 ms ago is not shown
			// again.
			if(Calendar.getInstance().getTimeInMillis() - last_shown <= (reminderDays*24*60*60*1000)) {
				return false;
			}
		}
		
		long shown = prefs.getLong(AppConstants.KEY_LATER_COUNT, 0);
		// The later-click count, raised by onLater, caps how often the dialog can return.
		if(shown < maxShows) {
			return true;
		}
		
        return false;
    }
    
    /**
     * 평가하기 금지 버튼을 클릭 하였을때
     */
    private void onNoThanks() {
        prefs.edit().putBoolean(AppConstants.KEY_NO_THANKS, true).commit();
        
        notifyCallback();
    }

    /**
     * 평가하기 허용 버튼을 클릭 하였을때
     * @param context
     */
    private void onRate(Context context) {	        
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try{
            context.startActivity(intent);
        }catch(ActivityNotFoundException anfe){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        
        // Rating also sets the declined flag, so the dialog is never offered again after the store
        // page is opened.
        prefs.edit().putBoolean(AppConstants.KEY_NO_THANKS, true).commit();
        
        notifyCallback();
    }
    
    /**
     * 나중에 하기 버튼을 클릭 하였을때
     */
    private void onLater() {
    	long shown = prefs.getLong(AppConstants.KEY_LATER_COUNT, 0);
        prefs.edit().putLong(AppConstants.KEY_LATER_COUNT, shown+1).commit();
        
        notifyCallback();
    }
    
    /**
     * 콜백 리스너 호출
     */
    private void notifyCallback() {
    	callback.onComplete();
    }
	
    /**
     * 콜백 리스너 지정
     * @param callback
     */
	public void setCallback(RateCompleteListener callback) {
		this.callback = callback;
	}
	
	public void setMaxShows(int max) {
		maxShows = max;
	}
	
	/**
	 * 최소 실행 횟수 지정
	 * @param minCount
	 */
	public void setMinLaunches(int minCount) {
		minLaunches = minCount;
	}
	
	/**
	 * 재실행 주기 지정
	 * @param days
	 */
	public void setIntervalDays(long days) {
		intervalDays = days;
	}
	
	/**
	 * 재 알림 빈도수 지정
	 * @param days
	 */
	public void setReminderDays(long days) {
		reminderDays = days;
	}
	
	/**
	 * 재실행 방식 선택
	 * false : 실행 횟수 방식
	 * true : 일자 방식
	 * @param useDayInterval
	 */
	public void setUseDayInterval(boolean useDayInterval) {
		this.useDayInterval = useDayInterval;
	}
    
	/**
	 * 평가하기 화면 표시
	 * @param context
	 */
	public void show(final Context context){
		if(!shouldShow()) {
			notifyCallback();
			return;
		}
		
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(context.getString(R.string.APP_RATE_DIALOG_TITLE))
               .setMessage(context.getString(R.string.APP_RATE_DIALOG_CONTENT))
                .setNegativeButton(context.getString(R.string.APP_RATE_DIALOG_NO_BUTTON), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNoThanks();
                    }
                })
                .setNeutralButton(context.getString(R.string.APP_RATE_DIALOG_LATER_BUTTON), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLater();
                    }
                })
                .setPositiveButton(context.getString(R.string.APP_RATE_DIALOG_YES_BUTTON), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRate(context);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // Resetting the launch counter and saving the show time restarts both the minimum-launch
        // and reminder waits for the next call.
        prefs.edit().putLong(AppConstants.KEY_LAUNCH_COUNT, 0).commit();
		prefs.edit().putLong(AppConstants.KEY_LAST_SHOWN_TIME, Calendar.getInstance().getTimeInMillis()).commit();
	}
}
