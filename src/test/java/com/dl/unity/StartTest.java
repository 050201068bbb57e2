package com.dl.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dl.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchScreenStartsTheGameWhichGetsSdkReadyInitAndGuestLogin() {
        MainActivity game = Game.start();
        assertEquals("[onSdkReady]", Game.sent("SdkLife").toString());
        assertEquals("0", Game.last("SdkInitCallBack"));
        assertTrue(Game.last("LoginCallBack").contains("\"statusCode\":\"0\""));
        game.dlInitSdk();
        game.dlLogin("guest");
        Game.idle(1000);
        assertEquals(2, Game.sent("SdkInitCallBack").size());
    }

    @Test
    public void secondStartInTheSameJvmWorksAsTheFirst() {
        Game.start();
        assertEquals("[onSdkReady]", Game.sent("SdkLife").toString());
        assertEquals("0", Game.last("SdkInitCallBack"));
    }
}
