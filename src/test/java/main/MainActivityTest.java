package main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.egret.launcher.syll.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] DOTS = {R.id.widget0, R.id.widget1, R.id.widget2, R.id.widget3, R.id.widget4};

    private MainActivity activity;

    @After
    public void stopLoadingThread() {
        if (activity != null) {
            activity.isStop = true;
        }
    }

    private int litDots() {
        int lit = 0;
        for (int id : DOTS) {
            ImageView dot = activity.findViewById(id);
            if (shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.progress_go_small) {
                lit++;
            }
        }
        return lit;
    }

    @Test
    public void startShowsTheLoadingViewWithFiveDots() {
        activity = Host.start();
        assertEquals(1, litDots());
    }
}
