/*
 * Tests that RemoteConfig takes its values from a JSON config document written into a temporary
 * folder, with the "firestore.dir" system property pointing the store at that folder. Each test
 * starts from a cleared singleton and an empty folder. Loaded values are read only after the main
 * looper is idled. The tests cover every getter with a full document, the fallbacks when no
 * document exists, and the version check against min_version, including a refetch after the
 * document is rewritten.
 */
package com.evberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evberix.offline.GameViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Remote config from the config document of the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * TemporaryFolder gives each test its own empty folder and deletes it afterwards, so a
     * document written by one test never reaches another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the property's value from before the test, or null when it was unset, so restoreStore
     * can put it back.
     */
    private String savedDir;

    @Before
    public void pointStoreAtTempFolder() throws Exception {
        // Cleared before the store is redirected, so the test's first getInstance builds a new
        // instance rather than reusing config loaded by an earlier test.
        resetRemoteConfig();
        savedDir = System.getProperty("firestore.dir");
        System.setProperty("firestore.dir", tmp.getRoot().getPath());
    }

    @After
    public void restoreStore() throws Exception {
        // System.setProperty rejects a null value, so a property that was unset has to be cleared
        // instead of set back.
        if (savedDir == null) System.clearProperty("firestore.dir"); else System.setProperty("firestore.dir", savedDir);
        // Reset again so later tests do not inherit config loaded from this test's deleted folder.
        resetRemoteConfig();
    }

    /** RemoteConfig is a process-wide singleton. */
    private static void resetRemoteConfig() throws Exception {
        // The name must match RemoteConfig's private static field; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails at setup.
        Field f = RemoteConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void writeConfig(String json) throws Exception {
        // Fixed path of the config document under the store root; writing again replaces the
        // earlier document, which versionCheckFollowsMinVersion relies on.
        File doc = new File(tmp.getRoot(), "sgn/1/config/1.json");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), json.getBytes("UTF-8"));
    }

    private static void idle() {
        // Runs the work queued on the main looper, where these tests expect loaded config and
        // LiveData values to arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configDocumentFeedsEveryGetterAndTheHomeTitle() throws Exception {
        writeConfig("{\"app_name\": \"Housie Night\", \"min_version\": 1, \"mob_number\": \"911234567890\","
                + " \"share_package_id\": \"com.example.share\", \"link_package_id\": \"com.example.link\","
                + " \"link_url_data\": \"https://ex.test/t?ticket_str=\", \"link_url\": \"https://ex.page.link\","
                + " \"ticket_name\": \"Club Tickets\", \"branding\": false, \"target_package_id\": \"com.example.target\"}");
        // The instance is created after the document is written, so its load finds the document.
        RemoteConfig rc = RemoteConfig.getInstance();
        idle();
        assertEquals(1, rc.getMinVersion());
        assertEquals("911234567890", rc.getMobNumber());
        assertEquals("com.example.share", rc.getSharePackageId());
        assertEquals("com.example.link", rc.getLinkPackageId());
        assertEquals("https://ex.test/t?ticket_str=", rc.getLinkUrlData());
        assertEquals("https://ex.page.link", rc.getLinkUrl());
        assertEquals("Club Tickets", rc.getTicketName());
        assertFalse(rc.isBranding());
        assertEquals("com.example.target", rc.getTargetPackageId());

        GameViewModel vm = new GameViewModel((Application) RuntimeEnvironment.getApplication());
        vm.fetchConfig();
        idle();
        assertEquals("Housie Night", vm.getConfigData().getValue());
    }

    @Test
    public void withoutTheDocumentEveryGetterGivesItsFallback() {
        RemoteConfig rc = RemoteConfig.getInstance();
        GameViewModel vm = new GameViewModel((Application) RuntimeEnvironment.getApplication());
        vm.fetchConfig();
        idle();
        // With no document the view model's data stays null and each getter answers its fixed
        // default; min_version 0 lets any installed version pass.
        assertNull(vm.getConfigData().getValue());
        assertEquals(0, rc.getMinVersion());
        assertEquals("", rc.getMobNumber());
        assertEquals("com.evberix", rc.getSharePackageId());
        assertEquals("", rc.getLinkPackageId());
        assertEquals("", rc.getLinkUrlData());
        assertEquals("", rc.getLinkUrl());
        assertEquals("Tambola App", rc.getTicketName());
        assertTrue(rc.isBranding());
        assertEquals("", rc.getTargetPackageId());
        assertTrue(rc.isVersionSupported(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void versionCheckFollowsMinVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Example: with version code 5, min_version 6 must fail and min_version 5 must pass, so
        // equality counts as supported.
        int version = RemoteConfig.getVersionCode(app);
        writeConfig("{\"min_version\": " + (version + 1) + "}");
        RemoteConfig rc = RemoteConfig.getInstance();
        idle();
        assertFalse(rc.isVersionSupported(app));
        writeConfig("{\"min_version\": " + version + "}");
        // Without this refetch the same instance would keep the old min_version, and the check
        // would still fail.
        rc.fetchConfig();
        idle();
        assertTrue(rc.isVersionSupported(app));
    }
}
