/*
 * Works in two steps: doInBackground inserts a MediaStore audio row and copies the raw resource's
 * bytes into it off the main thread, then onPostExecute, back on the main thread, uses the new URI
 * for the action and finally runs the callback. The file name fixes both the raw resource and the
 * MIME type. A failed copy ends the task quietly, with no action and no callback.
 */
package com.jalmevio.ringtoneforiphone.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.jalmevio.ringtoneforiphone.activities.RingtoneActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a ringtone's raw sound as a MediaStore audio file, then does the action with it: 1, 2 and
 * 4 make it the default ringtone, notification or alarm sound (RingtoneManager's TYPE_RINGTONE,
 * TYPE_NOTIFICATION and TYPE_ALARM), 100 lets the user pick a contact for it and 101 shares it.
 */
public class RingtoneFileTask extends AsyncTask<String,Void,Uri>
{
	private final String path;
	private final String title;
	private final Runnable callback;
	private final int action;
	private final Context context;
	private final String mimeType;

	public RingtoneFileTask(String path,String title,Runnable callback,int action,Context context)
	{
		this.path=path;
		this.title=title;
		this.callback=callback;
		this.action=action;
		this.context=context;
		// The text after the last dot picks the type: a name ending in .ogg gives audio/ogg, and
		// an extension MimeTypeMap does not know gives null.
		mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.')+1));
	}

	@Override
	protected Uri doInBackground(String... params)
	{
		ContentValues values=new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE,title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME,path);
		values.put(MediaStore.MediaColumns.MIME_TYPE,mimeType);
		// Only the flag matching the action is true; for 100 and 101 all three are false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE,action==RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,action==RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM,action==RingtoneManager.TYPE_ALARM);
		ContentResolver resolver=context.getContentResolver();
		Uri uri=resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,values);
		// The raw resource is found by the name without its extension, so a file name beep.ogg
		// looks up R.raw.beep.
		int rawId=context.getResources().getIdentifier(path.substring(0,path.lastIndexOf('.')),"raw",context.getPackageName());
		try (InputStream in=context.getResources().openRawResource(rawId);OutputStream out=resolver.openOutputStream(uri))
		{
			byte[] buffer=new byte[8192];
			// Copies in 8 KB chunks until read reports the end of the stream.
			for (int n;(n=in.read(buffer))>0;)
			{
				out.write(buffer,0,n);
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return uri;
	}

	@Override
	protected void onPostExecute(Uri uri)
	{
		if (uri==null)
		{
			return;
		}
		switch (action)
		{
			case RingtoneManager.TYPE_RINGTONE:
			case RingtoneManager.TYPE_NOTIFICATION:
			case RingtoneManager.TYPE_ALARM:
				RingtoneManager.setActualDefaultRingtoneUri(context,action,uri);
				break;
			case 100:
				// RingtoneActivity gives the picked contact this sound when the pick comes back.
				((RingtoneActivity)context).contactRingtoneUri=uri;
				((Activity)context).startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI),2);
				break;
			case 101:
				// The read grant lets the chosen app open the content URI it receives.
				Intent share=new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM,uri)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(Intent.createChooser(share,title));
				break;
		}
		// Runs after every successful save, also for actions the switch does not handle.
		if (callback!=null)
		{
			callback.run();
		}
	}
}
