package com.calrotec.remotecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens MainActivity inside Robolectric, the app's host here, as the launcher icon
 * does, and keeps its main looper turning for the seconds given (60 when none), while the app
 * listens on UDP and TCP port 56789. Prints what the screen shows whenever that changes.
 * Run: mvn test -Dtest=StartApp -Dseconds=60 (plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    private static String screen(MainActivity activity)
    {
        StringBuilder shown = new StringBuilder("screen:");
        for (int id : new int[] {R.id.textRemoteControl, R.id.textStartEditor, R.id.textIp, R.id.textVersion, R.id.textNoSignal})
        {
            TextView text = activity.findViewById(id);
            if (text.getVisibility() == View.VISIBLE)
                shown.append(" [").append(text.getText()).append(']');
        }
        if (activity.findViewById(R.id.btnSettings).getVisibility() == View.VISIBLE)
            shown.append(" [settings button]");
        if (activity.findViewById(R.id.playerView).getVisibility() == View.VISIBLE)
            shown.append(" [player]");
        return shown.append(" requested orientation ").append(activity.getRequestedOrientation()).toString();
    }

    @Test
    public void run() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60);
        String shown = "";

        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            String now = screen(activity);
            if (!now.equals(shown))
                System.out.println(shown = now);
            Thread.sleep(10);
        }
    }
}
