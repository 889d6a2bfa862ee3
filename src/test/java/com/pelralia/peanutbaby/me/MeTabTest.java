/*
 * Tests the Me tab and the screens it opens: red dots for unread messages, campaigns and finished
 * consults, the super-mom logo, the profile's head picture and nickname, settings, help and about,
 * the message center and favourites. Most tests change state on the test server (messages,
 * balance, flags on the user) and then pause and resume the tabs, waiting until the Me tab shows
 * the change. Two helpers read the screen: shows() compares an image view's middle pixel with a
 * drawable, and redDot() finds the red dot of a titled row.
 */
package com.pelralia.peanutbaby.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.AboutActivity;
import com.pelralia.peanutbaby.UI.ConsultRecordActivity;
import com.pelralia.peanutbaby.UI.FavouriteActivity;
import com.pelralia.peanutbaby.UI.HelpActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.MessageCenterActivity;
import com.pelralia.peanutbaby.UI.ApplistAlertActivity;
import com.pelralia.peanutbaby.UI.PersonalActivity;
import com.pelralia.peanutbaby.UI.PersonalProfileActivity;
import com.pelralia.peanutbaby.UI.PersonalSettingActivity;
import com.pelralia.peanutbaby.UI.SetNickNameActivity;
import com.pelralia.peanutbaby.UI.SettingAndHelpActivity;
import com.pelralia.peanutbaby.UI.SuperMomWebviewActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.server.ConsultApi;
import com.pelralia.peanutbaby.server.Users;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab, profile, settings, help, about, message center, favourites. */
public class MeTabTest extends MeTest {
    /** Whether the image view shows this drawable (compared by the colour at its middle). */
    static boolean shows(ImageView view, int drawable) {
        // Drawables that are not bitmaps, including a missing drawable, count as not showing the
        // picture.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        BitmapFactory.Options unscaled = new BitmapFactory.Options();
        // Without density scaling, the art is decoded at its own pixel size, so its middle pixel
        // is a pixel of the source image.
        unscaled.inScaled = false;
        Bitmap art = BitmapFactory.decodeResource(view.getResources(), drawable, unscaled);
        // Only the middle pixel of each bitmap is compared, so the two sizes need not match.
        int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int b = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        // the loader decodes to RGB_565, which rounds each channel
        return Math.abs(Color.red(a) - Color.red(b)) <= 8 && Math.abs(Color.green(a) - Color.green(b)) <= 8
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 8;
    }

