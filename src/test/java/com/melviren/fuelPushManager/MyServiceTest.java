/*
 * Drives MyService through GameHost helpers: each test gets the game installed by its field
 * initializers, stores six countdowns and starts the service, then advances the main looper a
 * second at a time. After each step it checks what the service left in the TimeToNotify
 * preferences, which notifications are active and whether the service stopped itself. The static
 * flags MyService.StopService and MyService.isServiceActive are shared between the test and the
 * service.
 */
package com.melviren.fuelPushManager;

import static com.melviren.fuelPushManager.GameHost.second;
import static com.melviren.fuelPushManager.GameHost.start;
import static com.melviren.fuelPushManager.GameHost.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	/**
	 * Row n-1 holds the title and text expected for notification id n, so id 1 is the energy push.
	 */
	static final String[][] PUSHES = {
			{"Energy is Full", "Your Energy is now Full!!\nCome back and take on the advancing enemies."},
			{"Come Back!", "Enemy is making advancement, take them on"},
			{"Your purchase is complete", "Your purchase is complete"},
			{"Your upgrade is complete", "Your upgrade is complete"},
			{"Weekly competition has ended", "Click to Claim Your Rewards"},
			{"Monthly competition has ended", "Click to Claim Your Rewards"}};

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Field initializers run for each test instance, so each test has the game installed, and its
	 * launcher activity is what every content intent must open.
	 */
	final ComponentName game = GameHost.installGame(app);
	final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	/**
	 * Returns the shadow so tests can ask isStoppedBySelf.
	 */
	ShadowService started(int... timers) {
		return shadowOf(start(app, timers).get());
	}

	@Test
	public void countsDownEachSecondAndSaves() {
		started(5000, 5, 6, 7, 8, 9);
		second();
		assertArrayEquals(new int[] {4000, 4, 5, 6, 7, 8}, stored(app));
		assertTrue(MyService.isServiceActive);
		second();
		assertArrayEquals(new int[] {3000, 3, 4, 5, 6, 7}, stored(app));
	}

	@Test
	public void postsEachNotificationOnceOnTheSecondItRunsOut() {
		started(2500, 0, 1, 3, 4, 5);
		// Entry k is the id expected after second k+1, with 0 for none. A countdown of n fires on
		// second n+1, when it drops below zero: 0 fires on second 1, 1 on second 2, and 2500 ms
		// goes 1500, 500, -500, so it fires on second 3.
		int[] due = {2, 3, 1, 4, 5, 6, 0};
		for (int id : due) {
			second();
			StatusBarNotification[] posted = notifications.getActiveNotifications();
			assertEquals(id == 0 ? 0 : 1, posted.length);
			if (id != 0) {
				Notification n = posted[0].getNotification();
				assertEquals(id, posted[0].getId());
				assertEquals(PUSHES[id - 1][0], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
				assertEquals(PUSHES[id - 1][1], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
				assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
				assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
				assertEquals(android.R.drawable.sym_def_app_icon, n.icon);
				assertEquals(game, shadowOf(n.contentIntent).getSavedIntent().getComponent());
			}
			// Clearing after each second makes the length check see only what that tick posted.
			notifications.cancelAll();
		}
	}

	@Test
	public void stopServiceEndsTheCountdownsAndStops() {
		ShadowService service = started(2500, 1, 1, 1, 1, 1);
		second();
		// Set after one tick, so the next tick must write -1 to all six keys, clear
		// isServiceActive and stop.
		MyService.StopService = true;
		second();
		assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1}, stored(app));
		assertFalse(MyService.isServiceActive);
		assertTrue(service.isStoppedBySelf());
		second();
		second();
		second();
		assertEquals(0, notifications.getActiveNotifications().length);
		// Started again with nothing new stored, then with nothing stored at all: nothing is due.
		for (int startId = 2; startId <= 3; startId++) {
			service = shadowOf(Robolectric.buildService(MyService.class).create().startCommand(0, startId).get());
			second();
			assertEquals(0, notifications.getActiveNotifications().length);
			assertTrue(service.isStoppedBySelf());
			app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	@Test
	public void stopsItselfOnceTheLastCountdownHasPassed() {
		// The milliseconds run 2000, 1000, 0, -1000 and pass zero on second 4. The service stops
		// only on the tick after that.
		ShadowService service = started(3000, 0, 0, 0, 0, 0);
		for (int s = 1; s <= 4; s++) {
			second();
			assertFalse(service.isStoppedBySelf());
		}
		second();
		assertTrue(service.isStoppedBySelf());
	}

	@Test
	public void aRestartedServiceGoesOnFromTheSavedValues() {
		ServiceController<MyService> first = start(app, 10000, 10, 10, 10, 10, 10);
		second();
		second();
		// Stops the first instance's ticks so only the new one counts, starting from the saved
		// 8000 and 8s.
		first.get().stopTimer();
		Robolectric.buildService(MyService.class).create().startCommand(0, 2);
		second();
		assertArrayEquals(new int[] {7000, 7, 7, 7, 7, 7}, stored(app));
	}

	@Test
	public void aFailingTickStopsTheService() {
		// Without the game package, the service is expected to stop itself within two ticks.
		shadowOf(app.getPackageManager()).removePackage(game.getPackageName());
		ShadowService service = started(1000, 5, 5, 5, 5, 5);
		second();
		second();
		assertTrue(service.isStoppedBySelf());
	}
}
