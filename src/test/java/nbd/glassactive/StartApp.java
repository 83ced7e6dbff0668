/*
 * Runs the app as a printed walkthrough with no assertions: run launches the activity, waits, then
 * says each word and waits again, and show prints the screen after every step.
 */
package nbd.glassactive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/**
 * The app's start here (not one of the tests): runs MainActivity under Robolectric against the
 * company server stand-in and says the words of -Dsay (comma-separated) into the microphone, a few
 * seconds apart, printing what the screen shows after start-up and after each word.
 * mvn -q test -Dtest=StartApp -Dsay=芝麻开门,巡检助手,取消激活,返回
 */
public class StartApp extends AppHarness {

    @Test
    public void run() throws Exception {
        launch(new Intent());
        runFor(3000);
        show("start");
        String say = System.getProperty("say", "");
        // An empty -Dsay would split into one empty word, so it is mapped to no words at all.
        for (String word : say.isEmpty() ? new String[0] : say.split(",")) {
            // Cleared so that a toast printed for this word is never one left over from an earlier
            // step.
            lastToast = null;
            microphone.say(word);
            runFor(4000);
            show("said " + word);
        }
    }

    private void show(String step) {
        StringBuilder screen = new StringBuilder("== " + step + "\n");
        for (int id : new int[] {R.id.text, R.id.text_warn}) {
            if (text(id) != null) {
                screen.append("text: ").append(text(id)).append("\n");
            }
        }
        for (String row : rows()) {
            screen.append("app: ").append(row).append("\n");
        }
        if (lastToast != null) {
            screen.append("toast: ").append(lastToast).append("\n");
        }
        // Robolectric removes the intent it returns from its queue, so each started activity is
        // printed once, at the first step after it starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            screen.append("started: ").append(started).append("\n");
        }
        if (activity.isFinishing()) {
            screen.append("activity finished\n");
        }
        System.out.print(screen);
    }
}
