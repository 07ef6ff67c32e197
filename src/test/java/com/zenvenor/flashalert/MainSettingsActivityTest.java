package com.zenvenor.flashalert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.zenvenor.flashalert.view.MainSettingsActivity;
import com.zenvenor.flashalerts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainSettingsActivityTest extends AppTestCase {
    @Test
    public void explore() throws Exception {
        org.robolectric.android.controller.ActivityController<MainSettingsActivity> c = Robolectric.buildActivity(MainSettingsActivity.class);
        MainSettingsActivity a = c.get();
        shadowOf(android.os.Looper.getMainLooper()).pause();
        c.create();
        a.launchPurchaseFlow();
        System.out.println("toast0: " + ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).unPause();
        c.start().postCreate(null).resume().visible();
        System.out.println("menu switch: " + a.findViewById(R.id.switch_power));
        idle();
        System.out.println("menu switch after idle: " + a.findViewById(R.id.switch_power));
        a.findViewById(R.id.rl_remove_ads).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_rate).performClick();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("native: " + a.findViewById(R.id.native_ads_container).getVisibility() + " " + ((android.view.ViewGroup) a.findViewById(R.id.native_ads_container)).getChildCount());
    }
}
