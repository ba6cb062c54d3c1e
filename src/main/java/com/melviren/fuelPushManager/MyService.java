/*
 * Runs a background countdown that posts game notifications for six timers kept in the
 * "TimeToNotify" preferences. A handler re-posts one runnable every second. On its first pass
 * after creation, each tick loads the timers from preferences; every tick then decrements them,
 * writes them back, and calls showPush for any timer that has just crossed zero. The static flags
 * isServiceActive and StopService are shared state: the first decides whether a tick reloads from
 * preferences, and the second makes the next tick clear all timers and stop. Ticking ends once
 * every timer is past its notify window.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {

	/**
	 * Created with the no-argument constructor, so ticks run on the looper of the thread that
	 * constructs the service; onCreate, onDestroy and stopTimer all post and remove mUpdateTime
	 * through this one instance.
	 */
	private final Handler mHandler = new Handler();
	Runnable mUpdateTime;
	/**
	 * Held in milliseconds and lowered by 1000 per tick, while the five timers below are lowered
	 * by 1 per tick.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	int healthTimeLeft ;
	int dailyTimeLeft ;
	int weaklyTimeLeft ;
	int monthlyTimeLeft ;
	public static String ReminderText,EnergyText;
	/**
	 * Reset to false in onCreate so the first tick after each creation reloads the timers from
	 * preferences.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;
	public final String PackageName = "com.acg.rushhour.trainsniper";
	///constructor
	public MyService() {
		mUpdateTime = new Runnable() {
			@Override
			public void run() {

				try {

					updateTime();

				} catch (Exception e) {

					// Any exception thrown while ticking stops the service instead of reaching the
					// looper, and no further tick is posted.
					stopSelf();

				}

			}
		};
	}

	@Override
	public void onCreate() {

	
		super.onCreate();

		isServiceActive = false;
		StopService=false;
		// Clears pending ticks before posting; onDestroy clears them when the service stops.
		stopTimer();
		Log.e("", " Service Start");
		// The first tick runs one second after creation.
		mHandler.postDelayed(mUpdateTime, 1000);

	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky start lets the system recreate the service after killing it; onCreate then
		// causes the saved timers to be reloaded, so countdowns resume from the last committed
		// values.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	// Ticks once per second, counting down each stored timer and posting a notification when one expires
	void updateTime() {

		Log.e("", " timer started ");


		// Setting every stored timer to -1, past its notify window, keeps the next start from
		// resuming the cancelled countdowns or posting them all at once.
		if(StopService)
		{
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", -1);
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", -1);
			prefEditor.commit();
			prefEditor.putInt("healthTimer", -1);
			prefEditor.commit();
			prefEditor.putInt("dailyLeaderBoardTimer",-1);
			prefEditor.commit();
			prefEditor.putInt("weaklyLeaderBoardTimer",-1);
			prefEditor.commit();
			prefEditor.putInt("MonthlyLeaderBoardTimer",-1);
			prefEditor.commit();
			isServiceActive = false;
			stopSelf();
		}
		else
		{
			// The timers are loaded once per service creation; later ticks use the in-memory
			// values and only write them back.
			if (!isServiceActive) {
				isServiceActive = true;
				SharedPreferences settings = getSharedPreferences(
						"TimeToNotify", MODE_PRIVATE);
				final int energyPushTime = settings.getInt("TimeInMilis", -1);
				Log.e("", " energyPushTime = " + energyPushTime);
				final int timeReminder = settings.getInt("ReminderCallDuration",
						-1);
				Log.e("", " timeReminder = " + timeReminder);

				energyPushTimeLeft = energyPushTime;
				reminderTimeLeft = timeReminder;
				// health shared prff
				healthTimeLeft=settings.getInt("healthTimer",-1);
				dailyTimeLeft=settings.getInt("dailyLeaderBoardTimer",-1);
				weaklyTimeLeft=settings.getInt("weaklyLeaderBoardTimer",-1);
				monthlyTimeLeft=settings.getInt("MonthlyLeaderBoardTimer",-1);
			}

			// Energy is in milliseconds, so a stored 3000 reads 2000, 1000, 0, then -1000 on the
			// fourth tick, which falls in the window below and notifies once.
			energyPushTimeLeft -= 1000;
			Log.e("", "" + energyPushTimeLeft);
			// save
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			prefEditor.commit();

			// Each new value is committed so that a recreated service resumes from it.
			reminderTimeLeft--;
			Log.e("", "" + reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();

			healthTimeLeft--;
			Log.e("Health Time Left", "" + healthTimeLeft);
			prefEditor.putInt("healthTimer",healthTimeLeft);
			prefEditor.commit();
			
			dailyTimeLeft--;
			Log.e("Daily Time Left", "" + dailyTimeLeft);
			prefEditor.putInt("dailyLeaderBoardTimer",dailyTimeLeft );
			prefEditor.commit();
			
			weaklyTimeLeft--;
			Log.e("Weekly Time Left", "" +weaklyTimeLeft);
			prefEditor.putInt("weaklyLeaderBoardTimer",weaklyTimeLeft );
			prefEditor.commit();
			
			monthlyTimeLeft--;
			Log.e("Monthly Time Left", "" +monthlyTimeLeft);
			prefEditor.putInt("MonthlyLeaderBoardTimer",monthlyTimeLeft );
			prefEditor.commit();
			
			// The window [-1000, -1] matches exactly one tick after crossing zero; a stored -1
			// drops straight to -1001 and never fires.
			if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000) {
				showPush("Energy is Full",
						 "Your Energy is now Full!!\nCome back and take on the advancing enemies.",
						1);
			}

			// The window here is the single value -1: a stored 2 gives 1, 0, -1 and notifies on
			// the third tick, while a stored -1 becomes -2 and stays silent.
			if (reminderTimeLeft < 0 && reminderTimeLeft >= -1) {
				showPush("Come Back!",
						"Enemy is making advancement, take them on",
						2);
			}

			
			
			if(healthTimeLeft < 0 && healthTimeLeft >= -1) {
				showPush("Your purchase is complete",
						"Your purchase is complete",
						3);
			}
			

			if(dailyTimeLeft < 0 && dailyTimeLeft >= -1) {
				showPush("Your upgrade is complete",
						"Your upgrade is complete",
						4);
			}
			
			if(weaklyTimeLeft < 0 && weaklyTimeLeft >= -1) {
				showPush("Weekly competition has ended",
						"Click to Claim Your Rewards",
						5);
			}
			if(monthlyTimeLeft < 0 && monthlyTimeLeft >= -1) {
				showPush("Monthly competition has ended",
						"Click to Claim Your Rewards",
						6);
			}
			
			// Stops only when all six timers are below their windows, so no pending notification
			// is skipped; otherwise the next tick is scheduled.
			if (monthlyTimeLeft < -1 && weaklyTimeLeft < -1&& dailyTimeLeft < -1&& healthTimeLeft < -1&& reminderTimeLeft < -1&& energyPushTimeLeft < -1000) {
				Log.e("", " Stopping Service ");
				stopSelf();
			} else {

				mHandler.postDelayed(mUpdateTime, 1000);
			}
			
		}



	}

	/**
	 * Each id names one timer. It serves as the notification id, so a repeat replaces the earlier
	 * one, and as the PendingIntent request code, so each timer keeps its own intent.
	 */
	void showPush(CharSequence title, CharSequence disc, int id) {
		Log.e("showPush",title.toString());
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon;

		Resources res = this.getResources();
		try {
			// Uses the icon of the installed package named by PackageName.
			icon = this.getPackageManager().getApplicationInfo(PackageName, 0).icon;

		} catch (PackageManager.NameNotFoundException e1) {
			// If that package is not installed, looks up a drawable named app_icon under that
			// package name in this app's resources; a missing resource gives 0.
			icon = res.getIdentifier("app_icon", "drawable", PackageName);

			e1.printStackTrace();
		}


			Notification notification = new Notification(icon, title,
					System.currentTimeMillis());

		Intent intent = this.getPackageManager().getLaunchIntentForPackage(
				PackageName);

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that has the same request code.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, title, disc, contentIntent);
		// Auto-cancel removes the notification when it is tapped; sound and vibration use the
		// system defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		if (mNotificationManager != null) {
			mNotificationManager.notify(id, notification);
		}
	}

	public void stopTimer() {
		try {
			// Removes any pending tick, so updateTime does not run again until something posts it.
			mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception e) {

		}
	}

}
