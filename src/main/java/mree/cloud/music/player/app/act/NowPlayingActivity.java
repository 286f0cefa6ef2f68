/*
 * Full-screen now-playing view over the shared MusicService taken from CmpDeviceService. It shows
 * the current song, a draggable queue of the songs after it, and a bottom bar that swaps between
 * playback buttons and a selection bar for removing songs. Three Handlers on the main looper are
 * kept in static fields, so code outside the class can reach the newest instance through the
 * static getters. One handler refreshes the buttons, one rebuilds the whole screen, and one
 * switches the bottom bar. Dragging a queue row rebuilds the service's AudioList so that playback
 * follows the new order.
 */
package mree.cloud.music.player.app.act;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mree.cloud.music.player.app.act.adapter.PlaylistAdapter;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.dialog.SongOptionsDialog;
import mree.cloud.music.player.app.util.AlbumArtLoader;
import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.services.MusicService;
import mree.cloud.music.player.common.model.AudioList;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.audio.AudioStatus;
import mree.play.from.cloudist.app.R;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class NowPlayingActivity extends AppCompatActivity
{
	private static final String TAG = NowPlayingActivity.class.getSimpleName();
	private MusicService musicService;
	private PlaylistAdapter playlistAdapter;
	/**
	 * Static, so they are reachable without an instance; each onCreate replaces them, so the
	 * getters return null before the first onCreate and the newest instance's handlers afterwards.
	 */
	private static Handler controllerHandler;
	private static Handler refreshHandler;
	private static Handler visibilityHandler;
	/**
	 * Set by updateMusicController and updateOptionBar, which look the views up again on each
	 * call; the visibility handler and the trash button use whatever these last hold.
	 */
	private LinearLayout musicControllerLayout;
	private LinearLayout optionLayout;
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		setTheme(ThemeUtils.getThemeResId(true));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_now_playing);
		ViewHelper.prepareLayout(findViewById(R.id.mainLayout));
		// Read once here; each later action on this screen goes through this reference.
		musicService = CmpDeviceService.getMusicService();
		
		ImageButton btnDown = (ImageButton) findViewById(R.id.btnDown);
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// overridePendingTransition after finish plays the slide-down animation in place
				// of the default one; onBackPressed does the same.
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
			}
		});

		// Order matters: setupPlaylist creates playlistAdapter, which updateOptionBar reads, so
		// the option bar has to be filled after the playlist.
		updateNowPlaying();
		setupPlaylist();
		
		updateMusicController();
		updateOptionBar();

		// Each handler catches and logs any exception, so a failed redraw does not propagate out
		// of the main thread's message loop.
		controllerHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					updateMusicController();
				}
				catch (Exception ex)
				{
					Log.e(TAG, ""+ex.getMessage());
				}
			}
		};

		// Full redraw in the same order as onCreate: song details, a fresh queue adapter built
		// from the service list, buttons, then the option bar.
		refreshHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					updateNowPlaying();
					setupPlaylist();
					updateMusicController();
					updateOptionBar();
				}
				catch (Exception ex)
				{
					Log.e(TAG, ""+ex.getMessage());
				}
			}
		};

		// A msg.what above zero shows the selection bar and hides the playback buttons, and below
		// zero does the reverse. Zero changes no visibility but still refreshes both bars.
		// Example: sendEmptyMessage(1) enters selection mode and sendEmptyMessage(-1) leaves it.
		visibilityHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				try 
				{
					if(msg.what > 0) {
						musicControllerLayout.setVisibility(View.GONE);
						optionLayout.setVisibility(View.VISIBLE);
					}
					else if(msg.what < 0){
						musicControllerLayout.setVisibility(View.VISIBLE);
						optionLayout.setVisibility(View.GONE);
					}
					updateMusicController();
					updateOptionBar();
				}
				catch (Exception ex)
				{
					Log.e(TAG, ""+ex.getMessage());
				}
			}
		};
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}
	
	/**
	 * Counts the entries in the adapter's selection map whose value is true, then arms the trash
	 * icon with a listener that removes those songs. Example: selections {a=true, b=false, c=true}
	 * show 2.
	 */
	private void updateOptionBar() {
        optionLayout = (LinearLayout) findViewById( R.id.optionLayout );
		TextView itemCount = (TextView) findViewById(R.id.tvCount);
		MaterialIconView removeSong = (MaterialIconView) findViewById(R.id.ivTrash);
		int countSong = 0; 
		final Map<String, Boolean> selected = playlistAdapter.getSelections();
		for (Iterator<String> iterator = selected.keySet().iterator(); iterator.hasNext();) {
			String songId = iterator.next();
			if(selected.get(songId))
				countSong++;
		}
		itemCount.setText(countSong + " songs choosed...");

		// The listener keeps the selection map read in this call; the listener is replaced on each
		// updateOptionBar, so it uses the map from the latest update.
		removeSong.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Rows are walked from the last, so a removal does not shift the rows still to come.
				for (int idx = playlistAdapter.getItemList().size() - 1; idx >= 0; idx--) {
					String songId = playlistAdapter.getItemList().get(idx).getId();
					if(selected.get(songId)) {
						// Each selected song is removed both from the adapter's rows and, by id,
						// from the service's AudioList.
						playlistAdapter.removeItem(idx);
						musicService.getAudioList().removeSong(songId);
					}
				}
				// The refresh message rebuilds the queue from the service list after the removals.
				// The bar then goes back to the playback buttons directly, not through the
				// visibility handler.
				NowPlayingActivity.getRefreshHandler().sendEmptyMessage(0);
				musicControllerLayout.setVisibility(View.VISIBLE);
				optionLayout.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * Looks up the buttons, reattaches their listeners and sets the play icon from the service
	 * state on each call, so calling it after a playback change brings the icon in line.
	 */
	private void updateMusicController()
	{
		musicControllerLayout = (LinearLayout) findViewById( R.id.musicController );
		final ImageButton prev = (ImageButton) findViewById(R.id.tb_prev);
		final ImageButton playButton = (ImageButton) findViewById(R.id.tb_play);
		final ImageButton next = (ImageButton) findViewById(R.id.tb_next);

		prev.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				musicService.playPrevious();
			}
		});
		next.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				musicService.playNext(true);
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The toggle swaps the icon itself, since no redraw message follows this click.
				if(musicService.isPlaying()) {
					musicService.pause();
					playButton.setImageResource(R.drawable.ic_play_white);
				}
				else {
					musicService.resume();
					playButton.setImageResource(R.drawable.ic_pause_white);
				}
			}
		});
		
		/* Set button icons */
		if(musicService.isPlaying())
		{
			playButton.setImageResource(R.drawable.ic_pause_white);
		} else {
			playButton.setImageResource(R.drawable.ic_play_white);
		}
	}
	
	/**
	 * Replaces the adapter on each call with one built by buildPlaylistItems, so the queue follows
	 * the service's current list and play order.
	 */
	private void setupPlaylist()
	{
		final DragListView draglistview = (DragListView) findViewById(R.id.draglistview);
		draglistview.getRecyclerView().setVerticalScrollBarEnabled(true);
		draglistview.setDragListListener(new DragListView.DragListListenerAdapter()
		{
			@Override
			public void onItemDragStarted(int position)
			{
			}
			
			@Override
			public void onItemDragEnded(int fromPosition, int toPosition)
			{
				// Dropping an item back on its own position changes nothing, and repeat one shows
				// only copies of the current song, so the service list is left as it is.
				if (fromPosition != toPosition && !musicService.isLoopOne())
				{
					/* Update play order */
					List<SongInfo> orderedSongs = new ArrayList<SongInfo>();
					List<Integer> playOrder = new ArrayList<Integer>();
					// Without repeat all the songs played before the current one are not shown, so
					// they keep their place first. The current song follows, then the queue in its
					// on-screen order. The play order is then the identity 0..n-1, so playback
					// follows exactly that list. Example: current A with the queue shown as C, B
					// gives list [A, C, B] and play order [0, 1, 2].
					AudioList old = musicService.getAudioList();
					// getOrderOfSong gives the current song's position in the play order. With
					// repeat all, before is 0, because the songs before the current one are
					// already shown at the end of the queue.
					int before = musicService.isLoop() ? 0 : old.getOrderOfSong(musicService.getCurrentSong());
					for (int j = 0; j < before; j++)
					{
						// Songs are taken through the play order, not the list order, so the new
						// list keeps them in the sequence in which they were played.
						orderedSongs.add(old.getList().get(old.getPlayOrder().get(j)));
					}
					orderedSongs.add(musicService.getCurrentSong()); /* Nowplaying */
					orderedSongs.addAll(playlistAdapter.getItemList()); /* Playlist */
					for (int i = 0; i < orderedSongs.size(); i++)
					{
						playOrder.add(i);
					}

					AudioList audio = new AudioList();
					audio.setList(orderedSongs);
					audio.setPlayOrder(playOrder);
					// The service receives a whole new AudioList, not an edit of the old one.
					musicService.updateAudioList(audio);
				}
			}
		});

		draglistview.setLayoutManager(new LinearLayoutManager(this));
		playlistAdapter = new PlaylistAdapter(buildPlaylistItems(),
				createItemListener(), R.layout.layout_now_playing_row,
				R.id.ivDrag, false);
		draglistview.setAdapter(playlistAdapter, true);
		draglistview.setCanDragHorizontally(false);
		draglistview.setScrollingEnabled(true);
		draglistview.setCustomDragItem(null);
	}
	
	/**
	 * Tapping a queue row plays that song directly through the service.
	 */
	private SongSelectListener createItemListener()
	{
		return new SongSelectListener()
		{
			
			@Override
			public void onSongSelected(final SongInfo song)
			{
					musicService.play(song);
			}
		};
	}
	
	/* Songs queued after the current one, wrapping around when the whole list repeats */
	private List<SongInfo> buildPlaylistItems()
	{
		
		List<SongInfo> songs = new ArrayList<SongInfo>();
		
		AudioList playlist = musicService.getAudioList();
		List<SongInfo> nexts = new ArrayList<SongInfo>();
		List<SongInfo> prevs = new ArrayList<SongInfo>();
		// i is the current song's position in the play order. The loop splits the other positions
		// into those before and after it and skips i itself. Example: five songs with i = 2 put
		// positions 0 and 1 in prevs and 3 and 4 in nexts, so repeat all shows 3, 4, 0, 1 and no
		// repeat shows 3, 4.
		int i = musicService.getAudioList().getOrderOfSong(musicService.getCurrentSong());
		
		for (int j = 0; j < playlist.getPlayOrder().size(); j++)
		{
			Integer currOrder = playlist.getPlayOrder().get(j);
			// currOrder indexes the song list, mapping a play position to its song.
			SongInfo currSong = playlist.getList().get(currOrder);
			
			if (i > j)
			{
				prevs.add(currSong);
			} else if (i < j)
			{
				nexts.add(currSong);
			}
		}
		
		// With repeat one the queue holds 21 copies of the current song, since j runs from 0 to 20
		// inclusive; the drag listener leaves the service list alone in this mode.
		if (musicService.isLoopOne())
		{
			for (int j = 0; j <= 20; j++)
			{
				songs.add(musicService.getCurrentSong());
			}
		}
		else if (musicService.isLoop())
		{
			songs.addAll(nexts);
			songs.addAll(prevs);
		}
		else
		{
			songs.addAll(nexts);
		}
		
		return songs;
	}
	
	private void updateNowPlaying()
	{
		/* UI Components */
		ImageView ivAlbum = (ImageView) findViewById(R.id.ivAlbum);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvArtist = (TextView) findViewById(R.id.tvArtist);
		TextView tvSource = (TextView) findViewById(R.id.tvSource);
		TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
		ImageButton opsButton = (ImageButton) findViewById( R.id.opsButton );
		// Captured as final, so the options button opens the dialog for the song shown at this
		// redraw.
		final SongInfo songInfo = musicService.getCurrentSong();
		tvTitle.setText(songInfo.getTitle());
		tvTitle.setTypeface(null, Typeface.BOLD);
		tvTitle.setTextColor(Color.GREEN);
		tvArtist.setText(songInfo.getArtist());
		IconUtils.setSourceText(tvSource, songInfo.getSourceType());
		// The status is read again from SourceRepository by song id on each redraw and written
		// onto the song object itself.
		songInfo.setStatus(AudioStatus.get(SourceRepository.getSongStatus(songInfo.getId())));
		// A null status leaves the label as it was last set.
		if (songInfo.getStatus() != null)
			{
				// Locale.ENGLISH keeps the upper-casing independent of the device language; a
				// Turkish locale, for example, would upper-case i to a dotted capital.
				tvStatus.setText(songInfo.getStatus().getDesc().toUpperCase(Locale.ENGLISH));
				// Only OFFLINE makes the label visible. ONLINE and CACHED hide it but keep its
				// space, because they use INVISIBLE rather than GONE.
				switch (songInfo.getStatus())
				{
					case ONLINE:
						tvStatus.setVisibility(View.INVISIBLE);
						break;
					case OFFLINE:
						tvStatus.setVisibility(View.VISIBLE);
						tvStatus.setTextColor(Color.GREEN);
						break;
					case CACHED:
						tvStatus.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
				}
			}
		AlbumArtLoader.load(this, songInfo,
				ivAlbum);
		opsButton.setImageDrawable(IconUtils.createIcon(MaterialDrawableBuilder.IconValue.DOTS_VERTICAL, ThemeUtils.getThemeColor(R.attr.titleTextDarkColor), false));
		opsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				final SongOptionsDialog songOptionsDialog = 
					new SongOptionsDialog(NowPlayingActivity.this, songInfo);
				AlertDialog dialog = songOptionsDialog.createBuilder().create();
				// The created dialog is handed back to its helper before it is shown, so the
				// helper can refer to it.
				songOptionsDialog.setDialog(dialog);
				dialog.show();
			}
		});
	}
	
	/**
	 * Null before the first onCreate; a message here redraws only the playback buttons.
	 */
	public static Handler getControllerHandler()
	{
		return controllerHandler;
	}
	
	/**
	 * Any message here rebuilds the whole screen.
	 */
	public static Handler getRefreshHandler()
	{
		return refreshHandler;
	}
	
	/**
	 * The message's what value picks which bottom bar is shown, as handled in onCreate.
	 */
	public static Handler getVisibilityHandler()
	{
		return visibilityHandler;
	}

	public interface SongSelectListener
	{
		void onSongSelected(SongInfo song);
	}
}
