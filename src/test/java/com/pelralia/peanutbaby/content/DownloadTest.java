/*
 * Drives the course download flow through the app's screens and checks the results in the Realm
 * store and on disk. Each test starts a download from a course's detail screen, then polls until a
 * DownloadFileBean with that course's fileId appears; a test treats that record as the sign the
 * download is done. The two latch-driven tests first fill the download manager's executor with
 * blocked tasks. That lets a download's waiting, running and paused states be seen before it is
 * let go. Every test ends with forget("6"), clearing album 6's records for the tests that follow.
 */
package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lzy.okserver.download.DownloadService;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.PersonalActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.xx.DownLoadedVideoActivity;
import com.pelralia.peanutbaby.UI.xx.LocalVideoPlay;
import com.pelralia.peanutbaby.UI.xx.MyDownLoad;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.download.DownloadFileBean;
import com.pelralia.peanutbaby.download.VideoAlbumBean;
import com.pelralia.peanutbaby.server.StandInServer;

import io.realm.Realm;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Downloading a course, the downloads manager and offline play. */
public class DownloadTest extends ContentTest {

    /**
     * Runs before each test: the storage permission is granted on Robolectric's shadow of the
     * application, so code that checks it finds it granted.
     */
    @Before
    public void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the first record whose fileId equals id, or null when there is none; the tests read
     * null as "not downloaded yet".
     */
    static DownloadFileBean downloaded(String id) {
        return RealmUtil.getRealmInstance().where(DownloadFileBean.class).equalTo("fileId", id).findFirst();
    }

    @Test
    public void aDownloadedCourseIsListedByAlbumPlaysItsFileOfflineAndCanBeDeleted() {
        ClassDetialActivity detail = openCourse("602");
        detail.findViewById(R.id.download).performClick();
        assertEquals("开始下载视频", toast());
        // The click only starts the download, so the record is polled for before the file is
        // checked.
        waitFor(() -> downloaded("602") != null);
        // The file name is the course id plus .mp4 under ConstData.VideoDownloadPath, so course
        // 602 lands at 602.mp4.
        File video = new File(ConstData.VideoDownloadPath + "602.mp4");
        assertTrue(video.isFile());
        // with the pictures the lists show
        File albumPicture = new File(ConstData.VideoImgDownloadPath + "6album.png");
        // The pictures arrive apart from the video, so both are waited for on their own: the album
        // picture is named from album id 6, the course picture from 602.
        waitFor(() -> albumPicture.isFile() && new File(ConstData.VideoImgDownloadPath + "602.png").isFile());
        // A second click on a course that has a record must not start another download; the toast
        // says so instead.
        detail.findViewById(R.id.download).performClick();
        assertEquals("该视频已经下载", toast());
        // the course now plays its file
        assertEquals(video.getPath(), playing(openCourse("602")));

        // The downloads manager is reached through the first row of the personal tab's upper list,
        // by clicking the row view the adapter builds.
        ListView rows = tab(PersonalActivity.class).findViewById(R.id.personalFunctionListView_Above);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.personalItem_Back).performClick();
        ListView albums = next(MyDownLoad.class).findViewById(R.id.download_list);
        assertTrue(row(albums, 0), row(albums, 0).contains("新生儿护理"));
        tapRow(albums, 0);
        ListView videos = next(DownLoadedVideoActivity.class).findViewById(R.id.download_list);
        assertTrue(row(videos, 0).contains("新生儿黄疸"));

