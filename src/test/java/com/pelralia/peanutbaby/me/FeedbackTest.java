package com.pelralia.peanutbaby.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SelectImgsFromPhone.activities.AlbumSelectImgsActivity;
import com.pelralia.peanutbaby.UI.WriteFeedbackActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** M5: feedback with up to three photos from the phone's album. */
public class FeedbackTest extends MeTest {
    /** The phone's photo album: four photos. */
    public static class Album extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor photos = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
            try {
                for (int i = 0; i < colours.length; i++) {
                    photos.addRow(new Object[] {photo("album" + i + ".jpg", colours[i]).getPath()});
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return photos;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void feedbackIsSentWithAtMostThreePhotos() {
        signedIn("13900000131");
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        tap(meTab(), "意见反馈");
        ActivityController<WriteFeedbackActivity> screen = opened(WriteFeedbackActivity.class);
        WriteFeedbackActivity feedback = screen.get();
        GridView photos = feedback.findViewById(R.id.writeAddImage);
        // the add cell -> album
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.addPicImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlbumSelectImgsActivity album = next(AlbumSelectImgsActivity.class);
        GridView grid = album.findViewById(R.id.albumSelectGrid);
        for (int i = 0; i < 4; i++) {
            shadowOf(grid).performItemClick(i);
        }
        assertEquals("最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        tap(album, "完成(3/3)");
        screen.pause().resume();
        // three photos and no add cell
        assertEquals(3, photos.getAdapter().getCount());

        ((EditText) feedback.findViewById(R.id.writePostContent)).setText("希望增加孕期食谱");
        int uploads = server.uploads.size();
        tap(feedback, "发送");
        waitFor(() -> "反馈成功，感谢您的意见".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uploads + 3, server.uploads.size());
        assertTrue(feedback.isFinishing());
    }
}
