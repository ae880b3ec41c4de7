package nortenix.dilf.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import device.MediaStoreProvider;
import nortenix.dilf.R;
import nortenix.dilf.TestBackend;
import nortenix.dilf.ui.splash.SplashActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a guest meets it, against the replacement backend: started as the system starts it
 * (the manifest's content providers, FirebaseInitProvider among them, then the launcher activity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Guest {
    protected final server.Backend backend = TestBackend.start();
    protected final Application app = RuntimeEnvironment.getApplication();

    /** The phone's media store, as the device has it, and the app's own providers from its manifest. */
    @Before
    public void installProviders() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers) Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
    }

    protected <A extends Activity> A launch(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The splash, its video played through, then the guest screen once the device is registered. */
    protected SplashActivity guestScreen() {
        SplashActivity a = launch(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf((VideoView) a.findViewById(R.id.vvSplash)).getOnCompletionListener().onCompletion(null);
        TestBackend.await(() -> a.findViewById(R.id.vpIntro) != null);
        return a;
    }

    /** The next start the app asked for, checked to open this activity. */
    protected Intent next(Class<? extends Activity> type) {
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * The message of the alert on top (its text, else its title) as shown, without the leading
     * space some of the code's messages carry; the alert is then closed.
     */
    protected static String alert() {
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        TextView title = d.findViewById(cn.pedant.SweetAlert.R.id.title_text);
        d.dismiss();
        return (text.getVisibility() == View.VISIBLE ? text : title).getText().toString();
    }
}
