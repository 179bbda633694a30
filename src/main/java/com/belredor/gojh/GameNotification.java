package com.belredor.gojh;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.tencent.tmgp.ldjh.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.haxe.nme.GameActivity;

/**
 * Keeps locally scheduled notifications in a static list sorted by fire time. The list is
 * persisted to one line-per-entry file, and a single one-shot alarm is armed for the head of the
 * list.
 */
public class GameNotification {
	public static final String ACTION_ALARM_EXPIRED = "com.belredor.gojh.GameNotification"; 
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED"; 
	public static final String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED"; 
	private static final String FILENAME = "localNotifications.dat";
	/**
	 * Null until first read from the file. Every entry point loads it lazily, so a fresh process
	 * after boot or an alarm starts from the persisted copy.
	 */
	private static ArrayList<NotificationContent> notifications;
	
	/** 
	 * @param secondsToFire how many seconds from now should this notification be fired.
	 * @param message message to be displayed in the notification
	 */ 
	public static void sendNotification(int id, int secondsToFire, String message) { 
		if (notifications == null) {
			readNotifications(GameActivity.getContext());
		}
		
		boolean hasNotification = false;
		for (NotificationContent n : notifications) {
			if (n.id == id) {
				hasNotification = true;
				n.message = message;
				// Fire time is absolute epoch milliseconds plus one extra second. For example,
				// secondsToFire 60 at now=1,000,000 gives 1,061,000.
				n.fireWhenMillis = System.currentTimeMillis() + secondsToFire*1000L + 1000;
			}
		}
		
		if (!hasNotification) { 
			// The multiply is done in long (1000L), so large second counts do not overflow int.
			NotificationContent n = new NotificationContent(message, System.currentTimeMillis() + secondsToFire*1000L + 1000, id);
			notifications.add(n);
		}
		
		// Only memory is updated here. Nothing is written or scheduled until
		// scheduleAllNotifications runs.
		sortNotifications();
	}
	
	/**
	 * Clears shown notifications, the persisted file and the pending alarm, then
	 * reschedules the alarm for the next notification in memory.
	 */
	public static void scheduleAllNotifications() {
		// Cleaning first deletes the file and cancels the alarm. The following call then rewrites
		// the file from memory and re-arms the alarm, so the in-memory list must not be empty, or
		// everything stays cleared.
		cleanUpNotifications(GameActivity.getContext());
		scheduleNotificationAlarm(GameActivity.getContext());
	}
	
	/**
	 * sort by expiration time in ascending order, so the first one is the next
	 */
	private static void sortNotifications() {
		if (notifications == null || notifications.size() == 0) {
			return;
		}
		
		Comparator<NotificationContent> comparator = new Comparator<NotificationContent>() {
			public int compare(NotificationContent lhs, NotificationContent rhs) {
				// Compares explicitly rather than subtracting, since the difference of two long
				// times cast to int could flip sign.
				return lhs.fireWhenMillis < rhs.fireWhenMillis ? -1 : (lhs.fireWhenMillis == rhs.fireWhenMillis ? 0 : 1);
			}
		};
		
		Collections.sort(notifications, comparator);
	}
	
	public static void handleBroadcast(Context context, String action) {
		if (ACTION_ALARM_EXPIRED.equals(action)) {
			onAlarmExpired(context);
		} else if (ACTION_BOOT_COMPLETED.equals(action) 
				|| ACTION_POWER_CONNECTED.equals(action)) { 
			// Boot and power-connected show the head entry only once its time has come, then
			// re-arm the alarm.
			onDeviceBoot(context);
		}
	} 
	
	/** 
	 *  post the next notification, and reschedule the next
	 */
	public static void onAlarmExpired(Context context) {	
		if (notifications == null) {
			readNotifications(context);
		}
		
		if (notifications != null && notifications.size() > 0) {
			// Removing the head before rescheduling makes the next alarm target the following
			// entry. A shown entry is dropped from the rewritten file.
			notifyImmediately(context, notifications.remove(0));
		} 
		
		scheduleNotificationAlarm(context);
	} 

