/*
 * Shows a song list chosen by the fragment arguments and starts playback from it. newInstance
 * copies a string map into the arguments. onCreateView parses the FragmentType code, loads the
 * matching songs from SourceRepository on the main thread and binds them to a ListView through
 * SongAdapter. A tap hands the whole loaded list to the MusicService as its new AudioList and then
 * plays the tapped song. The songs field is therefore shared by the adapter and the click handler.
 */
package mree.cloud.music.player.app.act.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.executor.TaskExecutor;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.services.MusicService;
import mree.cloud.music.player.app.util.Constants;
import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.AudioList;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.FragmentType;
import mree.play.from.cloudist.app.R;

/**
 * The songs of an account (FragmentType.ACCOUNT), of an album by an artist (ALBUM) or of a
 * playlist (PLAYLIST). A tap queues the listed songs and plays from the tapped one.
 */
public class DetailFragment extends Fragment {

    /**
     * Replaced in onCreateView. The adapter and play() use this same list object, so a ListView
     * position is a position here.
     */
    private List<SongInfo> songs = new ArrayList<>();

    public DetailFragment() {
    }

    /**
     * The shared background executor (TaskExecutor's).
     */
    public static ExecutorService getExecutor() {
        return TaskExecutor.getExecutor();
    }

    /**
     * params: Constants.KEY_FRAGMENT_TYPE (a FragmentType code), and KEY_ACCOUNT_ID, KEY_ALBUM
     * and KEY_ARTIST, or KEY_PLAYLIST_ID.
     */
    public static DetailFragment newInstance(Map<String, String> params) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        // Every value is stored as a string, so the type code has to be parsed back in
        // onCreateView.
        for (Map.Entry<String, String> param : params.entrySet()) {
            args.putString(param.getKey(), param.getValue());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        ViewHelper.applyStyle(rootView);
        Bundle args = getArguments();
        // A missing or non-numeric type argument throws here. FragmentType.get maps the parsed
        // code back to its value, such as the PLAYLIST code sent by PlaylistsFragment.
        FragmentType type = FragmentType.get(Integer.parseInt(args.getString(Constants.KEY_FRAGMENT_TYPE)));
        // Any type other than ALBUM or PLAYLIST, ACCOUNT included, falls through to the account
        // query.
        if (type == FragmentType.ALBUM) {
            songs = SourceRepository.getAlbumSongs(args.getString(Constants.KEY_ALBUM), args.getString(Constants.KEY_ARTIST));
        } else if (type == FragmentType.PLAYLIST) {
            songs = SourceRepository.getPlaylistSongs(args.getString(Constants.KEY_PLAYLIST_ID));
        } else {
            songs = SourceRepository.getSongs(args.getString(Constants.KEY_ACCOUNT_ID));
        }
        ListView songList = (ListView) rootView.findViewById(R.id.songList);
        // tvEmpty is shown in place of the list when the query returned no songs.
        songList.setEmptyView(rootView.findViewById(R.id.tvEmpty));
        songList.setAdapter(new SongAdapter(getContext(), songs));
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes songs directly, because SongAdapter has no filter and wraps
                // this same list.
                play(songs.get(position));
            }
        });
        return rootView;
    }

    private void play(SongInfo song) {
        MusicService musicService = CmpDeviceService.getMusicService();
        // With no service available the tap only shows a toast, and the queue is left unchanged.
        if (musicService == null) {
            Toast.makeText(getContext(), R.string.main_no_music_service, Toast.LENGTH_SHORT).show();
            return;
        }
        // The queue is replaced first, so the song passed to play is one of the new queue's
        // entries.
        musicService.updateAudioList(new AudioList(songs));
        musicService.play(song);
    }

    private static class SongAdapter extends ArrayAdapter<SongInfo> {

        SongAdapter(Context context, List<SongInfo> songs) {
            super(context, R.layout.layout_detail_row, songs);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused when one is given. Styling and every field are set again,
            // so nothing from the previous song remains.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.layout_detail_row, parent, false);
            ViewHelper.applyStyle(row);
            // The title falls back to the file name when it is null or empty.
            SongInfo song = getItem(position);
            ((TextView) row.findViewById(R.id.tvTitle)).setText(TextUtils.isEmpty(song.getTitle()) ? song.getFileName() : song.getTitle());
            ((TextView) row.findViewById(R.id.tvArtist)).setText(song.getArtist());
            // Durations are milliseconds. For example, 185000 gives 185 seconds, shown as 3:05
            // (185/60 = 3, 185%60 = 5). Anything under one second shows as empty text.
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            long seconds = song.getDuration() / 1000;
            ((TextView) row.findViewById(R.id.tvDuration)).setText(seconds > 0
                    ? String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60) : "");
            // The source column shows the song's SourceType as an icon instead of text.
            IconUtils.setSourceIcon((TextView) row.findViewById(R.id.tvSource), song.getSourceType());
            return row;
        }
    }
}
