/*
 * Checks DLMediaPicker with the game activity. pick starts an ACTION_PICK for the type's wildcard
 * MIME, and the result fed back through the shadow reaches the shared listener. The listener
 * records the Uri on success and the string fail otherwise, so picks.toString checks both what
 * arrived and how many times.
 */
package com.dl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dl.Game;
import com.dl.core.tool.media.DLMediaPicker;
import com.dl.core.tool.media.MediaPickType;
import com.dl.unity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    final List<Object> picks = new ArrayList<>();
    /**
     * Each callback appends an entry, so an answer delivered twice would show up as two entries.
     */
    final DLMediaPicker.OnPickListener listener = new DLMediaPicker.OnPickListener() {
        @Override
        public void onPickFail() {
            picks.add("fail");
        }

        @Override
        public void onPickSuccess(Uri uri) {
            picks.add(uri);
        }
    };

    @Test
    public void pickedImageReachesTheListener() {
        MainActivity game = Game.create();
        DLMediaPicker.getInstance().pick(game, MediaPickType.MIME_IMAGE, listener);
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        assertEquals("image/*", asked.intent.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked item comes back as the result intent's data, and the listener receives that
        // Uri unchanged.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("[" + image + "]", picks.toString());
    }

    @Test
    public void aResultWithoutDataFailsAndOtherResultsAreIgnored() {
        MainActivity game = Game.create();
        DLMediaPicker.getInstance().pick(game, MediaPickType.MIME_VIDEO, listener);
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("video/*", asked.intent.getType());
        game.startActivityForResult(new Intent("other"), 1);
        // A result for some other request, even an OK one, must not reach the listener, so picks
        // stays empty.
        shadowOf(game).receiveResult(new Intent("other"), Activity.RESULT_OK, new Intent());
        assertEquals(0, picks.size());
        // A cancel with null data on the picker's own request counts as a failure.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[fail]", picks.toString());
    }

    @Test
    public void deniedStorageToastsAndFails() {
        MainActivity game = Game.create();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Perms.STORAGE);
        DLMediaPicker.getInstance().pick(game, MediaPickType.MIME_IMAGE, listener);
        Game.idle(100);
        // With storage denied, refusing the request fails the pick. A toast explains why, and no
        // pick screen is started.
        Perms.answer(game, false);
        assertEquals("[fail]", picks.toString());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("Storage permission was denied, so no file can be picked.", toast.getText().toString());
        assertNull(Perms.started(game, Intent.ACTION_PICK));
    }

    @Test
    public void aNullListenerDoesNothing() {
        MainActivity game = Game.create();
        // With a null listener nothing is started, since no one would receive the answer.
        DLMediaPicker.getInstance().pick(game, MediaPickType.MIME_IMAGE, null);
        assertNull(Perms.started(game, Intent.ACTION_PICK));
    }
}
