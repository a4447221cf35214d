/*
 * Exercises MainActivity for a parent who is already signed in, with TestSupport.signIn run before
 * every test. The tests check several things: that the home tab loads each child with its class
 * and teachers and stores them through StudentDao and TeacherDao, and that tapping opens the class
 * and system-manager screens. They also check that the number of pages and tabs follows
 * PARENT_TYPE_ID, that the update broadcasts swap the mine tab's icon, and that back must be
 * pressed twice to leave. Results loaded from the backend are awaited with TestSupport.waitFor.
 * Screens started by clicks are read right away through the activity's shadow.
 */
package com.jalvitro.parent.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.ClassActivity;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.SysManagerActivity;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.db.TeacherDao;
import com.jalvitro.parent.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a signed-in parent: the tabs for the role, the home tab, the update mark, leaving. */
@RunWith(AppTestRunner.class)
public class MainTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Runs before every test so each MainActivity starts signed in. With "2" as the argument,
        // the activity shows the three-page layout checked below.
        TestSupport.signIn("2");
    }

    @Test
    public void homeShowsTheChildrenAndTheirClassesKeepsThemLocallyAndOpensThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The child rows only exist once the list has loaded, so the test waits for the name view
        // to appear before reading it.
        TestSupport.waitFor("the children", () -> main.findViewById(R.id.tv_student_name) != null);
        assertEquals("王小明", ((TextView) main.findViewById(R.id.tv_student_name)).getText().toString());
        assertEquals("三年级一班", ((TextView) main.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("陈老师、刘老师", ((TextView) main.findViewById(R.id.tv_class_info)).getText().toString());
        // The loaded data is also stored locally. The first student stored under 1 has id 11, and
        // two teachers are stored under 1, student 11 and class 21. Those same ids 11 and 21 are
        // the ones the class click passes on.
        assertEquals(11, new StudentDao(context).getStudents(1).get(0).studentId);
        assertEquals(2, new TeacherDao(context).getTeachers(1, 11, 21).size());

        ((View) main.findViewById(R.id.tv_class_name).getParent()).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassActivity.class.getName(), open.getComponent().getClassName());
        // The class screen receives the student id as int extra "sId" and the whole ClassInfo as
        // serializable extra "cla".
        assertEquals(11, open.getIntExtra("sId", 0));
        assertEquals(21, ((ClassInfo) open.getSerializableExtra("cla")).classId);
        main.findViewById(R.id.rl_sys_manager).performClick();
        assertEquals(SysManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTabsFollowTheRoleAndSwitchByTapAndSwipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R.id.vp_content);
        // Role "2" has three pages in home, information, mine order, so mine is index 2. Setting
        // page 1 by swipe must check the information button, which shows that tabs and pager stay
        // in step in both directions.
        assertEquals(3, pages.getAdapter().getCount());
        main.findViewById(R.id.main_tab_mine).performClick();
        assertEquals(2, pages.getCurrentItem());
        pages.setCurrentItem(1);
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_information)).isChecked());

        // The role is changed before a second activity is built. That activity shows two pages and
        // hides the information tab, so mine moves from index 2 to index 1.
        ConfigPrefs.putString(context, PrefKeys.PARENT_TYPE_ID, "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pages = main.findViewById(R.id.vp_content);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_information).getVisibility());
        main.findViewById(R.id.main_tab_mine).performClick();
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
    }

    @Test
    public void theUpdateBroadcastsMarkAndUnmarkTheMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioButton mine = main.findViewById(R.id.main_tab_mine);
        main.sendBroadcast(new Intent("com.jalvitro.parent.action.app_update"));
        // Index 1 of getCompoundDrawables is the top drawable. The icon is identified by the
        // resource it was created from: bg_checkbox_icon_menu_1_1 after the update broadcast and
        // bg_checkbox_icon_menu_1 after the complete broadcast.
        TestSupport.waitFor("the mark", () -> shadowOf(mine.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.bg_checkbox_icon_menu_1_1);
        main.sendBroadcast(new Intent("com.jalvitro.action.app_update_complete"));
        TestSupport.waitFor("no mark", () -> shadowOf(mine.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.bg_checkbox_icon_menu_1);
    }

    @Test
    public void backTwiceLeavesTheApp() {
        // A second activity is opened first so the test can show that the final back also finishes
        // activities other than main.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The first back only shows the toast and keeps main open. The second back finishes main
        // and the other activity.
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }
}
