/*
 * Shows all playlists in a ListView backed by PlaylistAdapter2, filtered as the user types in the
 * search box. A tap builds the parameter map DetailFragment expects for FragmentType.PLAYLIST,
 * swaps that fragment into flContent on the back stack and sets the activity title to the
 * playlist's name. On creation the fragment also posts the playlists menu title to
 * MainActivity.titleHandler under the key TITLE.
 */
package mree.cloud.music.player.app.act.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.act.adapter.PlaylistAdapter2;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.util.Constants;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.PlaylistInfo;
import mree.cloud.music.player.common.ref.FragmentType;
import mree.play.from.cloudist.app.R;

/**
 * The playlists in a list that the search box filters by name. A row's options button renames,
 * keeps offline or deletes the playlist; a tap opens its songs.
 */
public class PlaylistsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlists, container, false);
        ViewHelper.applyStyle(rootView);
        // Both listeners capture this final local, so the tap and the filter work on the same
        // adapter.
        final PlaylistAdapter2 playlistAdapter = new PlaylistAdapter2(getContext(), R.layout.layout_playlist_row);
        // Loaded once per view creation, on the main thread. Changes made elsewhere appear only
        // after the view is built again.
        for (PlaylistInfo playlist : SourceRepository.getPlaylists()) {
            playlistAdapter.add(playlist);
        }
        ListView playlistList = (ListView) rootView.findViewById(R.id.playlistList);
        playlistList.setAdapter(playlistAdapter);
        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter, whose positions are those of the rows currently shown.
                PlaylistInfo playlist = playlistAdapter.getItem(position);
                Map<String, String> params = new HashMap<>();
                // The code is sent as a string because DetailFragment.newInstance takes only
                // strings and parses it back.
                params.put(Constants.KEY_FRAGMENT_TYPE, FragmentType.PLAYLIST.getCode().toString());
                params.put(Constants.KEY_PLAYLIST_ID, playlist.getId());
                // addToBackStack lets Back return to this list instead of leaving the screen.
                MainActivity.getMainFragmentManager().beginTransaction()
                        .replace(R.id.flContent, DetailFragment.newInstance(params))
                        .addToBackStack("Playlists")
                        .commit();
                getActivity().setTitle(playlist.getName());
            }
        });
        ((EditText) rootView.findViewById(R.id.filterView)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter is re-run on every text change with the whole current text.
                playlistAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The title is posted through the handler instead of being set directly. The message
        // carries it in its data bundle under TITLE.
        Message msg = MainActivity.titleHandler.obtainMessage();
        msg.getData().putString("TITLE", getString(R.string.main_menu_playlists));
        msg.sendToTarget();
        return rootView;
    }
}
