/*
 * Checks that feedback from a signed-in user carries at most three album photos to the server.
 * Four coloured photos are placed in the phone's album. The add cell of the feedback grid leads
 * through a choice dialog to the album screen, where picking a fourth photo is refused. After the
 * screen resumes, the grid holds the three photos and no add cell. Sending uploads exactly three
 * files and closes the screen.
 */
package com.pelralia.peanutbaby.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SelectImgsFromPhone.activities.AlbumSelectImgsActivity;
import com.pelralia.peanutbaby.UI.WriteFeedbackActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback with up to three photos from the phone's album. */
public class FeedbackTest extends MeTest {
    @Test
    public void feedbackIsSentWithAtMostThreePhotos() throws Exception {
        signedIn("13900000131");
        // the phone's photo album: four photos
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        String[] inAlbum = new String[colours.length];
        for (int i = 0; i < colours.length; i++) {
            // Each photo has its own colour, so the four files differ in content.
            inAlbum[i] = photo("album" + i + ".jpg", colours[i]).getPath();
        }
        album(inAlbum);
        tap(meTab(), "意见反馈");
        ActivityController<WriteFeedbackActivity> screen = opened(WriteFeedbackActivity.class);
        WriteFeedbackActivity feedback = screen.get();
        GridView photos = feedback.findViewById(R.id.writeAddImage);
        // the add cell -> album
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.addPicImage).performClick();
        // Item 0 of the choice dialog is the one that leads to the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlbumSelectImgsActivity album = next(AlbumSelectImgsActivity.class);
        GridView grid = album.findViewById(R.id.albumSelectGrid);
        // Four taps against a limit of three: the fourth only produces the limit toast and leaves
        // the selection at 3, as the button label "完成(3/3)" confirms.
        for (int i = 0; i < 4; i++) {
            shadowOf(grid).performItemClick(i);
        }
        assertEquals("最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        tap(album, "完成(3/3)");
        // The feedback screen shows the picked photos only after a pause and resume.
        screen.pause().resume();
        // three photos and no add cell
        assertEquals(3, photos.getAdapter().getCount());

        ((EditText) feedback.findViewById(R.id.writePostContent)).setText("希望增加孕期食谱");
        // Uploads from earlier steps are counted first, so only this send's files are compared.
        int uploads = server.uploads.size();
        tap(feedback, "发送");
        // The success toast arrives after the uploads, so waiting for it also waits for all three
        // files.
        waitFor(() -> "反馈成功，感谢您的意见".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uploads + 3, server.uploads.size());
        assertTrue(feedback.isFinishing());
    }
}