    /** The red dot of the Me row with this title. */
    private static int redDot(PersonalActivity me, String title) {
        // The text must sit inside a row whose id is personalItem_Back. Otherwise the walk up the
        // parents runs past the window's root and fails with an exception.
        View row = find(me, title);
        while (row.getId() != R.id.personalItem_Back) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.personalItem_RedPoint).getVisibility();
    }

    @Test
    public void meTabShowsTheUserRowsAndRedDots() throws Exception {
        Users.User u = signedIn("13900000101");
        // The message is added before startApp(), so the first check of the tabs already finds it
        // unread.
        server.messages.add(u.id, "qa_answer", "小米妈妈 回答了你的问题", "孕早期能喝咖啡吗", "少量可以", "", null);
        main = startApp();
        // an unread message: the Me tab gets a red dot, then the message button on the Me tab
        TabWidget tabs = main.get().getTabHost().getTabWidget();
        ImageView tabIcon = tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.tab_icon);
        // The tab icon is compared by the resource it was created from, the red-point variant of
        // the personal tab icon.
        waitFor(() -> shadowOf(tabIcon.getDrawable()).getCreatedFromResId() == R.drawable.tab_btn_personal_red_point);
        PersonalActivity me = showMe();
        ImageView messages = me.findViewById(R.id.title_btn_right);
        waitFor(() -> shows(messages, R.drawable.message_reminder_new));
        String shown = texts(me);
        for (String text : new String[] {u.nickname, "未设置预产期", "我的钱包", "我的收藏", "个人资料", "咨询记录", "孕妈课堂打卡"}) {
            assertTrue(shown, shown.contains(text));
        }
        tap(me, "个人资料");
        // The profile row opens a web page on the test server, and the query string after the "?"
        // is not checked.
        assertTrue(next(PersonalProfileActivity.class).getIntent().getStringExtra("url").startsWith(server.url() + "/peanut/profile.jsp?"));

        // the campaign of the startup data shows a red dot until it is opened
        assertEquals(View.VISIBLE, redDot(me, "孕妈课堂打卡"));
        tap(me, "孕妈课堂打卡");
        assertTrue(next(ApplistAlertActivity.class).getIntent().getStringExtra("url").startsWith(server.url() + "/peanut/page/act_1?"));
        main.pause().resume();
        // After the campaign is opened and the tabs resume, the row may be rebuilt, so the row is
        // looked up again inside the wait.
        waitFor(() -> find(me, "孕妈课堂打卡") != null && redDot(me, "孕妈课堂打卡") == View.GONE);

        // a consult that ended shows a red dot on 咨询记录 until the history is opened
        u.balance = 20;
        server.consult.advance(order(u, 10), ConsultApi.DONE);
        main.pause().resume();
        waitFor(() -> find(me, "咨询记录") != null && redDot(me, "咨询记录") == View.VISIBLE);
        tap(me, "咨询记录");
        ListView history = next(ConsultRecordActivity.class).findViewById(R.id.consultRecordList);
        // The history list is wrapped with header or footer views, so the wrapped adapter gives
        // the count of real records.
        waitFor(() -> ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter().getCount() == 1);
        main.pause().resume();
        waitFor(() -> find(me, "咨询记录") != null && redDot(me, "咨询记录") == View.GONE);

        // a super mom on the server: the logo by the name turns to the super-mom picture and opens her page
        ImageView logo = me.findViewById(R.id.superLogoImage);
        // Before the user's flag is set, the logo shows the not-super-mom picture.
        waitFor(() -> logo.getVisibility() == View.VISIBLE && shows(logo, R.drawable.personal_not_super_mom));
        u.superUser = true;
        main.pause().resume();
        waitFor(() -> shows(logo, R.drawable.personal_super_mom));
        logo.performClick();
        assertEquals(server.url() + "/peanut/super_mom.jsp", next(SuperMomWebviewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void profileChangesTheHeadPictureAndTheNickname() throws Exception {
        Users.User u = signedIn("13900000102");
        PersonalActivity me = meTab();
        tap(me, u.nickname);
        ActivityController<PersonalSettingActivity> screen = opened(PersonalSettingActivity.class);
        PersonalSettingActivity profile = screen.get();
        assertTrue(texts(profile).contains("13900000102"));
        File picked = photo("head.jpg", Color.BLUE);
        int uploads = server.uploads.size();
        // Two passes through the same flow: the first crop is cancelled and the second is kept.
        // Only one upload is therefore expected.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // head picture -> album -> the picked photo -> the crop screen writes its output
            profile.findViewById(R.id.personalSettingHeadImage).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // The storage permission is asked only on the first pass. Both requested permissions
            // are granted and answered with two PERMISSION_GRANTED results before the album intent
            // is started.
            if (result == Activity.RESULT_CANCELED) {
                // the first time the app asks this screen's user for the storage
                ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
            Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The album answers with the photo's file URI, and the screen then starts a crop on
            // that URI.
            shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
            assertEquals(Uri.fromFile(picked), crop.getData());
            // The crop screen never runs, so its output is written here by copying the picked
            // photo to the crop's EXTRA_OUTPUT path.
            Files.copy(picked.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            shadowOf(profile).receiveResult(crop, result, null);
        }
        // only the crop that was kept is uploaded
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uploads + 1, server.uploads.size());
        // The uploaded bytes equal the picked file, because the crop output is a copy of it.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), server.uploads.get(uploads));
        // The head URL uses the new upload's position counted from one. With 4 uploads before, the
        // expected value is fileUrl("5").
        assertEquals(server.fileUrl(String.valueOf(uploads + 1)), u.head);

        tap(profile, u.nickname);
        SetNickNameActivity nickname = next(SetNickNameActivity.class);
        EditText name = nickname.findViewById(R.id.nicknameEditName);
        // The emoji is a surrogate pair, which the nickname screen refuses with the
        // special-characters toast.
        name.setText("花生妈妈\uD83D\uDE00");
        tap(nickname, "完成");
        assertEquals("昵称不能包含特殊字符", ShadowToast.getTextOfLatestToast());
        name.setText("花生妈妈");
        tap(nickname, "完成");
        waitFor(nickname::isFinishing);
        // A valid nickname is saved on the server and earns 5 points, shown in the toast and
        // stored in u.points.
        assertEquals("设置昵称，获得5积分", ShadowToast.getTextOfLatestToast());
        assertEquals("花生妈妈", u.nickname);
        assertEquals(5, u.points);
        screen.pause().resume();
        assertTrue(texts(profile).contains("花生妈妈"));
    }

    @Test
    public void settingsOpenHelpFromThisServerAndAbout() throws Exception {
        signedIn("13900000103");
        tap(meTab(), "设置与帮助");
        SettingAndHelpActivity settings = next(SettingAndHelpActivity.class);
        tap(settings, "帮助与反馈");
        String help = shadowOf((WebView) next(HelpActivity.class).findViewById(R.id.toolWebView)).getLastLoadedUrl();
        // The help page is a redirect on the test server, and its version parameter is not
        // checked.
        assertTrue(help, help.startsWith(server.url() + "/peanut/help_redirect.jsp?version="));
        assertTrue(read(help).contains("怎样设置预产期"));
        tap(settings, "关于我们");
        AboutActivity about = next(AboutActivity.class);
        // The about page is loaded as data instead of from a URL, so its HTML text is read
        // directly.
        String shown = shadowOf((WebView) about.findViewById(R.id.toolWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains(about.getString(R.string.app_name)));
    }

    @Test
    public void settingsBeforeAnySignInOfferLoginNotLogout() {
        // No sign-in happens in this test, so the settings show a login entry and no logout.
        tap(meTab(), "设置与帮助");
        SettingAndHelpActivity settings = next(SettingAndHelpActivity.class);
        assertFalse(texts(settings).contains("退出登录"));
        tap(settings, "登录");
        next(LogInActivity.class);
    }

    @Test
    public void messageCenterListsLoadsMoreAndReads() {
        Users.User u = signedIn("13900000104");
        // Twelve messages, each with a jump command to its own question id, so later steps can
        // tell which message opened which question.
        for (int i = 1; i <= 12; i++) {
            JsonObject cmd = JsonParser.parseString("{\"action\":\"jump\",\"target\":\"qa_question\",\"extra\":{\"question_id\":\"" + i + "\"}}").getAsJsonObject();
            server.messages.add(u.id, "qa_answer", "回答" + i, "问题" + i, "摘要" + i, "", cmd);
        }
        PersonalActivity me = meTab();
        me.findViewById(R.id.title_btn_right).performClick();
        MessageCenterActivity center = next(MessageCenterActivity.class);
        XListView list = center.findViewById(R.id.messageCenterMessageList);
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds 10 messages.
        waitFor(() -> messages.getCount() == 10);
        // load more: the rest, then "no more"
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        waitFor(() -> messages.getCount() == 12);
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // A third request finds nothing left and shows the "no more data" toast instead of adding
        // rows.
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // the newest first; tapping it reads it and opens its question
        View newest = messages.getView(0, null, list);
        // The newest message, number 12, is first.
        assertTrue(visibleTexts(newest).containsAll(java.util.Arrays.asList("回答12", "问题12", "摘要12")));
        newest.findViewById(R.id.messageBBSReplyBack).performClick();
        assertEquals("12", next(QAActicityDetial.class).getIntent().getStringExtra("questionId"));
        // Opening a message marks it read, so 12 unread become 11.
        waitFor(() -> server.messages.unread(u.id) == 11);
    }

    @Test
    public void favouritesListTheCoursesFavouredOnTheirPage() {
        signedIn("13900000105");
        ClassDetialActivity course = Robolectric.buildActivity(ClassDetialActivity.class,
                new Intent().putExtra("videoId", "201")).setup().get();
        // The course page must load its title before the favourite button acts on that course.
        waitFor(() -> find(course, "孕期一天吃什么") != null);
        course.findViewById(R.id.favorite).performClick();
        tap(meTab(), "我的收藏");
        FavouriteActivity favourites = next(FavouriteActivity.class);
        try {
            ListView list = favourites.findViewById(R.id.favouriteList);
            assertEquals(1, list.getCount());
            assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("孕期一天吃什么"));
            shadowOf(list).performItemClick(0);
            assertEquals("201", next(ClassDetialActivity.class).getIntent().getStringExtra("videoId"));
        } finally {
            // The favourite button is clicked a second time even when an assertion fails.
            course.findViewById(R.id.favorite).performClick();
        }
    }
}
