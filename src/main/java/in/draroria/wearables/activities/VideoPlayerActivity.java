/*
 * Plays the video at the "videoURL" intent extra full-screen with ExoPlayer. onCreate builds a
 * single player, wraps the URI in an extractor media source, prepares it and attaches it to the
 * PlayerView with play-when-ready on. onStart and onStop only flip play-when-ready, so leaving the
 * screen pauses and returning resumes. onDestroy detaches the view and releases the player.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import in.draroria.wearables.Interface.VideoPlayerInterface;
import in.draroria.wearables.R;

public class VideoPlayerActivity extends AppCompatActivity {

    private static final String TAG = "VideoPlayerActivity";
    PlayerView playerView;
    SimpleExoPlayer simpleExoPlayer;
    Uri uri;
    VideoPlayerInterface videoPlayerInterface;
    private final Context context = this;
    private final Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        playerView = findViewById(R.id.playerView);

        // The extra must be present, because Uri.parse throws on a null string.
        uri = Uri.parse(getIntent().getStringExtra("videoURL"));
        Log.d(TAG, "onCreate: path = " + uri.getPath());

        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        // Creates the upstream data source for the extractor, with a user agent built from the
        // given name and the app version.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this, Util.getUserAgent(this, "YourApplicationName"));

        // Set before prepare, so playback starts as soon as enough data is buffered.
        simpleExoPlayer.setPlayWhenReady(true);

        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        simpleExoPlayer.prepare(mediaSource);
        playerView.setPlayer(simpleExoPlayer);
    }

    @Override
    protected void onStart() {
        playerView = findViewById(R.id.playerView);
        // Goes on with the video paused by onStop
        simpleExoPlayer.setPlayWhenReady(true);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Only paused: the player is created once, in onCreate, and released in onDestroy
        simpleExoPlayer.setPlayWhenReady(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The view is detached first so it holds no reference to a player that is about to be
        // released.
        playerView.setPlayer(null);
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            // Nulling the field makes a repeated onDestroy skip the release.
            simpleExoPlayer = null;
        }
        super.onDestroy();
    }
}
