/*
 * Builds the ringtone list from two parallel string resources and hands it to RingtoneAdapter,
 * then finishes the actions that had to wait on the user. A permission grant (request 1) or a
 * return from the write-settings screen (request 3) starts a RingtoneFileTask from what
 * PendingAction recorded. A contact pick (request 2) gives that contact the sound whose URI the
 * task stored in contactRingtoneUri just before it opened the picker.
 */
package com.jalmevio.ringtoneforiphone.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bestringtoneforiphone.iphoneringtone.R;
import com.jalmevio.ringtoneforiphone.adapters.RingtoneAdapter;
import com.jalmevio.ringtoneforiphone.adapters.RingtoneItem;
import com.jalmevio.ringtoneforiphone.utils.PendingAction;
import com.jalmevio.ringtoneforiphone.utils.RingtoneFileTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the list of ringtones, each a header whose action row starts closed.
 */
public class RingtoneActivity extends Activity
{
	/**
	 * Static, so other classes reach the player as RingtoneActivity.mediaPlayer, and it outlives
	 * any one activity instance.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * The saved sound that the contact picker (request code 2) is open for.
	 */
	public Uri contactRingtoneUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone);
		// The adapter asks isPlaying() when it binds, so a player exists before the list does.
		mediaPlayer=new MediaPlayer();
		String[] titles=getResources().getStringArray(R.array.ringtone_titles);
		String[] fileNames=getResources().getStringArray(R.array.ringtone_files);
		List<RingtoneItem> items=new ArrayList<>();
		// Titles and file names pair by index, so the files array must be at least as long as the
		// titles array.
		for (int i=0;i<titles.length;i++)
		{
			RingtoneItem header=new RingtoneItem(0,titles[i],fileNames[i]);
			header.children=new ArrayList<>();
			// Each header starts with its action row parked in children, so three titles give
			// three visible rows.
			header.children.add(new RingtoneItem(1,titles[i],fileNames[i]));
			items.add(header);
		}
		RecyclerView recyclerView=findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new RingtoneAdapter(this,items));
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		// The result code is not looked at; only Settings.System.canWrite decides whether the
		// pending action runs.
		if (requestCode==3 && Settings.System.canWrite(this))
		{
			new RingtoneFileTask(PendingAction.path,PendingAction.title,PendingAction.callback,PendingAction.action,this).execute(new String[]{""});
		}
		else if (requestCode==2 && resultCode==RESULT_OK && data!=null)
		{
			ContentValues values=new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,contactRingtoneUri.toString());
			getContentResolver().update(data.getData(),values,null,null);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		if (requestCode!=1 || grantResults.length==0)
		{
			return;
		}
		for (int result:grantResults)
		{
			if (result!=PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
		}
		// Action 100 is fixed here, so a full grant of request 1 always leads to the contact
		// picker, whatever PendingAction.action holds.
		new RingtoneFileTask(PendingAction.path,PendingAction.title,PendingAction.callback,100,this).execute(new String[]{""});
	}
}
