/*
 * Builds and drives one shared floating AudioWidget bubble and loads its album cover.
 * getAudioWidget builds the widget on first use with theme colours and icons, and routes its
 * control clicks to whatever MusicService CmpDeviceService holds at click time. It also saves the
 * bubble's position into settings whenever the bubble is moved. The show, pause, start and hide
 * helpers all go through getAudioWidget, so any of them can be the call that builds the widget.
 * loadCover picks one cover source and sends it through Glide into the shared coverTarget.
 * showTutorial prepares a four-step tap-target walkthrough over an Activity.
 */
package mree.cloud.music.player.app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cleveroad.audiowidget.AudioWidget;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import mree.cloud.music.player.app.act.PlaybackActivity;
import mree.cloud.music.player.app.util.AlbumArtLoader;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.services.MusicService;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.CoverSourceType;
import mree.play.from.cloudist.app.R;

public class AudioWidgetManager {

    /**
     * Null until the first getAudioWidget call; coverTarget and the click handlers all read this
     * one instance.
     */
    private static AudioWidget audioWidget;
    /**
     * Shared by every cover load. The onResourceReady override shows the delivered bitmap and the
     * second clears the cover on failure. Both do nothing while no widget has been built.
     */
    private static SimpleTarget<Bitmap> coverTarget = new SimpleTarget<Bitmap>(){
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                if(audioWidget != null) {
                    audioWidget.controller().albumCoverBitmap(resource);
                }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            if(audioWidget != null) {
                audioWidget.controller().albumCover(null);
            }
        }
    };

    /**
     * Builds the widget only once, so the theme colours and drawables are read at that moment; a
     * theme change afterwards does not restyle an existing widget. CmpDeviceService must already
     * be able to supply a Context.
     */
    public static AudioWidget getAudioWidget() {
        if (audioWidget == null) {


            Context context = CmpDeviceService.getContext();
            audioWidget = new AudioWidget.Builder(context)

                    .lightColor(ThemeUtils.getThemeColor(R.attr.playbackBackground))
                    .darkColor(ThemeUtils.getThemeColor(R.attr.playbackBackground))
                    .shadowColor(ThemeUtils.getThemeColor(R.attr.mainBackground))
                    .expandWidgetColor(ThemeUtils.getThemeColor(R.attr.playbackBackground))


                    .defaultAlbumDrawable(AlbumArtLoader.getDrawable(R.drawable.default_cover))
                    .playDrawable(AlbumArtLoader.getDrawable(R.drawable.ic_play_white))
                    .pauseDrawable(AlbumArtLoader.getDrawable(R.drawable.ic_pause_white))
                    .prevTrackDrawale(AlbumArtLoader.getDrawable(R.drawable.ic_prev_white))
                    .nextTrackDrawable(AlbumArtLoader.getDrawable(R.drawable.ic_next_white))
                    .playlistDrawable(AlbumArtLoader.getDrawable(R.mipmap.ic_launcher_color))

                    .build();

            // A long press on playlist, previous, next or album collapses the bubble, and a long
            // press on play/pause expands it.
            audioWidget.controller().onControlsClickListener(new AudioWidget.OnControlsClickListener() {
                @Override
                public boolean onPlaylistClicked() {
                    return false;
                }

                @Override
                public void onPlaylistLongClicked() {
                    audioWidget.collapse();
                }

                @Override
                public void onPreviousClicked() {
                    // Each click reads the service, so a widget built before it was bound works.
                    MusicService musicService = CmpDeviceService.getMusicService();
                    if (musicService != null)
                        musicService.playPrevious();
                }

                @Override
                public void onPreviousLongClicked() {
                    audioWidget.collapse();
                }

                @Override
                public boolean onPlayPauseClicked() {
                    MusicService musicService = CmpDeviceService.getMusicService();

                    if (musicService != null) {
                        // The toggle follows the service's real playing state, not the icon the
                        // widget shows.
                        if (musicService.isPlaying()) {
                            musicService.pause();
                        } else {
                            musicService.play();
                        }
                    }
                    // True is returned whether or not a service was found.
                    return true;
                }

                @Override
                public void onPlayPauseLongClicked() {
                    audioWidget.expand();
                }

                @Override
                public void onNextClicked() {
                    MusicService musicService = CmpDeviceService.getMusicService();
                    if (musicService != null)
                        musicService.playNext(true);
                }

                @Override
                public void onNextLongClicked() {
                    audioWidget.collapse();
                }

                @Override
                public void onAlbumClicked() {
                    // Starting an activity from a Context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK; setting it keeps this working whatever Context
                    // CmpDeviceService supplies.
                    Intent intent = new Intent(CmpDeviceService.getContext(), PlaybackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CmpDeviceService.getContext().startActivity(intent);
                }

                @Override
                public void onAlbumLongClicked() {
                    audioWidget.collapse();
                }
            });
            audioWidget.controller().onWidgetStateChangedListener(new AudioWidget.OnWidgetStateChangedListener() {


                @Override
                public void onWidgetStateChanged(@NonNull AudioWidget.State state) {


                    // Only COLLAPSED and EXPANDED are handled; any other state leaves the controls
                    // untouched.
                    switch (state) {

                        case COLLAPSED:
                        case EXPANDED:

                            // Keep the widget's play/pause state in sync with the service
                            if (CmpDeviceService.getMusicService() != null) {
                                if (CmpDeviceService.getMusicService().isPlaying()) {
                                    audioWidget.controller().start();
                                } else {
                                    audioWidget.controller().pause();
                                }
                            }

                            break;
                    }

                }

                @Override
                public void onWidgetPositionChanged(int cx, int cy) {
                    // Saved on every move, so showWidget reopens the bubble where the user last
                    // left it.
                    CmpDeviceService.getSettings().setBubbleX(cx);
                    CmpDeviceService.getSettings().setBubbleY(cy);
                }
            });


        }

        return audioWidget;
    }

    /**
     * Does nothing unless the bubble is enabled in settings and not already on screen. It then
     * shows the bubble at the saved coordinates, expands it, and clears the first-show flag the
     * first time.
     */
    public static void showWidget() {

        if (CmpDeviceService.getSettings().isBubbleEnabled() && !getAudioWidget().isShown()) {
            getAudioWidget().show(CmpDeviceService.getSettings().getBubbleX(), CmpDeviceService.getSettings().getBubbleY());
            getAudioWidget().expand();

            if(CmpDeviceService.getSettings().isFirstShow())
                CmpDeviceService.getSettings().setFirstShow(false);}
    }

    /**
     * Only changes the widget's icon state, and only while it is shown; playback itself is not
     * touched.
     */
    public static void pauseWidget() {
        if (getAudioWidget().isShown()) {
            getAudioWidget().controller().pause();
        }
    }

    /**
     * Like pauseWidget, this only switches the widget to its playing look while it is shown.
     */
    public static void startWidget() {
        if (getAudioWidget().isShown()) {
            getAudioWidget().controller().start();
        }
    }

    /**
     * Takes the first source present, in this priority: RESOURCE, BYTE_ARRAY, BITMAP, URL. If none
     * is present, no load starts and the current cover stays. Every branch loads into the same
     * coverTarget, so a newer request on that target takes the place of an older one.
     */
    public static void loadCover(SongInfo songInfo) {

        // The same pixel size is used for both sides, giving a square that centerCrop fills before
        // the circle crop is applied.
        int  coverSize = CmpDeviceService.getContext().getResources().getDimensionPixelSize(R.dimen.cover_size);

        // The circle crop draws its bitmaps from Glide's shared bitmap pool.
        CropCircleTransformation transformation = new CropCircleTransformation(Glide.get(CmpDeviceService.getContext()).getBitmapPool());

        Map<CoverSourceType,Object> result = AlbumArtLoader.getCoverSources(songInfo);
        if(result.containsKey(CoverSourceType.RESOURCE)) {
            // The map value has to be an Integer for this unboxing cast to succeed.
            loadCoverResource(coverSize, transformation, (int) result.get(CoverSourceType.RESOURCE));
        }else if(result.containsKey(CoverSourceType.BYTE_ARRAY)) {
            loadCoverBytes(coverSize, transformation, (byte[]) result.get(CoverSourceType.BYTE_ARRAY));
        }else if(result.containsKey(CoverSourceType.BITMAP)) {
            loadCoverBitmap(coverSize, transformation, (Bitmap) result.get(CoverSourceType.BITMAP));
        }else if(result.containsKey(CoverSourceType.URL)) {
            loadCoverUrl(coverSize, transformation, (String) result.get(CoverSourceType.URL));
        }

    }

    private static void loadCoverResource(int coverSize, CropCircleTransformation transformation, int src){

        // Boxing to Integer makes Glide treat the value as a resource id.
        Glide.with(CmpDeviceService.getContext()).load(Integer.valueOf(src))
                .asBitmap()
                .override(coverSize,coverSize)
                .centerCrop()
                .transform(transformation)
                .into(coverTarget);


    }

    private static void loadCoverBytes(int coverSize, CropCircleTransformation transformation, byte [] src){
        Glide.with(CmpDeviceService.getContext()).load(src)
                .asBitmap()
                .override(coverSize,coverSize)
                .centerCrop()
                .transform(transformation)
                .into(coverTarget);

    }

    /**
     * Re-encodes the bitmap as PNG bytes so it can take the same byte-array path as
     * loadCoverBytes. PNG is lossless, so the quality value of 100 has no effect.
     */
    private static void loadCoverBitmap(int coverSize, CropCircleTransformation transformation, Bitmap src){

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Glide.with(CmpDeviceService.getContext()).load(byteArray)
                .asBitmap()
                .override(coverSize,coverSize)
                .centerCrop()
                .transform(transformation)
                .into(coverTarget);
    }

    private static void loadCoverUrl(int coverSize, CropCircleTransformation transformation, String src){

        Glide.with(CmpDeviceService.getContext()).load(src)
                .asBitmap()
                .override(coverSize,coverSize)
                .centerCrop()
                .transform(transformation)
                .into(coverTarget);
    }

    /**
     * Hiding a widget that has never been built builds it first, because the check goes through
     * getAudioWidget.
     */
    public static void hideWidget() {
        if (getAudioWidget().isShown()) {
            getAudioWidget().hide();
        }
    }

    /**
     * Four steps with ids 0 to 3, shown in list order, all pointing at the same spot.
     */
    private static List<TapTarget> buildTutorialSteps() {
        Context context = CmpDeviceService.getContext();
        List<TapTarget> steps = new ArrayList<>();
        steps.add(buildTutorialStep(0, context.getString(R.string.bubble_tut_collapse_title), context.getString(R.string.bubble_tut_collapse_summary)));
        steps.add(buildTutorialStep(1, context.getString(R.string.bubble_tut_expand_title), context.getString(R.string.bubble_tut_expand_summary)));
        steps.add(buildTutorialStep(2, context.getString(R.string.bubble_tut_cover_title), context.getString(R.string.bubble_tut_cover_summary)));
        steps.add(buildTutorialStep(3, context.getString(R.string.bubble_tut_close_title), context.getString(R.string.bubble_tut_close_summary)));
        return steps;
    }

    private static TapTarget buildTutorialStep(int id, String title, String desc) {
        Context context = CmpDeviceService.getContext();
        return TapTarget
                .forBounds(getTutorialRect(), title, desc)
                .outerCircleAlpha(0.7f)
                .targetRadius(60)
                .titleTextColorInt(ThemeUtils.resolveColor(context, android.support.design.R.attr.titleTextColor))
                .descriptionTextColorInt(ThemeUtils.resolveColor(context, android.support.design.R.attr.titleTextColor))
                .drawShadow(false)
                .id(id)
                .cancelable(true);
    }

    /**
     * The target area is a 50 by 50 pixel square whose top-left corner is at the screen centre. On
     * a 1080 by 1920 screen this gives the rectangle (540, 960, 590, 1010).
     */
    private static Rect getTutorialRect() {

        int[] screenSize = new int[]{CmpDeviceService.getContext().getResources().getDisplayMetrics().widthPixels,
                CmpDeviceService.getContext().getResources().getDisplayMetrics().heightPixels};

        return new Rect(screenSize[0] / 2, screenSize[1] / 2, screenSize[0] / 2 + 50, screenSize[1] / 2 + 50);
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException. The sequence
     * is returned here without being started.
     */
    public static TapTargetSequence showTutorial(Context context) {
        return new TapTargetSequence((Activity) context).targets(buildTutorialSteps()).listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceStep(TapTarget step, boolean isLast) {
                if (9 == step.id() && isLast) {

                }
            }

            @Override
            public void onSequenceFinish() {

            }

            @Override
            public void onSequenceCanceled(TapTarget step) {

            }
        });
    }
}
