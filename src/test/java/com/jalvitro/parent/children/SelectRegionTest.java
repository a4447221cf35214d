/*
 * Opens SelectRegionActivity and waits for its list adapter. It then renders every row and joins
 * each row's name with its initial, which is prefixed only when its header view is visible. The
 * check is that the all-areas entry sits under "#" and that the areas follow under their initials.
 * Tapping a row finishes with result code 1 and the area's name in the extra "area".
 */
package com.jalvitro.parent.children;

import static com.jalvitro.parent.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.SelectRegionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The area list ResourceFragment opens: grouped by initial under "all areas", a tap returns the name. */
@RunWith(AppTestRunner.class)
public class SelectRegionTest {
    @Test
    public void picksAnArea() {
        Intent intent = new Intent(TestSupport.signIn(), SelectRegionActivity.class);
        SelectRegionActivity page = Robolectric.buildActivity(SelectRegionActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.lv_area);
        until("the areas", () -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView initial = list.getChildAt(i).findViewById(R.id.tv_character);
            // An initial header is visible only on the first row of its group. That is why "S:上海
            // 深圳" shows 深圳 without a prefix.
            shown.append(initial.getVisibility() == View.VISIBLE ? initial.getText() + ":" : "")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(' ');
        }
        assertEquals("#:" + page.getString(R.string.all_area) + " B:北京 G:广州 S:上海 深圳 ", shown.toString());

        // Position 1 is 北京, because position 0 is the all-areas row.
        shadowOf(list).performItemClick(1);
        assertEquals(1, shadowOf(page).getResultCode());
        assertEquals("北京", shadowOf(page).getResultIntent().getStringExtra("area"));
    }
}
