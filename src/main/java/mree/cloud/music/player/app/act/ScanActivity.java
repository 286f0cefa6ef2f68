/*
 * Hosts the browsing fragment for one storage source. onCreate reads the source from the intent
 * and picks the root path and root id that the source type uses. It then places a ScanFragment for
 * that root in the layout under the tag "Root". Static handlers let other code set the window
 * title or close the activity on the main thread.
 */
package mree.cloud.music.player.app.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import mree.cloud.music.player.app.act.fragment.ScanFragment;
import mree.cloud.music.player.app.util.Constants;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.play.from.cloudist.app.R;

/**
 *An activity to host {@link ScanFragment} fragments
 */

public class ScanActivity extends AppCompatActivity
{
    /**
     * Static and replaced by each onCreate, so the getter returns the manager of the most recently
     * created instance.
     */
    private static FragmentManager fragmentManager;

    private static Handler finishHandler;

    /**
     * A message's data bundle carries the new title under the key "TITLE".
     */
    public static Handler titleHandler;




    private SourceInfo source;

    /**
     * Returns the one and only {@link FragmentManager} for this activity instance
     * @return {@link FragmentManager} for this {@link ScanActivity} instance
     */

    public static FragmentManager getFragmentManagerInstance()
    {
        return fragmentManager;
    }
    public static Handler getFinishHandler(){return finishHandler;}
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(ThemeUtils.getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ViewHelper.applyStyle(findViewById(R.id.activity_player_setting));
        // The intent must carry a source under this extra. A missing one makes the switch below
        // throw.
        source = (SourceInfo) getIntent().getSerializableExtra(Constants.EXTRA_SOURCE);
        fragmentManager = getSupportFragmentManager();
        String sourcePath ="";
        String sourceId = "";
        //Root path and root id differ per source type
        switch (source.getType())
        {
            case LOCAL:
                sourcePath = "/";
                sourceId = "/";
                break;
            case ONEDRIVE:
                sourcePath = "/";
                sourceId = "/";
                break;
            case DROPBOX:
                sourcePath = "";
                sourceId = "";
                break;
            case GOOGLE_DRIVE:
                sourcePath = "/";
                sourceId = "";
                break;
            case YANDEX_DISK:
                sourcePath = "disk:/";
                sourceId = "disk:/";
                break;
            case BOX:
                sourcePath = "/";
                sourceId = "0";
                break;
            default:
                break;
        }
        ScanFragment fragment = ScanFragment.newInstance(source, sourcePath, sourceId);
        // The root fragment replaces whatever the scan layout holds and can later be found by its
        // tag.
        fragmentManager.beginTransaction().replace(R.id.scanLayout, fragment ,"Root").commit();
        this.setTitle(source.getName());
        titleHandler = new Handler(getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                Bundle data = msg.getData();
                ScanActivity.this.setTitle(data.getString("TITLE", ""));
            }
        };
        // Any message sent to this handler closes the activity; the message content is not read.
        finishHandler = new Handler(Looper.getMainLooper())
        {
            public void handleMessage(Message msg)
            {
                finish();
            }
        };
    }
}
