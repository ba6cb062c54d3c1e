package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

// Stands in for the game that loads MyService as a plug-in; it is not part of the project.
// It installs the game's package, stores the six countdowns in TimeToNotify, starts the service
// and prints what the service saves and posts each second. Run it with:
// mvn -q test -Dtest=GameHost -Dtimers=3200,2,4,6,1,3 [-Dcancel=N]
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};

	// Installs the game as the phone that runs it has it: an app icon and a launcher activity.
	static ComponentName installGame(Application app) {
		String name = new MyService().PackageName;
		PackageInfo game = new PackageInfo();
		game.packageName = name;
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = name;
		game.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(game);
		ComponentName main = new ComponentName(name, name + ".MainActivity");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		return main;
	}

	// The game's part: store the countdowns and start the service. Android's part: create the
	// service that the manifest declares for the started intent.
	static ServiceController<MyService> start(Application app, int... timers) {
		SharedPreferences.Editor editor =
				app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < KEYS.length; i++) {
			editor.putInt(KEYS[i], timers[i]);
		}
		editor.commit();
		app.startService(new Intent(app, MyService.class));
		Intent started = shadowOf(app).getNextStartedService();
		if (app.getPackageManager().resolveService(started, 0) == null) {
			throw new IllegalStateException("MyService is not declared in the manifest");
		}
		return Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
	}

	static void second() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static int[] stored(Context context) {
		SharedPreferences settings = context.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		return Arrays.stream(KEYS).mapToInt(key -> settings.getInt(key, 0)).toArray();
	}

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		installGame(app);
		int[] timers = Arrays.stream(System.getProperty("timers", "3200,2,4,6,1,3").split(","))
				.mapToInt(Integer::parseInt).toArray();
		int cancel = Integer.getInteger("cancel", -1);
		MyService service = start(app, timers).get();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Map<Integer, Notification> seen = new HashMap<>();
		for (int s = 1; s <= 120; s++) {
			second();
			System.out.println("second " + s + ": " + Arrays.toString(stored(app)));
			for (StatusBarNotification posted : notifications.getActiveNotifications()) {
				Notification n = posted.getNotification();
				if (seen.put(posted.getId(), n) != n) {
					System.out.println("  notification " + posted.getId() + ": "
							+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
							+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> opens "
							+ shadowOf(n.contentIntent).getSavedIntent().getComponent());
				}
			}
			if (shadowOf(service).isStoppedBySelf()) {
				System.out.println("service stopped itself at second " + s);
				return;
			}
			if (s == cancel) {
				MyService.StopService = true;
				System.out.println("game set MyService.StopService");
			}
		}
	}
}
