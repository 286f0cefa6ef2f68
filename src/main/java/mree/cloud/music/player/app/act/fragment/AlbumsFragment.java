/*
 * Shows albums in a grid that an AlbumsLoadTask fills in the background; it posts one SongInfo per
 * album through a main-thread handler. The lifecycle order matters: onCreate builds the handler,
 * onCreateView starts the adapter and the task, and onActivityCreated fetches the input method
 * manager that the menu and clicks use. The search box filters once three characters are typed.
 * Tapping an album opens a DetailFragment for that album and artist and sends the album name as
 * the title.
 */
package mree.cloud.music.player.app.act.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.android.gms.ads.AdView;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.act.adapter.AlbumAdapter;
import mree.cloud.music.player.app.ads.admob.banner.AdBannerLoader;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.task.AlbumsLoadTask;
import mree.cloud.music.player.app.util.Constants;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.FragmentType;
import mree.play.from.cloudist.app.R;

public class AlbumsFragment extends Fragment {

    public interface AlbumsCallback {
    }

    private static final String TAG = AlbumsFragment.class.getSimpleName();
    /**
     * Set to an empty list in loadAlbums; the rows arrive through the handler, not through this
     * list.
     */
    private ArrayList<SongInfo> songs;
    private GridView albumGrid;
    private EditText searchBox;
    private AlbumAdapter albumAdapter;
    private View rootView;
    private InputMethodManager inputMethodManager;
    private AlbumsCallback callback;
    private Handler handler;

    public AlbumsFragment() {
    }

    /**
     * Neither parameter is stored; the fragment gets an empty argument bundle.
     */
    public static AlbumsFragment newInstance(String param1, String param2) {
        AlbumsFragment fragment = new AlbumsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Receives the albums loaded in the background one by one
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message carries one SongInfo under AUDIO_INFO; this handler calls only
                // addSong, with no notifyDataSetChanged call after it.
                SongInfo audioInfo = (SongInfo) msg.getData().getSerializable("AUDIO_INFO");
                albumAdapter.addSong(audioInfo);
            }
        };
    }

    @Override
    public void onAttach (Context context){
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_album, container, false);
        if (rootView != null) {
            albumGrid = (GridView) rootView.findViewById(R.id.albumList);
        }
        ViewHelper.applyStyle(rootView);
        searchBox = (EditText) rootView.findViewById(R.id.filterView);
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter from three characters on, otherwise show all albums again
                if (s.toString().length() >= 3) {
                    albumAdapter.getFilter().filter(s.toString());
                } else {
                    albumAdapter.clear();
                    albumAdapter.addAll(albumAdapter.getSongs());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchBox.addTextChangedListener(textWatcher);
        albumGrid.requestFocus();
        // This call is not wrapped in a try block, so a failure here propagates out of
        // onCreateView.
        loadAlbums();
        sendTitle("Albums");
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdBannerLoader.load(getContext(), adView, getString(R.string.banner_ad_id));
        return rootView;
    }

    /**
     * An empty or null title falls back to "Albums".
     */
    private void sendTitle(String title) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title))
            bundle.putString("TITLE", title);
        else
            bundle.putString("TITLE", "Albums");
        msg.setData(bundle);
        MainActivity.titleHandler.sendMessage(msg);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MaterialMenuInflater
                .with(getContext())
                .setDefaultColor(ThemeUtils.getThemeColor(R.attr.titleTextColor))
                .inflate(R.menu.search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Hiding the box clears its text, which fires the watcher and restores all albums;
            // showing it focuses the box and opens the keyboard.
            case R.id.action_help: {
                if (searchBox != null) {
                    switch (searchBox.getVisibility()) {
                        case View.VISIBLE:
                            searchBox.setText("");
                            searchBox.setVisibility(View.GONE);
                            inputMethodManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
                            break;
                        case View.GONE:
                            searchBox.setVisibility(View.VISIBLE);
                            searchBox.requestFocus();
                            inputMethodManager.showSoftInput(searchBox, 0);
                            break;
                    }
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadAlbums() {
        songs = new ArrayList<SongInfo>();
        // Album rows are read from the repository on the calling thread and then handed to the
        // task together with the handler.
        ArrayList<HashMap<String, String>> albums = SourceRepository.getAlbums();
        albumAdapter = new AlbumAdapter(getContext(), R.layout.layout_album_grid);
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setOnItemClickListener(createItemClickListener());
        // Submitted after the adapter is attached, so every posted SongInfo finds the adapter.
        DetailFragment.getExecutor().submit(new AlbumsLoadTask(handler, albums));
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SongInfo info = albumAdapter.getItem(position);
                Map<String, String> params = new HashMap<>();
                // Both the album name and the artist of the clicked item are passed, so the detail
                // screen receives the pair.
                params.put(Constants.KEY_FRAGMENT_TYPE, FragmentType.ALBUM.getCode().toString());
                params.put(Constants.KEY_ALBUM, info.getAlbum());
                params.put(Constants.KEY_ARTIST, info.getArtist());
                DetailFragment detailFragment = DetailFragment.newInstance(params);
                // Back returns to this grid through the "Albums" back stack entry.
                MainActivity.getMainFragmentManager().beginTransaction()
                        .replace(R.id.flContent, detailFragment)
                        .addToBackStack("Albums")
                        .commit();
                sendTitle(info.getAlbum());
                // Needs inputMethodManager from onActivityCreated and a view that is still
                // attached.
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        };
    }
}