	public static void onDeviceBoot(Context context) {
		if (notifications == null) {
			readNotifications(context);
		}
		
		if (notifications != null && notifications.size() > 0
				&& notifications.get(0).fireWhenMillis <= System.currentTimeMillis()) {
			notifyImmediately(context, notifications.remove(0));
		} 
		
		scheduleNotificationAlarm(context);
	}
	
	public static void scheduleNotificationAlarm(Context context) {
		if (notifications == null) {
			readNotifications(context);
		}
		
		// With nothing left, the old file is deleted and no alarm is armed.
		if (notifications == null || notifications.size() == 0) {
			clearPersistedNotifications(context);
			return;
		}
		
			// The file is deleted before writing so a shorter list leaves no stale copy in the
			// other storage location.
			clearPersistedNotifications(context);
			writeNotifications(context);
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 and the same action match the intent built in cleanUpNotifications,
			// so that cancel hits this alarm.
			PendingIntent newNotifIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_EXPIRED), PendingIntent.FLAG_ONE_SHOT);
			// RTC does not wake the device; the broadcast is delivered when it next wakes.
			alarmManager.set(AlarmManager.RTC, notifications.get(0).fireWhenMillis, newNotifIntent);
	}
	
	public static void clearNotifications() { 
		cleanUpNotifications(GameActivity.getContext());
	}
	
	public static void cleanUpNotifications(Context context) {
		clearPersistedNotifications(context);
		
		NotificationManager sysNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification of this app, not only ones posted here.
		sysNotificationManager.cancelAll();
		
		// cancel alarm
		PendingIntent	newNotifIntent	= PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_EXPIRED), PendingIntent.FLAG_ONE_SHOT);
		newNotifIntent.cancel();
	}
	
	// immediately show a notification in notification bar
	public static void notifyImmediately(Context context, NotificationContent notificationContent) {
		if (notificationContent != null) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
			int icon = R.drawable.icon;
			CharSequence tickerText = context.getString(R.string.app_name);
			// The displayed time is the scheduled fire time, not the moment of posting.
			long when = notificationContent.fireWhenMillis;
		
			Notification notification = new Notification();
			notification.icon = icon;
			notification.tickerText = tickerText;
			notification.when = when;

			CharSequence contentTitle = context.getString(R.string.app_name);
			CharSequence contentText = notificationContent.message;
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	

			// Posting with the entry id replaces an earlier notification with the same id.
			manager.notify(notificationContent.id, notification);
		}
	}
	
	/**
	 * Deletes the persisted notifications file from both storage locations.
	 */
	private static void clearPersistedNotifications(Context context) {
		deleteCacheData(context, FILENAME);
	}
	
	/**
	 * Read saved notifications. Expired ones are dropped, except the latest expired
	 * one read before a valid one, or when no valid ones remain.
	 */
	public static void readNotifications(Context context) {
		BufferedReader bReader = null;
		InputStream in = null;
		try {
			// The list is reset before opening the file, so a missing file or a parse error leaves
			// an empty (or partly filled) list, never null.
			notifications = new ArrayList<NotificationContent>();
			in = getCacheFileInputStream(context, FILENAME);
			if (in == null) {
				return;
			}
			// Closing the reader also closes the stream, so the second close in finally is
			// redundant but harmless.
			bReader = new BufferedReader((new InputStreamReader(in)), 8192);  // default buffer size
			
			long currentTimeMillis = System.currentTimeMillis();
			String line;
			NotificationContent latestOutDatedNotification = null;
			while ((line = bReader.readLine()) != null) { 
				// A line with fewer than three fields or non-numeric numbers throws. The catch
				// below then stops reading, keeping only entries parsed so far.
				NotificationContent notification = new NotificationContent().deserialize(line);

				// fire times are in milliseconds; allow up to 1 ms past due
				if (notification.fireWhenMillis - currentTimeMillis >= -1) { 
					if (latestOutDatedNotification != null) {
						notifications.add(latestOutDatedNotification);
						latestOutDatedNotification = null;
					}
					
					notifications.add(notification);
					
				} else { // save only the latest expired notification
					// Each later expired entry overwrites the previous one, so at most one stale
					// entry survives. It is kept just ahead of the next valid entry, so it fires
					// first.
					latestOutDatedNotification = notification;
				}
			}
			
			// if the remaining valid notifications are empty, add the latest expired one
			if (notifications.size() == 0 && latestOutDatedNotification != null) {
				notifications.add(latestOutDatedNotification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (bReader != null) {
				try {
					bReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	private static void writeNotifications(Context context) {
		if ((notifications == null) || (notifications.size() == 0)) {
			return;
		}
		
		BufferedWriter bWriter = null;
		try {
			// If neither location can be written, the stream is null, the writer constructor
			// throws, and the catch drops the write.
			bWriter = new BufferedWriter((new OutputStreamWriter(getCacheFileOutputStream(context, FILENAME))),
					8192);  // default buffer size
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < notifications.size(); i++) {
				buf.setLength(0);
				notifications.get(i).serialize(buf);
				bWriter.write(buf.toString());
				bWriter.newLine(); 
			}
		} catch (Exception e) {
			// write errors are ignored
		} finally {
			if (bWriter != null) {
				try {
					bWriter.close();
				} catch (Throwable t) {
					// ignore and continue
				}
			}
		} 
	}

	/**
	 * Deletes <code>filename</code> from the external and the internal files directory
	 * of the application, where present.
	 * @param filename Name of file to delete from persistent storage
	 * @return <code>true</code> if every existing copy was deleted; <code>false</code> otherwise 
	 * @throws NullPointerException when <code>filename</code> is <code>null</code>
	 */
	public static boolean deleteCacheData(Context context, String filename) {
		boolean firstDeleteSucceeded = true;
		boolean secondDeleteSucceeded = true;
		
		File file = getCacheFile(context, filename);
		if (file.exists()) {
			// Starts true, so a missing file counts as a successful delete.
			firstDeleteSucceeded = ((firstDeleteSucceeded) && (file.delete()));
		}
		
		file = getCacheFile(context, filename, true);
		if (file.exists()) {
			// The second copy is deleted even when the first delete failed.
			secondDeleteSucceeded = file.delete();
		}
		
		return (firstDeleteSucceeded && secondDeleteSucceeded);
		
	}
	
	/**
	 * Returns a <code>File</code> for <code>fileName</code> in the default storage
	 * location, preferring external storage.
	 * @param fileName Filename for the file
	 * @return file object associated with <code>fileName</code>
	 * @throws NullPointerException when <code>fileName</code> is <code>null</code>	 
	 */ 
	public static File getCacheFile(Context context, String fileName) {
		return getCacheFile(context, fileName, false);
	}
	
	/**
	 * Returns a <code>File</code> for <code>fileName</code> in the default storage
	 * location; the file itself is not created.
	 * @param fileName Filename for the file
	 * @param internal Indicates whether the internal files directory must be used
	 * @return file object associated with <code>fileName</code>
	 * @throws NullPointerException when <code>fileName</code> is <code>null</code>	 
	 */ 
	public static File getCacheFile(Context context, String fileName, boolean internal) {
		return new File(getDefaultStorageLocation(context, internal), fileName);
	}
	
	/**
	 * Returns a buffered input stream on <code>fileName</code>, taken from the external
	 * location if the file exists there, otherwise from the internal one.
	 * @param fileName Name of file to be obtained
	 * @return an InputStream to <code>fileName</code> if it exists and can be read;
	 *         <code>null</code> otherwise
	 */
	public static InputStream getCacheFileInputStream(Context context, String fileName) throws IOException {
		File file = getCacheFile(context, fileName);
		// The external path is tried first. When external storage is unmounted, both calls resolve
		// to the internal directory.
		if ((file != null) && (!file.exists())) {
			file = getCacheFile(context, fileName, true);
		}
		
		if ((file != null) && (file.exists()) && (file.canRead())) {
			return new BufferedInputStream((new FileInputStream(file)), 8192); // default buffer size
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the default storage location for this application.
	 * @param internal If <code>true</code>, the internal files directory is returned.
	 *        Otherwise the external files directory is returned when external storage
	 *        is mounted, and the internal files directory when it is not.
	 * @return the default storage location
	 */
	public static String getDefaultStorageLocation(Context context, boolean internal) {
		if (internal) {
			return getSpecificDefaultStorageLocation(context, true);
		} else {
			String absolutePath = getSpecificDefaultStorageLocation(context, false);
			if (absolutePath == null) {
				absolutePath = getSpecificDefaultStorageLocation(context, true);
			}
			return absolutePath;
		}
	}
	
	/**
	 * Returns the default storage location in the device storage specific to this
	 * application dependent on <code>internal</code> parameter.
	 * @param internal Indicates whether the internal or the external files directory
	 *        is wanted.
	 * @return the files directory, or <code>null</code> when <code>context</code> is
	 *         <code>null</code> or external storage is wanted but not mounted
	 */
	public static String getSpecificDefaultStorageLocation(Context context, boolean internal) {
		String absolutePath;
		
		if (context == null)
        {
            return null;
        }
		
		if (internal) {
			File filesDir = context.getFilesDir();
			if (filesDir != null) {
				absolutePath = filesDir.getAbsolutePath();
			} else {
				// Fallback path built by hand when getFilesDir returns null.
				absolutePath = Environment.getDataDirectory().toString() + "/"
						+ context.getPackageName()
						+ "/files/";
			}
            return absolutePath;
		} else {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File filesDir = context.getExternalFilesDir(null);
				if (filesDir != null) {
					absolutePath = filesDir.getAbsolutePath();
				} else {
					// Fallback under the external storage root when getExternalFilesDir returns
					// null.
					absolutePath = Environment.getExternalStorageDirectory().toString() + "/data/"
							+ context.getPackageName() + "/files/";
				}
		    	return absolutePath;
			}
			return null;
		}
    }
	
	/**
	 * Returns an output stream on <code>fileName</code> in the external location, or
	 * in the internal location if the external file cannot be written.
	 * @param fileName Name of file to be written
	 * @return an OutputStream to <code>fileName</code>; <code>null</code> if neither
	 *         location can be written
	 * @throws IOException when an I/O exception occurs while creating the file
	 */
	public static OutputStream getCacheFileOutputStream(Context context, String fileName) throws IOException {
		File file = getCacheFile(context, fileName, false);
		OutputStream outputStream = getCacheFileOutputStream(file);
		
		if (outputStream == null) { // there is no SD card or it is read only, try internal

			outputStream = getCacheFileOutputStream(getCacheFile(context, fileName, true));
		}
		return outputStream;
	}
	
	/**
	 * Returns an output stream on <code>file</code>, creating its parent directories
	 * and the file itself if needed.
	 * @param file file for which an output stream will be created 
	 * @return an output stream to <code>file</code> or <code>null</code> if 
	 *         <code>file</code> is <code>null</code> or cannot be created or written
	 * @throws IOException when an I/O exception occurs while creating the file
	 */
	public static OutputStream getCacheFileOutputStream(File file) throws IOException {
		OutputStream outputStream = null;
				
		// Parent directories and the file are created before opening. Any failed step yields null
		// rather than an exception, letting the caller fall back to internal storage.
		if ((file != null) && (((file.getParentFile() == null) || (file.getParentFile().exists()) || (file.getParentFile().mkdirs())))&&
				((file.exists()) || (file.createNewFile())) && (file.canWrite())) {
					
				outputStream = new FileOutputStream(file);
		}
		
		return outputStream;
	}
}
