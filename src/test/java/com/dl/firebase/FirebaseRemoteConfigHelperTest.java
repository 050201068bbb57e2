/*
 * Checks the remote config helper's life cycle: answers before init, typed reads after init, the
 * abTestFlag preference written after a fetch, and the fetch interval chosen at init. Most tests
 * reset Firebase state so that init runs on a fresh remote config instance. They then call
 * config.init(app) and idle the main looper where the fetch result is handled. The last test reads
 * through the game's dlGetConfig, which answers from the same helper.
 */
package com.dl.firebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dl.Game;
import com.dl.core.tool.util.DebugTool;
import com.dl.core.tool.util.PrefUtil;
import com.dl.unity.MainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseRemoteConfigHelper config = FirebaseRemoteConfigHelper.getInstance();

    @After
    public void tearDown() {
        FirebaseState.reset();
    }

    @Test
    public void beforeInitGetConfigAnswersTheDefaultAndSetDefaultsIsIgnored() {
        FirebaseState.reset();
        config.setDefaults(map("k", "v"));
        // Before init, setDefaults has no effect and a read returns the caller's default.
        assertEquals("def", config.getConfig("k", FirebaseRemoteConfigHelper.STRING, "def"));
        config.init(app);
        // init does not apply the defaults that were ignored earlier, so k still answers def.
        assertEquals("def", config.getConfig("k", FirebaseRemoteConfigHelper.STRING, "def"));
    }

    @Test
    public void afterInitEachTypeIsAnsweredAsThatTypeAndAnAbsentKeyAsTheDefault() {
        FirebaseState.reset();
        config.init(app);
        Map<String, Object> defaults = map("s", "text");
        defaults.put("l", 42L);
        defaults.put("d", 1.5);
        defaults.put("b", true);
        defaults.put("bytes", "hi".getBytes());
        // After init the defaults take effect, and each value is read back with the matching type
        // constant.
        config.setDefaults(defaults);

        assertEquals("text", config.getConfig("s", FirebaseRemoteConfigHelper.STRING, null));
        assertEquals(42L, config.getConfig("l", FirebaseRemoteConfigHelper.LONG, null));
        assertEquals(1.5, config.getConfig("d", FirebaseRemoteConfigHelper.DOUBLE, null));
        assertEquals(true, config.getConfig("b", FirebaseRemoteConfigHelper.BOOLEAN, null));
        assertArrayEquals("hi".getBytes(), (byte[]) config.getConfig("bytes", FirebaseRemoteConfigHelper.BYTEARRAY, null));
        // A key with no default answers the caller's fallback, here 7L.
        assertEquals(7L, config.getConfig("absent", FirebaseRemoteConfigHelper.LONG, 7L));
    }

    @Test
    public void fetchStoresAbKeysInKeyOrderAndRemovesTheFlagWhenThereAreNone() {
        FirebaseState.reset();
        Map<String, Object> remote = map("abkey_c", "3");
        remote.put("abkey_b", "2");
        remote.put("abkey_a", "1");
        remote.put("other", "x");
        // The values are seeded on the remote config instance itself before init, so the fetch
        // handling that follows init sees them.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        config.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Only abkey_ entries are kept, sorted by key and joined as key=value with &; other is
        // dropped, so c, b, a in becomes abkey_a=1&abkey_b=2&abkey_c=3.
        assertEquals("abkey_a=1&abkey_b=2&abkey_c=3", PrefUtil.getString("abTestFlag"));

        FirebaseState.reset();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(map("other", "x"));
        config.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // With no abkey_ entry, the preference is removed instead of being left holding the
        // earlier value.
        assertFalse(PrefUtil.contains("abTestFlag"));
    }

    @Test
    public void debugModeOrStaleConfigFetchesWithIntervalZero() {
        FirebaseState.reset();
        config.init(app);
        assertEquals(1800, fetchInterval());

        FirebaseState.reset();
        // commit writes the flag synchronously, so it is in place before init reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CONFIG_STALE", true).commit();
        config.init(app);
        // A stale config drops the interval from 1800 to 0.
        assertEquals(0, fetchInterval());

        FirebaseState.reset();
        // Sets the environment field on the DebugTool singleton by reflection; the value dev also
        // gives an interval of 0.
        ReflectionHelpers.setField(DebugTool.getInstance(), "environment", "dev");
        config.init(app);
        assertEquals(0, fetchInterval());
    }

    @Test
    public void dlGetConfigGivesTheGameTheValueOrItsDefault() {
        // The app's create has run init, as it does at every start.
        MainActivity game = Game.create();
        config.setDefaults(map("sdk_shareurl", "https://example.com/share"));
        // dlGetConfig answers with the helper's value for a known key and with the game's fallback
        // for an unknown one.
        assertEquals("https://example.com/share", game.dlGetConfig("sdk_shareurl", "fallback"));
        assertEquals("fallback", game.dlGetConfig("absent", "fallback"));
    }

    private static long fetchInterval() {
        return FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds();
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
