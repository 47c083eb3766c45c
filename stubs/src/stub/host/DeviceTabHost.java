/* Host stand-in (tests and start, not app code): lets TabHost run its real code, as on a device. */
package stub.host;

import android.app.Activity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: Robolectric's own TabHost shadow keeps tabs in a list and never starts a tab's
 * activity. These shadows implement nothing, so TabHost and TabSpec run their real code, as on a
 * device (MainActivity's tabs are activities hosted by LocalActivityManager); and a tab's activity
 * answers getParent() with the activity LocalActivityManager attached it to. Named in
 * src/test/resources/robolectric.properties.
 */
public class DeviceTabHost {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Robolectric's ShadowActivity answers getParent() from a field of its own that nothing sets. */
    @Implements(Activity.class)
    public static class RealParent extends ShadowActivity {
        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }
}
