/*
 * Shadows Activity's four managed-dialog methods by forwarding each to Activity's own
 * implementation. onCreateDialog then receives the Bundle, and dialogs are cached, dismissed and
 * removed as the framework does.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the host: managed dialogs as Android keeps them. Robolectric's own showDialog hands no
 * arguments to onCreateDialog, so a dialog built from its Bundle never shows.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void showDialog(int id) {
        reflector(ActivityDirect.class, activity).showDialog(id);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityDirect.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(ActivityDirect.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(ActivityDirect.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ActivityDirect {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
