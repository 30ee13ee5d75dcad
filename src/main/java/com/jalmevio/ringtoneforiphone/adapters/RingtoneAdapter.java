/*
 * Shows a list of ringtones in which each header row can expand into one child row of actions, and
 * previews each ringtone from a raw resource. Headers (type 0) and children (type 1) live in one
 * flat list; a collapsed header keeps its child in its children list, while an expanded header has
 * children null, its child sits right after it and expanded[] marks its index. Tapping play
 * replaces the shared player in RingtoneActivity, records playingPath, requests audio focus and
 * refreshes every row so only the playing header shows pause. Child rows pass the file name, title
 * and an action code to RingtoneFileTask, sometimes after an ad, a write-settings prompt or a
 * contacts permission request.
 */
package com.jalmevio.ringtoneforiphone.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bestringtoneforiphone.iphoneringtone.R;
import com.jalmevio.ringtoneforiphone.activities.RingtoneActivity;
import com.jalmevio.ringtoneforiphone.utils.AdHelper;
import com.jalmevio.ringtoneforiphone.utils.PendingAction;
import com.jalmevio.ringtoneforiphone.utils.RingtoneFileTask;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Static fields are shared by every adapter instance, and each new adapter overwrites context and
 * activity.
 */
@SuppressLint("WrongConstant")
public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Incremented on each expand and never reset in this class.
	 */
	public static int expandCount;
	/**
	 * File name of the preview being played, or null after the user stops it; it is compared with
	 * each header's fileName while the player is playing.
	 */
	public static String playingPath;
	/**
	 * Both set from the same RingtoneActivity in the constructor; context is cast back to Activity
	 * when contacts permission is requested.
	 */
	public static Context context;
	public static RingtoneActivity activity;
	AudioManager audioManager;
	AudioAttributes audioAttributes;
	/**
	 * Rebuilt by each requestPlaybackFocus call on Android O and later; once it is non-null,
	 * abandonPlaybackFocus uses it rather than the legacy listener.
	 */
	AudioFocusRequest focusRequest;
	LegacyFocusListener legacyListener;
	/**
	 * One flag per list position, with its length fixed at construction; true marks a header whose
	 * child row is currently inserted after it.
	 */
	boolean[] expanded;
	public List<RingtoneItem> items;
	/**
	 * Last header whose more button or title was tapped; headerHolder below is set together with
	 * it.
	 */
	public RingtoneItem selectedItem;
	HeaderViewHolder headerHolder;
	boolean[] checked;

	public RingtoneAdapter(RingtoneActivity ringtoneActivity,List<RingtoneItem> ringtoneItems)
	{
		items=ringtoneItems;
		context=ringtoneActivity;
		expanded=new boolean[items.size()];
		checked=new boolean[items.size()];
		activity=ringtoneActivity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// viewType comes from getItemViewType, which is the item's type: 0 builds a header row, 1
		// builds a child row, and any other value yields no holder.
		LayoutInflater layoutInflater=(LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (viewType)
		{
			default:
				return null;
			case 0://header
				return new HeaderViewHolder(
						layoutInflater.inflate(R.layout.recycle_header,parent,false));
			case 1://child
				return new ChildViewHolder(
						layoutInflater.inflate(R.layout.recycler_child,parent,false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int position)
	{
		// The item's type picks the branch, so the cast below relies on RecyclerView having
		// created the holder from the same getItemViewType value.
		RingtoneItem currentItem=items.get(position);
		switch (currentItem.type)
		{
			case 0://header
				final HeaderViewHolder headerHolder=(HeaderViewHolder)rowHolder;
				headerHolder.item=currentItem;
				headerHolder.titleView.setText(currentItem.title);
				// Holders are recycled, so each bind first resets to the stopped look; the block
				// below restores the playing look only for the header whose fileName equals
				// playingPath.
				headerHolder.equalizerView.b();
				headerHolder.equalizerView.setVisibility(View.GONE);
				headerHolder.playButton.setImageResource(R.drawable.ic_play);
				headerHolder.moreButton.setVisibility(View.VISIBLE);
				if (RingtoneActivity.mediaPlayer.isPlaying())
				{
					if (playingPath.equals(currentItem.fileName))
					{
						headerHolder.equalizerView.a();
						headerHolder.equalizerView.setVisibility(View.VISIBLE);
						headerHolder.playButton.setImageResource(R.drawable.ic_pause);
						headerHolder.moreButton.setVisibility(View.GONE);
					}
				}
				headerHolder.playButton.setOnClickListener(
						new View.OnClickListener()
						{

							@Override
							public void onClick(View view)
							{
								// A tap on the header that is playing stops playback, gives back
								// focus and refreshes all rows; any other tap starts this header's
								// preview and replaces whatever was playing.
								if (RingtoneActivity.mediaPlayer.isPlaying())
								{
									if (playingPath.equals(currentItem.fileName))
									{
										playingPath=null;
										RingtoneActivity.mediaPlayer.stop();
										abandonPlaybackFocus();
										headerHolder.equalizerView.b();
										headerHolder.equalizerView.setVisibility(View.GONE);
										headerHolder.playButton.setVisibility(View.VISIBLE);
										headerHolder.moreButton.setVisibility(View.VISIBLE);
										((ImageView)view).setImageResource(R.drawable.ic_play);
										notifyDataSetChanged();
										return;
									}
								}
								// playingPath must contain a '.'. "bell.mp3" maps to raw
								// resource "bell"; with no dot, substring(0,-1) throws.
								playingPath=currentItem.fileName;
								audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
								// The old player is stopped, reset and released before a new one
								// is created, so only one preview plays at a time.
								if (RingtoneActivity.mediaPlayer!=null)
								{
									RingtoneActivity.mediaPlayer.stop();
									RingtoneActivity.mediaPlayer.reset();
									RingtoneActivity.mediaPlayer.release();
									abandonPlaybackFocus();
								}


								// the raw resource is named after the file name without its extension
								RingtoneActivity.mediaPlayer=MediaPlayer.create(context,context.getResources().getIdentifier(
										playingPath.substring(0,playingPath.lastIndexOf('.')),"raw",context.getPackageName()));
								// start() runs whatever value requestPlaybackFocus returns.
								requestPlaybackFocus();
								RingtoneActivity.mediaPlayer.start();
								// start() comes before the refresh so that rebinding sees
								// isPlaying() true and draws the pause icon and equalizer on this
								// header only.
								notifyDataSetChanged();
								RingtoneActivity.mediaPlayer.setOnCompletionListener(new CompletionListener());
							}

							// When a preview ends on its own, isPlaying() turns false, so the
							// refresh puts every header back to its play icon.
							class CompletionListener implements MediaPlayer.OnCompletionListener
							{

								@Override
								public void onCompletion(MediaPlayer player)
								{
									abandonPlaybackFocus();
									notifyDataSetChanged();
								}
							}
						});
				headerHolder.moreButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						RingtoneAdapter.this.headerHolder=headerHolder;
						selectedItem=currentItem;
						int count=1;
						// Expanding sets children to null, so null here means the header is
						// expanded and this branch collapses it; otherwise the else branch expands
						// it.
						if (currentItem.children==null)
						{
							// collapse: move the child row out of the list into the item
							currentItem.children=new ArrayList<>();
							int index=items.indexOf(headerHolder.item);
							int next=index+1;
							// Only a type 1 row directly after the header is taken back; if none
							// is there, count becomes 0 and no removal is reported.
							if (items.size()>next && items.get(next).type==1)
							{
								currentItem.children.add(items.remove(next));
							}
							else
							{
								notifyItemRangeRemoved(next,0);
								expanded[index]=false;
								count=0;
							}
							notifyItemRangeRemoved(next,count);
							expanded[index]=false;
						}
						else
						{
							// collapse every expanded header, then insert this item's children
							for (int k=0;k<expanded.length;k++)
							{
								RingtoneItem header=items.get(k);
								if (expanded[k])
								{
									header.children=new ArrayList<>();
									int next=k+1;
									int removed;
									if (items.size()>next && items.get(next).type==1)
									{
										header.children.add(items.remove(next));
										removed=1;
									}
									else
									{
										notifyItemRangeRemoved(next,0);
										expanded[k]=false;
										removed=0;
									}
									notifyItemRangeRemoved(next,removed);
									expanded[k]=false;
								}
							}
							// The index is looked up again because the loop above may have removed
							// a row before this header.
							int index=items.indexOf(headerHolder.item);
							int start=index+1;
							Iterator<RingtoneItem> iterator=currentItem.children.iterator();
							int j=start;
							while (iterator.hasNext())
							{
								RingtoneItem child=iterator.next();
								items.add(j,child);
								j += 1;
							}
							// j-index-1 is the number of children inserted: for H0 at index 0 with
							// one child, start is 1 and j ends at 2, so one row is reported
							// inserted at position 1.
							notifyItemRangeInserted(start,j-index-1);
							currentItem.children=null;
							expanded[index]=true;
							expandCount += 1;
						}
					}
				});
				// Tapping the title toggles the header exactly as the more button does.
				headerHolder.titleView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						RingtoneAdapter.this.headerHolder=headerHolder;
						selectedItem=currentItem;
						int count=1;
						if (currentItem.children==null)
						{
							// collapse: move the child row out of the list into the item
							currentItem.children=new ArrayList<>();
							int index=items.indexOf(headerHolder.item);
							int next=index+1;
							if (items.size()>next && items.get(next).type==1)
							{
								currentItem.children.add(items.remove(next));
							}
							else
							{
								notifyItemRangeRemoved(next,0);
								expanded[index]=false;
								count=0;
							}
							notifyItemRangeRemoved(next,count);
							expanded[index]=false;
						}
						else
						{
							// collapse every expanded header, then insert this item's children
							for (int k=0;k<expanded.length;k++)
							{
								RingtoneItem header=items.get(k);
								if (expanded[k])
								{
									header.children=new ArrayList<>();
									int next=k+1;
									int removed;
									if (items.size()>next && items.get(next).type==1)
									{
										header.children.add(items.remove(next));
										removed=1;
									}
									else
									{
										notifyItemRangeRemoved(next,0);
										expanded[k]=false;
										removed=0;
									}
									notifyItemRangeRemoved(next,removed);
									expanded[k]=false;
								}
							}
							int index=items.indexOf(headerHolder.item);
							int start=index+1;
							Iterator<RingtoneItem> iterator=currentItem.children.iterator();
							int j=start;
							while (iterator.hasNext())
							{
								RingtoneItem child=iterator.next();
								items.add(j,child);
								j += 1;
							}
							notifyItemRangeInserted(start,j-index-1);
							currentItem.children=null;
							expanded[index]=true;
							expandCount += 1;
						}
					}
				});
				return;
			case 1://child
				ChildViewHolder viewHolder=(ChildViewHolder)rowHolder;
				viewHolder.item=currentItem;
				viewHolder.titleView.setText(items.get(position).title);

				// position - 1 is the header's index, since a child row sits right after its
				// header; the ringtone and notification rows wait for the ad to complete when ads
				// are enabled, while the alarm row never shows one.
				viewHolder.ringtoneLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (AdHelper.AdConfig.isEnabled())
						{
							AdHelper.getInstance().show(activity, new AdHelper.AdCallback()
							{
								@Override
								public void onComplete()
								{
									// Actions are RingtoneManager's types for the ringtone,
									// notification and alarm rows; the contact and share rows use 100 and 101.
									handleRingtoneAction(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_RINGTONE, context, (position - 1));
								}
							});
						}
						else
						{
							handleRingtoneAction(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_RINGTONE, context, (position - 1));
						}
					}
				});

				viewHolder.alarmLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						handleRingtoneAction(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_ALARM, context, (position - 1));
					}
				});

				viewHolder.notificationLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (AdHelper.AdConfig.isEnabled())
						{
							AdHelper.getInstance().show(activity, new AdHelper.AdCallback()
							{
								@Override
								public void onComplete()
								{
									handleRingtoneAction(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_NOTIFICATION, context, (position - 1));
								}
							});
						}
						else
						{
							handleRingtoneAction(currentItem.fileName, currentItem.title, RingtoneManager.TYPE_NOTIFICATION, context, (position - 1));
						}
					}
				});

				viewHolder.contactLayout.setOnClickListener(
						new View.OnClickListener()
						{

							@Override
							public void onClick(View view)
							{
								// Path and title are recorded before the permission check, so they
								// are set on both the granted branch and the request branch.
								PendingAction.path=currentItem.fileName;
								PendingAction.title=currentItem.title;
								PendingAction.callback=null;
								if (hasContactsPermission())
								{
									// With both contacts permissions held the task runs at once;
									// otherwise only the permission request is made and no task
									// starts here.
									new RingtoneFileTask(currentItem.fileName,currentItem.title,null,100,context).execute(new String[]{""});
									return;
								}
								requestContactsPermission();
							}
						});
				viewHolder.shareLayout.setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// Sharing needs no permission check and starts the task directly.
								new RingtoneFileTask(currentItem.fileName,currentItem.title,null,101,context).execute(new String[]{""});
							}
						});
				return;
		}
	}

	public boolean hasContactsPermission()
	{
		// Both READ_CONTACTS and WRITE_CONTACTS must be granted; if either one is missing, this
		// returns false.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestContactsPermission()
	{
		// Request code 1; the answer goes to the activity's onRequestPermissionsResult, not to
		// this adapter. The cast holds because context is the RingtoneActivity given to the
		// constructor.
		ActivityCompat.requestPermissions((Activity)context, new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS }, 1);
	}

	@Override
	public int getItemViewType(int position)
	{
		return items.get(position).type;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * On Android M and later without write-settings permission, a non-cancelable prompt is shown
	 * instead of running the task; otherwise RingtoneFileTask starts with activity as its context.
	 */
	public void handleRingtoneAction(final String path, final String title, final int action, final Context context, int headerPosition)
	{
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.System.canWrite(context)))
		{
			final Dialog dialog = new Dialog(activity);
			Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			// FEATURE_NO_TITLE must be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_permission_overlay);
			dialog.setCancelable(false);
			dialog.findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			// Yes stores the action in PendingAction before opening the system settings screen
			// with request code 3, so the activity can match the result; No only dismisses and
			// stores nothing.
			dialog.findViewById(R.id.tvYes).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					PendingAction.path = path;
					PendingAction.title = title;
					PendingAction.action = action;
					PendingAction.callback = null;
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + context.getPackageName()));
					activity.startActivityForResult(intent, 3);
					dialog.dismiss();
				}
			});
			dialog.show();
			return;
		}
		new RingtoneFileTask(path, title, null, action, activity).execute(new String[] { "" });
	}

	public boolean requestPlaybackFocus()
	{
		// A new request is built on each call: on O and later an AudioFocusRequest for media
		// music, and before that a legacy STREAM_MUSIC request with a new listener.
		audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int result;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
		{
			audioAttributes=new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
			// new Handler() binds to the calling thread's looper, so focus callbacks arrive on the
			// thread that started playback.
			focusRequest=new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(audioAttributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(new FocusListener(),new Handler()).build();
			result=audioManager.requestAudioFocus(focusRequest);
		}
		else
		{
			legacyListener=new LegacyFocusListener();
			result=audioManager.requestAudioFocus(legacyListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
		// A delayed grant (AUDIOFOCUS_REQUEST_DELAYED) also returns false.
		return result==AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Gives back the focus of the last request, so other apps' audio resumes once the preview ends.
	 */
	public void abandonPlaybackFocus()
	{
		// focusRequest and legacyListener are set only after audioManager is assigned, so before
		// any request nothing is called.
		if (focusRequest!=null)
		{
			audioManager.abandonAudioFocusRequest(focusRequest);
		}
		else if (legacyListener!=null)
		{
			audioManager.abandonAudioFocus(legacyListener);
		}
	}

	/**
	 * Both listeners have empty bodies, so focus changes do not alter playback.
	 */
	class FocusListener implements AudioManager.OnAudioFocusChangeListener
	{
		@Override
		public void onAudioFocusChange(int focusChange) { }
	}

	class LegacyFocusListener implements AudioManager.OnAudioFocusChangeListener
	{
		@Override
		public void onAudioFocusChange(int focusChange){}
	}

	/**
	 * Header row with a title, a play button, an equalizer that is shown while playing, and the
	 * more button, which is hidden while playing.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		EqualizerView equalizerView;
		public TextView titleView;
		public RingtoneItem item;
		public ImageView moreButton;
		public ImageView playButton;
		public RelativeLayout rowLayout;

		public HeaderViewHolder(View itemView)
		{
			super(itemView);
			titleView=itemView.findViewById(R.id.header_title);
			rowLayout=itemView.findViewById(R.id.relativeFull);
			playButton=itemView.findViewById(R.id.btn_play);
			equalizerView=itemView.findViewById(R.id.equalizer_view);
			moreButton=itemView.findViewById(R.id.moreImg);
		}
	}

	/**
	 * Child row under a header with five tappable actions: ringtone, alarm, notification, contact
	 * and share.
	 */
	private static class ChildViewHolder extends RecyclerView.ViewHolder
	{

		public RelativeLayout notificationLayout;
		public RelativeLayout alarmLayout;
		public RelativeLayout contactLayout;
		public RingtoneItem item;
		public RelativeLayout ringtoneLayout;
		public RelativeLayout shareLayout;
		public TextView titleView;

		public ChildViewHolder(View itemView)
		{
			super(itemView);
			titleView=itemView.findViewById(R.id.txt);
			notificationLayout=itemView.findViewById(R.id.relativeViewNotification);
			alarmLayout=itemView.findViewById(R.id.relativeViewAlaram);
			ringtoneLayout=itemView.findViewById(R.id.relativeViewRingtone);
			contactLayout=itemView.findViewById(R.id.relativeViewContact);
			shareLayout=itemView.findViewById(R.id.relativeViewShare);
		}
	}
}
