/*
 * Builds the ongoing playback notification for one song from a collapsed and an expanded custom
 * layout. Each button sends a broadcast carrying a MusicService action, and the playing flag
 * decides whether the play/pause button sends pause or play. Both layouts start with a default
 * cover. A Glide NotificationTarget is created for each one, so a cover loaded later can replace
 * that image and re-post the notification under MusicService.NOTIFICATION_ID. The helper never
 * posts the notification itself, and its getters return null until showNotification has run.
 */
package mree.cloud.music.player.app.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.NotificationTarget;

import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.services.MusicService;
import mree.play.from.cloudist.app.R;

/**
 * The API level is set to JELLY_BEAN because bigContentView, used for the expanded layout, first
 * appeared at that level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    private String title;
    private String artist;
    private Notification notification;
    private Context context;
    private NotificationTarget expandedTarget;
    private NotificationTarget collapsedTarget;


    /**
     * Only title and artist are kept; nothing is built until showNotification is called.
     */
    public NotificationHelper(Context context, String title, String artist, Bitmap cover) {

        this.context = context;

        this.title = title;

        this.artist = artist;

    }



    /**
     * Each call rebuilds the notification and both cover targets from scratch, so it has to be
     * called again whenever the playing state changes.
     */
    public void showNotification(boolean playing) {

        Intent notIntent = new Intent(context, MainActivity.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        Notification.Builder mBuilder = new Notification.Builder(
                context);

        PendingIntent pendInt = PendingIntent.getActivity(context, 0,
                notIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        //Define view for notification bar

        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.player_notf_layout);



        // The collapsed layout shows only the title; the artist appears only in the expanded
        // layout.
        collapsedView.setTextViewText(R.id.tvTitle, title);


        //Add button listeners
        Intent intentNext = new Intent(MusicService.ACTION_NEXT);
        // All broadcasts use request code 0, but each has a different action, so each gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT reuses a matching one if it already exists.
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0, intentNext,
                PendingIntent.FLAG_UPDATE_CURRENT);
        collapsedView.setOnClickPendingIntent(R.id.tb_next, pendingNextIntent);

        // While playing, the button shows the pause icon and sends ACTION_PAUSE; otherwise it
        // shows play and sends ACTION_PLAY.
        if (playing) {
            Intent intentPause = new Intent(MusicService.ACTION_PAUSE);
            PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0, intentPause,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            collapsedView.setOnClickPendingIntent(R.id.playPause, pendingPauseIntent);
            collapsedView.setImageViewResource(R.id.playPause, R.drawable.ic_pause_white);

        } else {
            Intent intentPlay = new Intent(MusicService.ACTION_PLAY);
            PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(context, 0, intentPlay,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            collapsedView.setOnClickPendingIntent(R.id.playPause, pendingPlayIntent);
            collapsedView.setImageViewResource(R.id.playPause, R.drawable.ic_play_white);
        }

        // This placeholder stays until a cover loaded through a target replaces it.
        collapsedView.setImageViewResource(R.id.coverImage,R.drawable.default_cover_);

        //Setup notification


        mBuilder.setContentIntent(pendInt).setSmallIcon(R.mipmap.ic_launcher_color)
                .setTicker(title).setOngoing(true)
                .setContent(collapsedView);

        // The notification is set as ongoing, so the user cannot swipe it away.
        notification = mBuilder.build();

        // This must run after build(), because buildExpandedView creates its target from the
        // notification field set on the line above.
        notification.bigContentView = buildExpandedView(playing);


        collapsedTarget = new NotificationTarget(context, collapsedView, R.id.coverImage, notification, MusicService.NOTIFICATION_ID);


    }

    private RemoteViews buildExpandedView(boolean playing) {

        //Define view for notification bar

        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.player_not_exp);


        if (playing) {
            Intent intentPause = new Intent(MusicService.ACTION_PAUSE);
            PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0, intentPause,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            expandedView.setOnClickPendingIntent(R.id.playPause, pendingPauseIntent);
            expandedView.setImageViewResource(R.id.playPause, R.drawable.ic_pause_white);

        } else {
            Intent intentPlay = new Intent(MusicService.ACTION_PLAY);
            PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(context, 0, intentPlay,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            expandedView.setOnClickPendingIntent(R.id.playPause, pendingPlayIntent);
            expandedView.setImageViewResource(R.id.playPause, R.drawable.ic_play_white);
        }

        //Add button listeners
        Intent intentPrev = new Intent(MusicService.ACTION_PREV);
        PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(context, 0, intentPrev,
                PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.tb_prev, pendingPrevIntent);


        Intent intentNext = new Intent(MusicService.ACTION_NEXT);
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0, intentNext,
                PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.tb_next, pendingNextIntent);


        // A tap on the cover sends a broadcast to the service rather than opening an activity
        // directly.
        Intent intentClick = new Intent(MusicService.ACTION_ACTIVITY);
        PendingIntent pendingActivityIntent = PendingIntent.getBroadcast(context, 0, intentClick,
                PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.coverImage, pendingActivityIntent);

        Intent intentClose = new Intent(MusicService.ACTION_CLOSE);
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(context, 0, intentClose,
                PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.close, pendingCloseIntent);

        // A null title or artist leaves the layout's own text unchanged.
        if (title != null) {
            expandedView.setTextViewText(R.id.tvTitle, title);
        }
        if (artist != null) {
            expandedView.setTextViewText(R.id.tvArtist, artist);
        }


        expandedView.setImageViewResource(R.id.coverImage,R.drawable.default_cover_);


        // Both targets point at the same notification and id, so a cover loaded into either one
        // re-posts that notification.
        expandedTarget = new NotificationTarget(context, expandedView, R.id.coverImage, notification, MusicService.NOTIFICATION_ID);

        return expandedView;
    }

    public Notification getNotification() {
        return notification;
    }


    public NotificationTarget getExpandedTarget() {
        return expandedTarget;
    }


    public NotificationTarget getCollapsedTarget() {
        return collapsedTarget;
    }
}
