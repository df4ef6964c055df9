/*
 * Tests the screen that shows stored values, found through its intent action: its rows, their
 * modify buttons, and the jump between it and its child screen. rows() reads the screen's list as
 * "type=value" text, and the test compares that text before and after every change and across both
 * screens.
 */
package com.solritor.phone;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solritor.base.infra.SharedPreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @After
    public void close() {
        App.closeAll();
    }

    /**
     * Each child of the content view becomes "type=value", giving text like "[boolean=false,
     * int=41, long=0, float=0.0, string=--]".
     */
    private static String rows(TestActivity screen) {
        ViewGroup content = screen.findViewById(R.id.content);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            rows.add(((TextView) content.getChildAt(i).findViewById(R.id.type)).getText() + "="
                    + ((TextView) content.getChildAt(i).findViewById(R.id.value)).getText());
        }
        return rows.toString();
    }

    @Test
    public void opensByItsActionChangesTheStoredValuesAndSwapsScreens() throws Exception {
        // Saved before the screen opens, so its int row shows 41.
        SharedPreManager.getInstance().saveInt("test_int", 41);
        Intent intent = new Intent("com.solritor.phone.action.TEST");
        // The activity is found by its action, which checks that the manifest declares it, and the
        // class name comes from that resolution.
        ResolveInfo found = App.app().getPackageManager().resolveActivity(intent, 0);
        TestActivity screen = App.open(TestActivity.class, intent.setClassName(App.app(), found.activityInfo.name));
        assertEquals("[boolean=false, int=41, long=0, float=0.0, string=--]", rows(screen));
        ViewGroup content = screen.findViewById(R.id.content);
        // One click on each of the five rows changes every value: the int goes from 41 to 42, the
        // long from 0 to 2, and so on.
        for (int i = 0; i < 5; i++) {
            content.getChildAt(i).findViewById(R.id.modify).performClick();
        }
        String changed = "[boolean=true, int=42, long=2, float=0.5, string=--aa]";
        assertEquals(changed, rows(screen));
        // The int change is written through to SharedPreManager, not only shown on screen.
        assertEquals(42, SharedPreManager.getInstance().getInt("test_int", 0));
        screen.findViewById(R.id.btn_jump).performClick();
        assertTrue(screen.isFinishing());
        // The jump finishes the screen and starts a TestActivityChild, which must show the same
        // changed values.
        TestActivity child = App.next(screen);
        assertEquals(TestActivityChild.class, child.getClass());
        assertEquals(changed, rows(child));
        shadowOf(Looper.getMainLooper()).idle();
        child.findViewById(R.id.btn_jump).performClick();
        assertTrue(child.isFinishing());
        // The child's jump finishes it and leads back to a TestActivity.
        assertEquals(TestActivity.class, App.next(child).getClass());
    }
}
