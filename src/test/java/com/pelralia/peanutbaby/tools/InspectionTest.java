/*
 * Opens three home tools in turn with the due date 140 days ahead, which is week 20. The schedule
 * must mark the fourth check (weeks 20–24) as current, in text_111 and with today's date. The lab
 * sheet lists its items under a header row. The type-B sheet opens at week 20; its week picker
 * switches the value list. Rows, list items and tags each open a WebViewActivity whose title and
 * page path are checked.
 */
package com.pelralia.peanutbaby.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.TagCloudView;
import com.pelralia.peanutbaby.UI.hometools.InspectionSchedule;
import com.pelralia.peanutbaby.UI.hometools.InspectionSheet;
import com.pelralia.peanutbaby.UI.hometools.TypeBSheet;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The inspection schedule, the lab sheet and the type-B ultrasound sheet. */
public class InspectionTest extends ToolTest {
    /**
     * This format is used both for the stored due date and for the date the schedule shows.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy年MM月dd日");

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void scheduleAndSheetsFromTheHomeTools() throws Exception {
        // 20 weeks along: 140 days to go
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 140);
        String date = DAY.format(due.getTime());
        pref("myDueDate", date);
        // The due date is set both in prefs and on MyApplication, so the schedule sees the same
        // date whichever it reads.
        MyApplication.getInstance().setMyDueDate(date);
        InspectionSchedule schedule = openFromHome("产检时间表", InspectionSchedule.class);
        List<View> checks = rows(schedule.findViewById(R.id.recyclerView));
        assertEquals(9, checks.size());
        int current = RuntimeEnvironment.getApplication().getColor(R.color.text_111);
        // Index 3 is the fourth check, for weeks 20–24. Week 20 falls in it, so its date is today
        // and its number takes the current colour.
        View fourth = checks.get(3);
        assertEquals(Arrays.asList("第4次产检", "20-24周", "产检时间: " + DAY.format(new Date())),
                Arrays.asList(text(fourth, R.id.inspection_times), text(fourth, R.id.schedule_weeks),
                        text(fourth, R.id.inspection_Date)));
        assertEquals(current, ((TextView) fourth.findViewById(R.id.inspection_times)).getCurrentTextColor());
        // The next check is not coloured as current.
        assertTrue(((TextView) checks.get(4).findViewById(R.id.inspection_times)).getCurrentTextColor() != current);
        fourth.performClick();
        assertTrue(openedPage("第4次产检").contains("/peanut/tool/detail/cjsjb_4.jsp"));

        InspectionSheet sheet = openFromHome("检查单解读", InspectionSheet.class);
        List<View> items = rows(sheet.findViewById(R.id.inspection_recycler));
        assertEquals(13, items.size());
        // Row 0 is a header, so the items start at index 1.
        assertEquals("项目", text(items.get(0), R.id.item_text));
        assertEquals("血常规", text(items.get(1), R.id.item_text));
        items.get(1).performClick();
        assertTrue(openedPage("血常规").contains("/peanut/tool/detail/jcdjd_1.jsp"));

        TypeBSheet typeB = openFromHome("B超单解读", TypeBSheet.class);
        TextView week = typeB.findViewById(R.id.chose_week);
        ListView values = typeB.findViewById(R.id.sheet_list);
        // The type-B sheet opens at the current week 20.
        assertEquals("<  孕20周  >", week.getText().toString());
        assertEquals(Arrays.asList("双顶径(BPD)", "4.88±0.58cm"),
                visibleTexts(values.getAdapter().getView(0, null, values)));
        week.performClick();
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.dialogPointsDone);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wvPoints)).setCurrentItem(6);
        picker.performClick();
        assertEquals("<  孕12周  >", week.getText().toString());
        // Week 12 lists four values, and the last of them is NT.
        assertEquals(4, values.getAdapter().getCount());
        assertEquals(Arrays.asList("颈项透明层(NT)", "小于2.5 mm"),
                visibleTexts(values.getAdapter().getView(3, null, values)));
        values.performItemClick(null, 3, 0);
        assertTrue(openedPage("颈项透明层(NT)").contains("/peanut/tool/detail/bc_nt.jsp"));
        // The first tag of the tag cloud opens the guide to reading the ultrasound sheet.
        TagCloudView tags = typeB.findViewById(R.id.tag_layout);
        tags.getChildAt(0).performClick();
        assertTrue(openedPage("如何看懂B超单").contains("/peanut/tool/detail/bc_guide.jsp"));
    }
}
