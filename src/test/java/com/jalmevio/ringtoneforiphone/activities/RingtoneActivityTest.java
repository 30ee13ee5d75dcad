/*
 * Drives RingtoneActivity under Robolectric by clicking rows and buttons, then reads the outcome
 * back from the host's shadows: saved MediaStore rows and default sounds, started activities and
 * their request codes, permission requests and audio focus. The three ringtones are Bell, Chime
 * and Beep, at positions 0, 1 and 2 while every header is closed. click() idles the main looper
 * after each tap, so adapter updates, playback events and the task's onPostExecute are done before
 * the next assertion.
 */
package com.jalmevio.ringtoneforiphone.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bestringtoneforiphone.iphoneringtone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest
{
	private RingtoneActivity activity;
	private RecyclerView list;

	@Before
	public void openApp()
	{
		// The host's part: it knows every raw sound as one second of media, and runs AsyncTasks
		// where the test can wait for them.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000,0));
		// With Runnable::run a task's background step runs at once on the thread that calls
		// execute(), so only its result step is left on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// list can be laid out.
		activity=Robolectric.buildActivity(RingtoneActivity.class).setup().get();
		list=activity.findViewById(R.id.recyclerView);
		// Finishes the layout pass, so the view holders that row() looks up exist.
		idle();
	}

	@Test
	public void opensWithOneClosedHeaderPerRingtone()
	{
		String[] titles={"Bell","Chime","Beep"};
		// getChildCount counts the row views laid out, so this also relies on all three closed
		// headers fitting on the screen.
		assertEquals(titles.length,list.getChildCount());
		for (int i=0;i<titles.length;i++)
		{
			assertEquals(0,list.getAdapter().getItemViewType(i));
			assertEquals(titles[i],((TextView)row(i).findViewById(R.id.header_title)).getText().toString());
		}
	}

	@Test
	public void playPreviewsTheRawSoundAndStops()
	{
		click(0,R.id.btn_play);
		assertTrue(RingtoneActivity.mediaPlayer.isPlaying());
		// The player is fed an android.resource URI built from the raw id of the ringtone's file.
		assertEquals(DataSource.toDataSource("android.resource://"+activity.getPackageName()+"/"+R.raw.bell),
				shadowOf(RingtoneActivity.mediaPlayer).getDataSource());
		assertPlaying(0);
		assertIdle(1);

		// Each stop, switch or end gives back the audio focus that its play took.
		click(0,R.id.btn_play);
		assertFalse(RingtoneActivity.mediaPlayer.isPlaying());
		assertIdle(0);
		assertEquals(lastFocus(),audio().getLastAbandonedAudioFocusRequest());

		click(0,R.id.btn_play);
		// Kept so the test can still check the Bell player after the switch, whether the activity
		// reuses it or makes a new one.
		MediaPlayer first=RingtoneActivity.mediaPlayer;
		AudioFocusRequest firstFocus=lastFocus();
		click(1,R.id.btn_play);
		assertFalse(first.isPlaying());
		assertTrue(RingtoneActivity.mediaPlayer.isPlaying());
		assertIdle(0);
		assertPlaying(1);
		assertEquals(firstFocus,audio().getLastAbandonedAudioFocusRequest());

		// Two seconds pass the one-second length the media info provider gives, so playback
		// completes on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(RingtoneActivity.mediaPlayer.isPlaying());
		assertIdle(1);
		assertEquals(lastFocus(),audio().getLastAbandonedAudioFocusRequest());
	}

	@Test
	public void moreOrTitleOpensOneActionRowAndClosesIt()
	{
		// Bell's action row goes in at 1: three headers and one action row make 4 items.
		click(0,R.id.moreImg);
		assertEquals(4,list.getAdapter().getItemCount());
		assertEquals(1,list.getAdapter().getItemViewType(1));
		assertEquals("Bell",((TextView)row(1).findViewById(R.id.txt)).getText().toString());

		// Beep's header is at 3 while Bell's row is open; opening Beep's row closes Bell's.
		click(3,R.id.header_title);
		assertEquals(4,list.getAdapter().getItemCount());
		assertEquals(0,list.getAdapter().getItemViewType(1));
		assertEquals(1,list.getAdapter().getItemViewType(3));
		assertEquals("Beep",((TextView)row(3).findViewById(R.id.txt)).getText().toString());

		// Beep's header is now at 2 with its open row at 3; its more button closes that row, back
		// to 3 items.
		click(2,R.id.moreImg);
		assertEquals(3,list.getAdapter().getItemCount());
		assertEquals(0,list.getAdapter().getItemViewType(2));
	}

	@Test
	public void ringtoneRowSetsTheDefaultRingtone() throws IOException
	{
		// The app op is left as the host has it, and the task runs with no settings dialog in
		// between.
		tapAction(0,R.id.relativeViewRingtone);
		assertSaved(RingtoneManager.TYPE_RINGTONE,"Bell",MediaStore.Audio.AudioColumns.IS_RINGTONE,R.raw.bell);
	}

	@Test
	public void withoutWriteSettingsTheDialogAsksAndTheActionRunsOnReturn() throws IOException
	{
		AppOpsManager appOps=activity.getSystemService(AppOpsManager.class);
		// MODE_ERRORED makes Settings.System.canWrite false, so tapping the action shows the
		// dialog instead of running it.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,Process.myUid(),activity.getPackageName(),AppOpsManager.MODE_ERRORED);
		tapAction(0,R.id.relativeViewRingtone);
		Dialog dialog=ShadowDialog.getLatestDialog();
		// No closes the dialog and starts nothing, so the default ringtone stays unset.
		dialog.findViewById(R.id.tvNo).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity,RingtoneManager.TYPE_RINGTONE));

		// Bell's action row is still open at 1, so it can be tapped again.
		row(1).findViewById(R.id.relativeViewRingtone).performClick();
		dialog=ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tvYes).performClick();
		assertFalse(dialog.isShowing());
		ShadowActivity.IntentForResult settings=shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS",settings.intent.getAction());
		// Request code 3 is the one RingtoneActivity.onActivityResult waits for.
		assertEquals(3,settings.requestCode);

		// Coming back still without the permission does nothing; with it, the ringtone is set.
		shadowOf(activity).receiveResult(settings.intent,RingtoneActivity.RESULT_CANCELED,null);
		idle();
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity,RingtoneManager.TYPE_RINGTONE));
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,Process.myUid(),activity.getPackageName(),AppOpsManager.MODE_ALLOWED);
		shadowOf(activity).receiveResult(settings.intent,RingtoneActivity.RESULT_CANCELED,null);
		idle();
		assertSaved(RingtoneManager.TYPE_RINGTONE,"Bell",MediaStore.Audio.AudioColumns.IS_RINGTONE,R.raw.bell);
	}

	@Test
	public void notificationRowSetsTheDefaultNotificationSound() throws IOException
	{
		tapAction(1,R.id.relativeViewNotification);
		assertSaved(RingtoneManager.TYPE_NOTIFICATION,"Chime",MediaStore.Audio.AudioColumns.IS_NOTIFICATION,R.raw.chime);
	}

	@Test
	public void alarmRowSetsTheDefaultAlarmSound() throws IOException
	{
		tapAction(2,R.id.relativeViewAlaram);
		assertSaved(RingtoneManager.TYPE_ALARM,"Beep",MediaStore.Audio.AudioColumns.IS_ALARM,R.raw.beep);
	}

	@Test
	public void contactRowAsksForContactsThenGivesThePickedContactTheSound()
	{
		tapAction(1,R.id.relativeViewContact);
		String[] permissions={Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};
		ShadowActivity.PermissionsRequest request=shadowOf(activity).getLastRequestedPermission();
		// Request code 1 is the one RingtoneActivity.onRequestPermissionsResult handles.
		assertEquals(1,request.requestCode);
		assertArrayEquals(permissions,request.requestedPermissions);
		// The system's permission screen is the only screen that opens.
		assertEquals(1,shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// The picker waits until the permissions come back granted.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// A refusal leaves it there; the grant goes on to the picker.
		activity.onRequestPermissionsResult(1,permissions,new int[]{PackageManager.PERMISSION_GRANTED,PackageManager.PERMISSION_DENIED});
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Grants the permissions in the host as well, so its state matches the result reported
		// next.
		shadowOf(activity.getApplication()).grantPermissions(permissions);
		activity.onRequestPermissionsResult(1,permissions,new int[]{PackageManager.PERMISSION_GRANTED,PackageManager.PERMISSION_GRANTED});
		idle();
		ShadowActivity.IntentForResult picker=shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK,picker.intent.getAction());
		// This is the picker RingtoneFileTask opens for action 100, with request code 2.
		assertEquals(ContactsContract.Contacts.CONTENT_URI,picker.intent.getData());

		Uri contact=Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,"7");
		// Contact 7 is any contact URI; onActivityResult writes to whatever URI the pick returns.
		shadowOf(activity).receiveResult(picker.intent,RingtoneActivity.RESULT_OK,new Intent().setData(contact));
		ShadowContentResolver.UpdateStatement update=shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
		assertEquals(contact,update.getUri());
		// CUSTOM_RINGTONE holds the saved sound's URI as text; its title shows it is Chime's.
		Uri sound=Uri.parse(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
		assertEquals("Chime",title(sound));
	}

	@Test
	public void shareRowSendsTheSoundAsAnAudioStream()
	{
		tapAction(2,R.id.relativeViewShare);
		Intent chooser=shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER,chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent share=chooser.getParcelableExtra(Intent.EXTRA_INTENT,Intent.class);
		assertEquals(Intent.ACTION_SEND,share.getAction());
		// The MIME type follows the extension of Beep's file name.
		assertEquals("audio/ogg",share.getType());
		assertEquals("Beep",title(share.getParcelableExtra(Intent.EXTRA_STREAM,Uri.class)));
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int position)
	{
		// findViewHolderForAdapterPosition gives null for a position with no laid-out row, so this
		// throws NullPointerException unless the list was idled first.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private void click(int position,int viewId)
	{
		row(position).findViewById(viewId).performClick();
		// Idling after every tap lets the adapter's change and any task finish before the next
		// check.
		idle();
	}

	/**
	 * Opens the action row of the header at position and taps one of its actions.
	 */
	private void tapAction(int position,int actionId)
	{
		click(position,R.id.moreImg);
		// The header's action row appears right below it, at position + 1, while no row above is
		// open.
		click(position+1,actionId);
	}

	private ShadowAudioManager audio()
	{
		return shadowOf(activity.getSystemService(AudioManager.class));
	}

	private AudioFocusRequest lastFocus()
	{
		// The shadow wraps each request; audioFocusRequest is the object the abandoned request is
		// compared with.
		return audio().getLastAudioFocusRequest().audioFocusRequest;
	}

	private void assertPlaying(int position)
	{
		// A playing row shows the equalizer, hides the more button and shows the pause icon;
		// assertIdle checks the reverse.
		assertEquals(View.VISIBLE,row(position).findViewById(R.id.equalizer_view).getVisibility());
		assertEquals(View.GONE,row(position).findViewById(R.id.moreImg).getVisibility());
		assertEquals(R.drawable.ic_pause,shadowOf(((ImageView)row(position).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
	}

	private void assertIdle(int position)
	{
		assertEquals(View.GONE,row(position).findViewById(R.id.equalizer_view).getVisibility());
		assertEquals(View.VISIBLE,row(position).findViewById(R.id.moreImg).getVisibility());
		assertEquals(R.drawable.ic_play,shadowOf(((ImageView)row(position).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * The default sound of this type is a saved MediaStore entry with the ringtone's title, its
	 * flag set and the raw sound's bytes.
	 */
	private void assertSaved(int type,String title,String flag,int rawId) throws IOException
	{
		Uri sound=RingtoneManager.getActualDefaultRingtoneUri(activity,type);
		assertNotNull(sound);
		assertEquals(title,title(sound));
		try (Cursor cursor=activity.getContentResolver().query(sound,new String[]{flag},null,null,null))
		{
			cursor.moveToFirst();
			// A true flag reads back as 1.
			assertEquals(1,cursor.getInt(0));
		}
		try (InputStream raw=activity.getResources().openRawResource(rawId);
				InputStream saved=activity.getContentResolver().openInputStream(sound))
		{
			// Equal bytes show the whole raw sound was copied, not just its first buffer.
			assertArrayEquals(raw.readAllBytes(),saved.readAllBytes());
		}
	}

	private String title(Uri sound)
	{
		try (Cursor cursor=activity.getContentResolver().query(sound,new String[]{MediaStore.MediaColumns.TITLE},null,null,null))
		{
			// Fails the test if the URI matches no row.
			assertTrue(cursor.moveToFirst());
			return cursor.getString(0);
		}
	}
}
