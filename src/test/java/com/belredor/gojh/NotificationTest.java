/*
 * Checks the game's local notifications end to end. sendNotification queues entries, and
 * scheduleAllNotifications writes them to localNotifications.dat in firing order and sets an alarm
 * for the earliest one. An alarm or a boot broadcast posts whatever is due and reschedules the
 * rest. The helpers read the file back line by line, so each test can check what is kept as well
 * as what is shown.
 */
package com.belredor.gojh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private Context context;

	/** Launches the game with no notifications kept, as on a first install. */
	private void launch() throws Exception {
		Game game = Game.launch();
		context = game.activity;
		// Clearing comes first, so the read that follows finds no file and starts from an empty
		// list.
		GameNotification.clearNotifications();
		GameNotification.readNotifications(context);
	}

	/** The kept file, one entry a line. */
	private List<NotificationContent> file() throws Exception {
		List<NotificationContent> entries = new ArrayList<NotificationContent>();
		InputStream in = GameNotification.getCacheFileInputStream(context, "localNotifications.dat");
		// A missing file means nothing is kept, which is the state clearNotifications leaves.
		if (in == null)
			return entries;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		for (String line; (line = reader.readLine()) != null; )
			entries.add(new NotificationContent().deserialize(line));
		reader.close();
		return entries;
	}

	private List<String> messages() throws Exception {
		List<String> messages = new ArrayList<String>();
		for (NotificationContent n : file())
			messages.add(n.message);
		return messages;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager shown() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void scheduledNotificationIsShownWhenItsAlarmFires() throws Exception {
		launch();
		long before = System.currentTimeMillis();
		GameNotification.sendNotification(7, 60, "Energy is full");
		GameNotification.sendNotification(8, 3600, "Daily reward");
		GameNotification.scheduleAllNotifications();
		long after = System.currentTimeMillis();

		List<NotificationContent> kept = file();
		assertEquals(Arrays.asList("Energy is full", "Daily reward"), messages());
		// The delay is in seconds, plus one more second: 60 gives a fire time 61000 ms after the
		// call, bounded by the clock readings taken before and after.
		assertTrue(kept.get(0).fireWhenMillis >= before + 61000 && kept.get(0).fireWhenMillis <= after + 61000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// The next alarm is set for the earliest entry's exact fire time and wakes the receiver
		// with ACTION_ALARM_EXPIRED.
		assertEquals(kept.get(0).fireWhenMillis, alarm.triggerAtTime);
		assertEquals(GameNotification.ACTION_ALARM_EXPIRED, shadowOf(alarm.operation).getSavedIntent().getAction());

		alarm.operation.send();
		// The broadcast is delivered through the main looper, which must be idled before anything
		// is posted.
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shown().getNotification(7);
		assertEquals("Game", shadowOf(posted).getContentTitle());
		assertEquals("Energy is full", shadowOf(posted).getContentText());
		// The posted id is the one given to sendNotification, the fired entry leaves the file, and
		// the next alarm moves to the remaining entry.
		assertEquals(Arrays.asList("Daily reward"), messages());
		alarm = alarms().getNextScheduledAlarm();
		assertEquals(kept.get(1).fireWhenMillis, alarm.triggerAtTime);

		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shown().size());
		assertTrue(messages().isEmpty());
	}

	@Test
	public void sameIdReplacesAndEntriesStaySorted() throws Exception {
		launch();
		GameNotification.sendNotification(1, 500, "one");
		GameNotification.sendNotification(2, 100, "two");
		GameNotification.sendNotification(3, 300, "three");
		GameNotification.sendNotification(1, 50, "one again");
		GameNotification.scheduleAllNotifications();
		// A second send with id 1 replaces the first rather than adding one, and entries sort by
		// fire time: 50, 100 and 300 seconds give this order.
		assertEquals(Arrays.asList("one again", "two", "three"), messages());
		assertEquals(1, file().get(0).id);
	}

	@Test
	public void bootAndPowerShowOnlyWhatIsDueAndOtherActionsNothing() throws Exception {
		launch();
		GameNotification.sendNotification(1, -20, "missed");
		GameNotification.sendNotification(2, 200, "two");
		GameNotification.sendNotification(3, 300, "three");
		GameNotification.scheduleAllNotifications();

		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		shadowOf(Looper.getMainLooper()).idle();
		// An unrelated broadcast such as battery low posts nothing.
		assertEquals(0, shown().size());
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Boot shows only the entry already past its time (delay -20); the two future entries stay
		// kept.
		assertEquals(1, shown().size());
		assertEquals("missed", shadowOf(shown().getNotification(1)).getContentText());
		context.sendBroadcast(new Intent(GameNotification.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		// Power connected finds nothing more due, so the count stays at one, and the alarm is set
		// again for the earliest kept entry.
		assertEquals(1, shown().size());
		assertEquals(Arrays.asList("two", "three"), messages());
		assertEquals(file().get(0).fireWhenMillis, alarms().getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void restartDropsExpiredButTheLatestOne() throws Exception {
		launch();
		GameNotification.sendNotification(1, -30, "old");
		GameNotification.sendNotification(2, -20, "latest old");
		GameNotification.sendNotification(3, 100, "valid");
		GameNotification.scheduleAllNotifications();
		GameNotification.readNotifications(context);
		GameNotification.scheduleAllNotifications();
		// When the file is read again, only the expired entry that fired last (-20 s) survives,
		// alongside the future one.
		assertEquals(Arrays.asList("latest old", "valid"), messages());

		// Launching again clears the kept list, so this case shows that the latest expired entry
		// is kept even when it is the only one.
		launch();
		GameNotification.sendNotification(1, -30, "old");
		GameNotification.sendNotification(2, -20, "latest old");
		GameNotification.scheduleAllNotifications();
		GameNotification.readNotifications(context);
		GameNotification.scheduleAllNotifications();
		assertEquals(Arrays.asList("latest old"), messages());
	}

	@Test
	public void clearRemovesFileShownAndAlarm() throws Exception {
		launch();
		GameNotification.sendNotification(1, 100, "one");
		GameNotification.sendNotification(2, 200, "two");
		GameNotification.scheduleAllNotifications();
		// Called directly, onAlarmExpired posts one notification even though neither entry is due
		// yet.
		GameNotification.onAlarmExpired(context);
		assertEquals(1, shown().size());

		GameNotification.clearNotifications();
		assertNull(GameNotification.getCacheFileInputStream(context, "localNotifications.dat"));
		assertEquals(0, shown().size());
		// FLAG_NO_CREATE returns null when no matching pending intent exists, which shows the
		// alarm's intent is gone as well.
		assertNull(PendingIntent.getBroadcast(context, 0, new Intent(GameNotification.ACTION_ALARM_EXPIRED), PendingIntent.FLAG_NO_CREATE));
	}

	@Test
	public void contentLineReadsBackWhole() {
		StringBuilder line = new StringBuilder();
		new NotificationContent("Come back", 1234567890123L, 42).serialize(line);
		NotificationContent read = new NotificationContent().deserialize(line.toString());
		// A 13-digit time and a separate id check that both a long and an int survive the text
		// line.
		assertEquals(Arrays.asList("Come back", 1234567890123L, 42), Arrays.asList(read.message, read.fireWhenMillis, read.id));
	}
}
