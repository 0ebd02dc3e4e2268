/*
 * Checks the recorded-video screens against files laid out under the recordings folder. Covered
 * are the camera picker for today and for a picked day, the video list with its age text and its
 * hand-off to an external player, and the in-app ExoPlayer screen across lifecycle changes. setUp
 * gives each test its own user ID and stores it. record builds the <userId>/record/<day>/<camera>
 * folders the screens read, with today's folder named in yyyyMMdd form.
 */
package in.draroria.wearables;

import static in.draroria.wearables.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.activities.CameraPickerActivity;
import in.draroria.wearables.activities.VideoPlayerActivity;
import in.draroria.wearables.activities.VideosListActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Each setUp takes the next number, so tests in one run write to separate user folders.
     */
    private static int nextUser = 7000;
    private int userId;
    private String today;
    /**
     * Fixed bytes written as every video file; the served-file check compares against them byte
     * for byte.
     */
    private final byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    @Before
    public void setUp() throws Exception {
        server();
        userId = ++nextUser;
        new TinyDB(RuntimeEnvironment.getApplication()).putInt(TinyDBKeys.userIDKey, userId);
        today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Creates the camera folder, including parents, and returns it. With a video name it writes
     * clip there and returns the file instead. A null name leaves an empty folder, which the
     * picker still lists as a camera.
     */
    private Path record(String day, String camera, String video) throws Exception {
        Path folder = Files.createDirectories(recordings.resolve(userId + "/record/" + day + "/" + camera));
        return video == null ? folder : Files.write(folder.resolve(video), clip);
    }

    @Test
    public void camerasOfTodayAndOfAPickedDateOpenTheirVideos() throws Exception {
        record(today, "cam1", "clip1.mp4");
        record(today, "cam2", null);
        record("20260105", "porch", null);
        CameraPickerActivity picker = launch(CameraPickerActivity.class);
        RecyclerView cameras = picker.findViewById(R.id.recyclerView);
        // Both of today's folders count, the empty cam2 included, and the tapped row's folderName
        // extra is day/camera.
        await("today's cameras", () -> cameras.getAdapter() != null && cameras.getChildCount() == 2);
        assertEquals("cam2", rowText(cameras, 1, R.id.cameraNameTV));
        cameras.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(today + "/cam1", shadowOf(picker).getNextStartedActivity().getStringExtra("folderName"));

        // The month argument is zero-based, so month 0 is January; the label reads
        // day/month/two-digit year.
        pickDate(picker, 2026, 0, 5);
        assertEquals("05/01/26", text(picker, R.id.datePickerTV));
        await("that day's cameras", () -> cameras.getChildCount() == 1 && "porch".equals(rowText(cameras, 0, R.id.cameraNameTV)));
        cameras.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("20260105/porch", shadowOf(picker).getNextStartedActivity().getStringExtra("folderName"));

        // A day with no folder hides the camera list and shows the no-videos text instead.
        pickDate(picker, 2026, 0, 6);
        await("the no-videos text", () -> picker.findViewById(R.id.noVideosTV).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cameras.getVisibility());
    }

    /**
     * Opens the screen's date dialog, sets the date and confirms it, then idles 10 ms so the
     * selection reaches the screen.
     */
    private static void pickDate(Activity picker, int year, int month, int day) {
        click(picker, R.id.datePickerCV);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
    }

    @Test
    public void videosShowTheirAgeAndOpenInVlcWhenItIsInstalled() throws Exception {
        Path file = record(today, "cam1", "clip1.mp4");
        // Backdating by 125 minutes, that is 2 h 5 min, is expected to read as whole hours: 2
        // hours ago.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - 125 * 60_000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosListActivity.class).putExtra("folderName", today + "/cam1");
        VideosListActivity videos = Robolectric.buildActivity(VideosListActivity.class, intent).setup().get();
        RecyclerView list = videos.findViewById(R.id.rv);
        await("the videos", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("clip1.mp4", rowText(list, 0, R.id.textView));
        assertEquals("2 hours ago", rowText(list, 0, R.id.textView3));

        // Without the player package installed, a tap only opens a dialog asking for it and starts
        // nothing. Once the package manager knows the package, the same tap starts its player
        // activity. That intent carries the file name as title and a URL that serves exactly the
        // clip bytes.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Need VLC Media Player", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertNull(shadowOf(videos).getNextStartedActivity());

        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vlc);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await("VLC", () -> shadowOf(videos).peekNextStartedActivityForResult() != null);
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals("org.videolan.vlc.gui.video.VideoPlayerActivity", player.getComponent().getClassName());
        assertEquals("clip1.mp4", player.getStringExtra("title"));
        try (InputStream served = new URL(player.getData().toString()).openStream()) {
            assertArrayEquals(clip, served.readAllBytes());
        }

        // A camera folder that does not exist shows the no-videos text.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), VideosListActivity.class).putExtra("folderName", today + "/cam9");
        VideosListActivity none = Robolectric.buildActivity(VideosListActivity.class, missing).setup().get();
        await("the no-videos text", () -> none.findViewById(R.id.noVideosTV).getVisibility() == View.VISIBLE);
    }

    @Test
    public void playerPlaysTheVideoUrlGoesOnAfterAStopAndIsReleasedOnDestroy() throws Exception {
        record(today, "cam1", "clip1.mp4");
        // The URL points at the server's port on the loopback address and mirrors the
        // user/record/day/camera layout under /files.
        String url = "http://127.0.0.1:" + new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort()
                + "/files/" + userId + "/record/" + today + "/cam1/clip1.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoURL", url);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        PlayerView view = controller.get().findViewById(R.id.playerView);
        Player player = view.getPlayer();
        assertNotNull(player);
        assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE);

        // Stopping must clear playWhenReady. Restarting and resuming must reuse the same player
        // and play again, and destroying must detach it from the view.
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        controller.restart().resume();
        assertEquals(player, view.getPlayer());
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop().destroy();
        assertNull(view.getPlayer());
    }
}
