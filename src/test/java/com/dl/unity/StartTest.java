/*
 * Checks under Robolectric that Game.start alone records onSdkReady on SdkLife, a 0 on
 * SdkInitCallBack, and a guest LoginCallBack.
 */
package com.dl.unity;

import static org.junit.Assert.assertEquals;

import com.dl.Game;
import com.dl.core.tool.entity.DLGameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchScreenStartsTheGameWhichGetsSdkReadyInitAndGuestLogin() {
        Game.start();
        assertEquals("[onSdkReady]", Game.sent("SdkLife").toString());
        assertEquals("[0]", Game.sent("SdkInitCallBack").toString());
        // Compared as exact text, so key order matters; the guest user id is the device id.
        assertEquals("{\"userId\":\"" + DLGameInfo.getInstance().getDeviceId() + "\",\"token\":\"\",\"statusCode\":\"0\"}",
                Game.last("LoginCallBack"));
    }
}
