/*
 * Starts the app through its launcher entry and checks that the splash shows the version string
 * and then leads to login, printing each screen's texts to standard output.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

/** The README's start command: launches the app as a phone would and prints the screens it shows. */
public class LaunchTest extends AppTestBase {
    @Test
    public void launcherShowsSplashThenLogin() throws Exception {
        Activity splash = launch();
        assertEquals(splash_scrn.class, splash.getClass());
        assertEquals(splash.getString(R.string.version_code), ((TextView) splash.findViewById(R.id.version_text)).getText().toString());
        print(splash);
        Activity next = follow(splash);
        assertEquals(login.class, next.getClass());
        print(next);
    }

    static void print(Activity activity) {
        // Prints one line per screen, prefixed with SCREEN and the activity's simple class name.
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
    }
}
