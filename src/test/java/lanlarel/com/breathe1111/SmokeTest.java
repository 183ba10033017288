package lanlarel.com.breathe1111;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void builds() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "lanlarel.com.breathe1111.FacebookInitProvider");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.bottom_setting));
    }
}
