/*
 * A settings screen for local playback and the equalizer. The switch stores the play-local
 * setting, and turning it on leads through the storage permission to a scan of the local source.
 * The equalizer entry opens the platform's audio effect panel for the music player's audio
 * session.
 */
package mree.cloud.music.player.app.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.task.scan.LocalScanTask;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.play.from.cloudist.app.R;

public class PlayerSettingActivity extends AppCompatActivity
{
    private Switch playLocalSwitch;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_setting);
        ViewHelper.applyStyle(findViewById(R.id.activity_player_setting));

        playLocalSwitch = (Switch) findViewById(R.id.swPlayLocal);
        // The switch starts from the stored setting and writes every change straight back to it.
        playLocalSwitch.setChecked(CmpDeviceService.getSettings().isPlayLocal());
        playLocalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                CmpDeviceService.getSettings().setPlayLocal(isChecked);
                // Turning local play on asks for storage access. The local scan starts from
                // onRequestPermissionsResult, also when access was already granted.
                if(isChecked)
                    requestStoragePermission();
            }
        });

        TextView equalizer = (TextView) findViewById(R.id.equalizer);
        // The panel opens only while a music service exists. Any exception, such as the platform
        // finding no panel for the intent, is printed and otherwise ignored.
        equalizer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if(CmpDeviceService.getMusicService() != null)
                    {
                        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                        // The session id ties the effect panel to this player's audio output.
                        effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, CmpDeviceService.getMusicService().getPlayer().getAudioSessionId());
                        startActivityForResult(effects, 11113);//You need request code
                    }
                }catch (Exception e)
                {e.printStackTrace();}
            }
        });
    }
    /**
     *
     * Requests the storage read permission if it has not been granted yet; if it has, the result
     * is handed on as granted at once
     */
    private void requestStoragePermission()
    {
        // If access is already granted, the result method is called directly with a granted
        // result. The scan then starts the same way in both cases.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            //If permission has not been granted, request the required permissions...
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 25);
        }
        else
            onRequestPermissionsResult(25, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Only request code 25 is handled, and any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        //Check the request code then check the result
        //If permission is granted, start the local scan
        switch(requestCode)
        {
            case 25:
                // An empty result array, as for a cancelled request, starts no scan.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    // The scan runs on the local source read from the settings database, using the
                    // application context so that it does not hold this activity.
                    LocalScanTask scanTask = new LocalScanTask(getApplicationContext(), SourceRepository.getLocalSource(CmpDeviceService.getSettings().getDatabase()));
                    scanTask.start();
                    Toast.makeText(getApplicationContext(), "Local scan started...", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
