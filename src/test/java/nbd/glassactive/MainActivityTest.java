package nbd.glassactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppHarness {

    @Test
    public void startShowsPasswordScreen() throws Exception {
        launch(new Intent());
        runFor(2500);
        assertEquals("请说出口令激活", text(R.id.text));
        assertNull(text(R.id.text_warn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_note).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rela_info).getVisibility());
    }
}
