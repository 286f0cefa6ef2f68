/*
 * Hosts the app's main screen. It swaps the top-level lists in flContent, keeps a now-playing line
 * in step with MusicService, and hands out its FragmentManager and itself through static fields.
 * onCreate publishes instance, fragmentManager and titleHandler so fragments and services can
 * reach the screen. onRestart and the add-account dialog's dismissal reload the accounts grid if
 * it is showing. Menu picks clear the back stack before showing a new list, so details opened from
 * the previous list do not remain stacked.
 */
package mree.cloud.music.player.app.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import mree.cloud.music.player.app.act.fragment.AccountsFragment;
import mree.cloud.music.player.app.act.fragment.AlbumsFragment;
import mree.cloud.music.player.app.act.fragment.PlaylistsFragment;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.dialog.AddAccountDialog;
import mree.cloud.music.player.app.player.AudioWidgetManager;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.services.MusicService;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.auth.SourceState;
import mree.play.from.cloudist.app.R;

/**
 * The main screen: hosts Accounts, Albums, Playlists and their details in flContent, and shows
 * the song playing in a line that opens PlaybackActivity. Its menu reaches the account folders,
 * adding an account and the player settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Sets the title from the "TITLE" entry of a message's data. Replaced by each onCreate.
     */
    public static Handler titleHandler;
    /**
     * Static and set in each onCreate, so it always belongs to the newest main screen.
     */
    private static FragmentManager fragmentManager;
    /**
     * Cleared in onDestroy only by the screen that set it.
     */
    private static MainActivity instance;
    private TextView nowPlayingView;

    public static FragmentManager getMainFragmentManager() {
        return fragmentManager;
    }

    /**
     * The running main screen, or null when there is none.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so the inflated views take the theme.
        setTheme(ThemeUtils.getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewHelper.prepareLayout(findViewById(R.id.activity_main));
        instance = this;
        fragmentManager = getSupportFragmentManager();
        // Bound to the main looper, so any thread may send the message and setTitle still runs on
        // the UI thread.
        titleHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message without TITLE clears the title to an empty string.
                setTitle(msg.getData().getString("TITLE", ""));
            }
        };
        nowPlayingView = (TextView) findViewById(R.id.tvNowPlaying);
        nowPlayingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PlaybackActivity.class));
            }
        });
        // On recreation the FragmentManager restores what was shown, so the accounts grid is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(AccountsFragment.newInstance(false));
        }
    }

    /**
     * Back from sign-in and the folder scan, the accounts grid shows the new account.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshAccounts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service may not exist yet, and the line stays hidden until a song is known.
        MusicService musicService = CmpDeviceService.getMusicService();
        if (musicService != null && musicService.getCurrentSong() != null) {
            onSongChanged(musicService.getCurrentSong());
        }
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have replaced instance in its onCreate, and that reference
        // must not be cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the song in the now-playing line; callable from any thread.
     */
    public void onSongChanged(final SongInfo song) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The artist is added only when it is present, so "Song" with artist "Band" reads
                // "Song - Band" inside main_now_playing.
                String text = song.getTitle();
                if (!TextUtils.isEmpty(song.getArtist())) {
                    text += " - " + song.getArtist();
                }
                nowPlayingView.setText(getString(R.string.main_now_playing, text));
                nowPlayingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_accounts) {
            showFragment(AccountsFragment.newInstance(false));
        } else if (id == R.id.action_albums) {
            showFragment(AlbumsFragment.newInstance(null, null));
        } else if (id == R.id.action_playlists) {
            showFragment(new PlaylistsFragment());
        } else if (id == R.id.action_folders) {
            showFragment(AccountsFragment.newInstance(true));
        } else if (id == R.id.action_add_account) {
            // The tutorial runs while no account has been added yet.
            boolean noAccount = SourceRepository.getSources(SourceState.AUTH, false).isEmpty()
                    && SourceRepository.getSources(SourceState.NOT_AUTH, false).isEmpty();
            AddAccountDialog dialog = new AddAccountDialog(this, noAccount);
            // The listener goes on the builder before createDialog builds the dialog, so closing
            // the dialog reloads the grid with any new account.
            dialog.getBuilder().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    refreshAccounts();
                }
            });
            dialog.createDialog();
            dialog.show();
        } else if (id == R.id.action_player_settings) {
            startActivity(new Intent(this, PlayerSettingActivity.class));
        } else {
            // Unhandled items go to the default handling, which returns its own result.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The floating player's tutorial; MusicService calls it when the widget shows the first time.
     */
    public void showWidgetTutorial() {
        AudioWidgetManager.showTutorial(this).start();
    }

    /**
     * Reloads the accounts grid when flContent shows it: its onCreateView loads the accounts.
     */
    private void refreshAccounts() {
        Fragment shown = fragmentManager.findFragmentById(R.id.flContent);
        if (shown instanceof AccountsFragment) {
            // Detaching and attaching the same fragment rebuilds its view, and with it the account
            // list.
            fragmentManager.beginTransaction().detach(shown).attach(shown).commit();
        }
    }

    /**
     * Replaces what flContent shows, dropping the details stacked on it.
     */
    private void showFragment(Fragment fragment) {
        // A null name with INCLUSIVE pops every back-stack entry, and the replacement itself is
        // not added to the back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
    }
}
