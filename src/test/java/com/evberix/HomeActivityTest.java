/*
 * Starts HomeActivity under Robolectric and checks that its join and host buttons start the
 * matching screens, and that the title, the support link and the share text follow a config
 * document. useConfig writes a JSON document into a new temp folder and points the firestore.dir
 * system property at it before the activity is started. The After method clears that property, so
 * any later test sees the shipped config again.
 */
package com.evberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evberix.offline.GameOfflineListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void useShippedConfig() {
        System.clearProperty("firestore.dir");
    }

    /**
     * setup drives the activity up to resumed; idling the main looper then runs the work it
     * posted, so assertions see the loaded state.
     */
    private static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Points the config store at a folder holding only this config document. */
    private static void useConfig(String json) throws Exception {
        File dir = Files.createTempDirectory("config").toFile();
        File doc = new File(dir, "sgn/1/config/1.json");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), json.getBytes("UTF-8"));
        // The property is set only after the file is written, and the tests call useConfig before
        // starting the activity that reads it.
        System.setProperty("firestore.dir", dir.getPath());
    }

    @Test
    public void homeShowsJoinAndHostAndEachOpensItsScreen() {
        HomeActivity home = startHome();
        Button join = home.findViewById(R.id.join);
        Button host = home.findViewById(R.id.create);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertEquals(View.VISIBLE, host.getVisibility());
        // join's click must be handled by a listener; for host only the started intent is checked.
        assertTrue(join.performClick());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(JoinAsPlayerActivity.class.getName(), started.getComponent().getClassName());
        host.performClick();
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(GameOfflineListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void titleSupportLinkAndShareTextComeFromTheConfig() throws Exception {
        // mob_number must end up as the phone parameter of the support link, and share_package_id
        // at the end of the share text as a Play Store details link.
        useConfig("{\"app_name\":\"Housie Night\",\"mob_number\":\"911234\",\"share_package_id\":\"com.housie.night\"}");
        HomeActivity home = startHome();
        assertEquals("Housie Night", home.getTitle().toString());
        TextView support = home.findViewById(R.id.whatapp_support);
        URLSpan[] links = ((Spanned) support.getText()).getSpans(0, support.length(), URLSpan.class);
        assertEquals("https://api.whatsapp.com/send?phone=911234", links[0].getURL());

        // The share item starts a chooser, and the real send intent rides inside it under
        // EXTRA_INTENT.
        shadowOf(home).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.housie.night"));

        // With an empty mob_number, a newly started activity hides the support text as INVISIBLE
        // rather than GONE.
        useConfig("{\"app_name\":\"Housie Night\",\"mob_number\":\"\"}");
        TextView hidden = startHome().findViewById(R.id.whatapp_support);
        assertEquals(View.INVISIBLE, hidden.getVisibility());
    }
}
