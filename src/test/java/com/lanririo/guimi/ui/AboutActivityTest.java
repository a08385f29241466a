package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lanririo.guimi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndCopyrightAndLeftButtonCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        // Built directly rather than through Screens, so Screens.closeAll never ends it.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        // The version line is a fixed label followed by 1.0.
        assertEquals("版本：1.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        assertEquals(activity.getString(R.string.app_copyright),
                ((TextView) activity.findViewById(R.id.fa_copyright)).getText().toString());
        // The title is read through the activity's own title bar.
        assertEquals("关于", activity.getTitleBar().getTitleText().getText().toString());

        activity.getTitleBar().getLeftButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
