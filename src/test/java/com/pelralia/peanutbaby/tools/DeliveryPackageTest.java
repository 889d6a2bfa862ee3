/*
 * Opens the delivery package tool from the home tab's tool grid and waits until its list has an
 * adapter, then checks that the loading view is hidden, that there are eight items and that the
 * first shows its title and contents. Tapping item 0 runs a webview command: ApplistAlertActivity
 * opens on a page of the server, and that page's body is read back. Tapping item 7 runs a jump
 * command that opens course album 5.
 */
package com.pelralia.peanutbaby.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ApplistAlertActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.hometools.DeliveryPackage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The delivery package list; each item runs its command. */
public class DeliveryPackageTest extends ToolTest {

    @Test
    public void listsThePackageAndOpensEachItem() throws Exception {
        DeliveryPackage screen = openFromHome("待产包", DeliveryPackage.class);
        RecyclerView list = screen.findViewById(R.id.qa_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.loadingView).getVisibility());
        // rows binds each adapter position afresh, so the count of 8 is the adapter's and does not
        // depend on how much of the list is laid out.
        List<View> items = rows(list);
        assertEquals(8, items.size());
        assertEquals(Arrays.asList("证件资料", "身份证、医保卡、产检资料、母子健康手册"), visibleTexts(items.get(0)));

        items.get(0).performClick(); // a webview command: the item's page
        ApplistAlertActivity page = next(ApplistAlertActivity.class);
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(server.url() + "/peanut/page/pkg_1?"));
        assertTrue(read(url).contains("身份证、医保卡"));

        items.get(7).performClick(); // a jump command: a course album
        LessonVideosActivity album = next(LessonVideosActivity.class);
        assertEquals("5", album.getIntent().getStringExtra("albumid"));
    }
}