        // without a network the row plays the file
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back once the player screen has started.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapRow(videos, 0);
        LocalVideoPlay play = next(LocalVideoPlay.class);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(video.getPath(), playing(play));
        // Reads the screen's private player field and its playing flag by reflection, so the check
        // is that playback started, not only that the path was set.
        assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(play, "player"), "playing"));

        // the album's delete button removes its files and records, so the course can be downloaded again
        ((ViewGroup) ((ViewGroup) albums.getAdapter().getView(0, null, albums)).getChildAt(0)).getChildAt(0).performClick();
        assertNull(downloaded("602"));
        assertFalse(video.exists() || albumPicture.exists());
        // The same detail screen now starts a new download, so the already-downloaded check
        // depends on the records the delete removed.
        detail.findViewById(R.id.download).performClick();
        assertEquals("开始下载视频", toast());
        waitFor(() -> downloaded("602") != null);
        forget("6");
    }

    @Test
    public void aDownloadWaitsForAFreeSlotThenRunsPausesResumesAndFinishes() throws Exception {
        // the three download slots are taken, and the video answers only when let go
        CountDownLatch slotsFree = new CountDownLatch(1);
        // answer holds the video reply back, so once a slot frees the download stays in progress
        // long enough to be paused.
        CountDownLatch answer = new CountDownLatch(1);
        server.route("/peanut/video/604.mp4", req -> {
            answer.await();
            return new StandInServer.Raw("video/mp4", new byte[4096]);
        });
        // All three tasks wait on the one latch, so a single countDown frees every slot at once.
        for (int i = 0; i < 3; i++) {
            DownloadService.getDownloadManager().getThreadPool().getExecutor().execute(() -> {
                try {
                    slotsFree.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        openCourse("604").findViewById(R.id.download).performClick();
        MyDownLoad downloads = open(MyDownLoad.class, new Intent());
        downloads.findViewById(R.id.downloading).performClick();
        waitFor(() -> true);
        ListView list = downloads.findViewById(R.id.download_list);
        assertTrue(row(list, 0), row(list, 0).contains("新生儿睡眠") && row(list, 0).contains("等待中"));

        // Freeing the slots lets the download start; while the reply is held its row shows a
        // speed, text containing "/s".
        slotsFree.countDown();
        waitFor(() -> row(list, 0).contains("/s"));
        // Tapping the row's icon while it runs pauses it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.download_img).performClick();
        assertTrue(row(list, 0), row(list, 0).contains("暂停中"));

        // The reply is released before resuming, so the resumed download ends with the 4096 bytes
        // the route returns.
        answer.countDown();
        list.getAdapter().getView(0, null, list).findViewById(R.id.download_img).performClick();
        waitFor(() -> downloaded("604") != null);
        assertEquals("新生儿睡眠下载完成", toast());
        // A finished download leaves the downloading list, which is then empty.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(4096, new File(ConstData.VideoDownloadPath + "604.mp4").length());
        forget("6");
    }

    @Test
    public void aDownloadThatFinishesAfterItsRowWasReusedIsStillRecorded() throws Exception {
        // two of the three download slots stay taken, so the two courses download one after the other
        CountDownLatch twoSlots = new CountDownLatch(1);
        // Two tasks wait on twoSlots and one on oneSlot, so counting down oneSlot opens exactly
        // one slot: 601, queued first, runs while 604 keeps waiting.
        CountDownLatch oneSlot = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        server.route("/peanut/video/604.mp4", req -> {
            answer.await();
            return new StandInServer.Raw("video/mp4", new byte[4096]);
        });
        for (CountDownLatch slot : new CountDownLatch[] {twoSlots, twoSlots, oneSlot}) {
            DownloadService.getDownloadManager().getThreadPool().getExecutor().execute(() -> {
                try {
                    slot.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        // The finally block frees the remaining slots and the held reply even when a step fails,
        // so no pool thread stays blocked after the test.
        try {
            openCourse("601").findViewById(R.id.download).performClick();
            openCourse("604").findViewById(R.id.download).performClick();
            MyDownLoad downloads = open(MyDownLoad.class, new Intent());
            downloads.findViewById(R.id.downloading).performClick();
            waitFor(() -> true);
            ListView list = downloads.findViewById(R.id.download_list);
            // scrolling hands the first course's row to the second
            list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);

            oneSlot.countDown();
            // 601's record has to appear although the row that showed it now belongs to 604.
            waitFor(() -> downloaded("601") != null);
        } finally {
            twoSlots.countDown();
            answer.countDown();
        }
        // 604 can only finish once the finally block has let go of its slots and its reply.
        waitFor(() -> downloaded("604") != null);
        forget("6");
    }

    /** Forgets the downloads of an album (the store outlives a test). */
    static void forget(String albumId) {
        // Every delete runs inside one transaction, committed at the end.
        Realm realm = RealmUtil.getRealmInstance();
        realm.beginTransaction();
        for (DownloadFileBean file : realm.where(DownloadFileBean.class).equalTo("albumId", albumId).findAll()) {
            file.deleteFromRealm();
        }
        // Expects the album's VideoAlbumBean to exist: findFirst returns null when it does not,
        // and the call on it would then throw.
        realm.where(VideoAlbumBean.class).equalTo("albumId", albumId).findFirst().deleteFromRealm();
        realm.commitTransaction();
    }
}
