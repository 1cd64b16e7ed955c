/*
 * Exercises the launcher screen: it is started from the manifest's launch intent, and its drawer,
 * toolbar menu, header view, back handling, rate prompt and JSON custom actions are checked.
 * Drawer items either swap the fragment shown inside the activity or start another screen; the
 * started helper turns the next started intent into a class name, or an action for implicit
 * intents, so both kinds compare as strings. AppSettings is a process-wide singleton, so it is
 * reset before every test and the header image path is cleared again at the end. The header image
 * test runs the real permission, pick and crop flow, then restarts the activity to check that the
 * saved crop is shown again.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.drateza.comic.AppTest;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.ui.fragment.AllFragment;
import com.drateza.comic.ui.fragment.CategoryFragment;
import com.drateza.comic.ui.fragment.FeatureFragment;
import com.drateza.comic.ui.fragment.LatestUpdatesFragment;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.ralmevia.ui.fragment.HomeFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** J1, J23, J24, J35: the launcher screen, its drawer and menus, header image, share/visit/rate, custom action. */
public class MainActivityTest extends AppTest {

    /** Resets what AppSettings (a process-wide singleton) may keep from an earlier test. */
    @Before
    public void cleanSettings() {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setUserId("");
        settings.setLockHash(null);
        settings.setHeadImage(null);
        settings.setFeedbackShown(true);
    }

    /** Starts the manifest's launcher activity the way a launcher does, with optional extras. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch(String customAction) {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry from the manifest and returns
        // null when there is none, hence the assertion.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity", intent);
        // The custom action travels as a JSON string in the "data" extra.
        if (customAction != null) intent.putExtra("data", customAction);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            assertSame(MainActivity.class, cls);
            // The double cast through Object turns the controller of a wildcard class into one
            // typed for MainActivity; the assertSame above ensures this holds.
            ActivityController<MainActivity> c = (ActivityController<MainActivity>) (Object) Robolectric.buildActivity(cls, intent);
            c.setup();
            // Idling after setup runs the work the activity posted while starting, such as dialogs
            // and the first fragment transaction.
            shadowOf(Looper.getMainLooper()).idle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started; implicit intents have no component, so their
        // action is returned instead, for example ACTION_CHOOSER for share.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void drawerItemsAndMenuReachTheirScreens() {
        MainActivity main = launch(null).get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(main.getCurrentFragment() instanceof FeatureFragment);
        assertEquals(View.VISIBLE, main.premiumView.getVisibility());

        // A LinkedHashMap keeps the insertion order, so hot (FeatureFragment) comes last and the
        // screen ends on the fragment it started with.
        Map<Integer, Class<?>> fragments = new LinkedHashMap<>();
        fragments.put(R.id.all, AllFragment.class);
        fragments.put(R.id.latest_updates, LatestUpdatesFragment.class);
        fragments.put(R.id.category, CategoryFragment.class);
        fragments.put(R.id.wallpaper, HomeFragment.class);
        fragments.put(R.id.hot, FeatureFragment.class);
        for (Map.Entry<Integer, Class<?>> e : fragments.entrySet()) {
            // The drawer is opened again without animation before each item.
            main.drawer.openDrawer(GravityCompat.START, false);
            // performIdentifierAction returns true only when an item with that id was found and
            // run.
            assertTrue(nav.getMenu().performIdentifierAction(e.getKey(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(e.getValue(), main.getCurrentFragment().getClass());
            // A non-null view shows the new fragment was attached and created its view, not only
            // constructed.
            assertNotNull(main.getCurrentFragment().getView());
        }

        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.favorite, FavoriteActivity.class);
        screens.put(R.id.history, HistoryActivity.class);
        screens.put(R.id.download, DownloadActivity.class);
        screens.put(R.id.account, BackupActivity.class);
        screens.put(R.id.setttings, SettingsActivity.class);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            // These items start activities instead of swapping fragments, so each is checked
            // through the next started intent.
            nav.getMenu().performIdentifierAction(e.getKey(), 0);
            assertEquals(e.getValue().getName(), started(main));
        }

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "https://play.google.com/store/apps/details?id=" + main.getPackageName()));

        nav.getMenu().performIdentifierAction(R.id.visit, 0);
        Intent visit = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("http://comicreader.example/", visit.getDataString());
        nav.getMenu().performIdentifierAction(R.id.facebook, 0);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // The facebook item's URL is compared against what AppUtils returns rather than a fixed
        // string.
        assertEquals(AppUtils.getFacebookUrl(main), facebook.getDataString());

        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.action_search);
        assertEquals(AdvancedSearchActivity.class.getName(), started(main));
        shadow.clickMenuItem(R.id.action_block_ad);
        // Both the block-ad menu item and the header's premium plan button lead to
        // BillingActivity.
        assertEquals(BillingActivity.class.getName(), started(main));
        main.headerView.findViewById(R.id.premium_plan).performClick();
        assertEquals(BillingActivity.class.getName(), started(main));

        // theme colour from bus event 122
        RxBus.getInstance().post(new BusEvent(122, Color.RED));
        shadowOf(Looper.getMainLooper()).idle();
        // The bus event's colour ends up as the toolbar's ColorDrawable once the looper runs the
        // posted event.
        assertEquals(Color.RED, ((ColorDrawable) main.toolbar.getBackground()).getColor());
    }

    @Test
    public void backAsksForASecondPressThenEnds() {
        MainActivity main = launch(null).get();
        main.drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it: no toast is shown and the exit count is not
        // started.
        main.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
        main.drawer.closeDrawer(GravityCompat.START, false);

        main.onBackPressed();
        // The first back press with the drawer closed only shows the double_click_to_exit toast;
        // the second one finishes the activity.
        assertEquals(main.getString(R.string.double_click_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void customActionOpensDetailBrowserOrWebPage() {
        // Action 3 opens DetailActivity with the parsed comic, action 1 opens the URL in a browser
        // with ACTION_VIEW, and action 2 opens it in WebViewActivity under the "Url" extra.
        MainActivity main = launch("{\"action\":3,\"comic\":{\"comicId\":1,\"name\":\"One\"}}").get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("Comic"));

        main = launch("{\"action\":1,\"url\":\"http://example.org/page\"}").get();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/page", browser.getDataString());

        main = launch("{\"action\":2,\"url\":\"http://example.org/web\"}").get();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.org/web", web.getStringExtra("Url"));
    }

    @Test
    public void ratePromptOnceLaunchesPassThreshold() {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setFeedbackShown(false);
        while (settings.getLaunchCount() <= 3) settings.increaseLaunchCount();
        MainActivity main = launch(null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFeedbackShown());
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        launch(null);
        // The second launch shows no new dialog, so the latest dialog is still the one from
        // before.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerImagePickedCroppedSavedAndShownAfterRestart() throws Exception {
        ActivityController<MainActivity> c = launch(null);
        MainActivity main = c.get();
        Application app = RuntimeEnvironment.getApplication();
        main.headerView.performClick();
        // Without storage permission the first click only requests it; Robolectric records that
        // request as a REQUEST_PERMISSIONS activity start.
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions[0].endsWith("EXTERNAL_STORAGE"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.headerView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        File picked = new File(app.getCacheDir(), "picked.png");
        // A 600x200 solid blue PNG in the cache dir stands in for the image the user picks; its
        // colour is checked after cropping.
        Bitmap source = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The picked URI is passed on to uCrop under REQUEST_CROP.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);

        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // Setting up UCropActivity runs the real crop, which already ends with RESULT_OK; that
        // result is then delivered to the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        String saved = AppSettings.getInstance(app).getHeadImage();
        assertNotNull(saved);
        Bitmap cropped = BitmapFactory.decodeFile(saved);
        // The saved crop is still blue at (0, 0), so it came from the picked image.
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
        int w = main.headerView.getWidth(), h = main.headerView.getHeight();
        // The aspect check runs only if the header has been laid out; for a 1080x540 header the
        // crop's ratio must fall within 0.05 of 2.0.
        if (w > 0 && h > 0) assertEquals((float) w / h, (float) cropped.getWidth() / cropped.getHeight(), 0.05f);
        // Glide sets the header background asynchronously, so the test waits for a
        // GlideBitmapDrawable to appear.
        waitFor(() -> main.headerView.getBackground() instanceof GlideBitmapDrawable);
        assertTrue(main.headerView.getBackground() instanceof GlideBitmapDrawable);

        // Destroying the activity and launching it again checks that the image is reloaded from
        // the path kept in settings.
        c.pause().stop().destroy();
        MainActivity again = launch(null).get();
        waitFor(() -> again.headerView.getBackground() instanceof GlideBitmapDrawable);
        Drawable shown = again.headerView.getBackground();
        assertTrue(shown instanceof GlideBitmapDrawable);
        // The restored drawable has the crop's width, so the saved file was loaded, not some other
        // image.
        assertEquals(cropped.getWidth(), shown.getIntrinsicWidth());
        // The path is cleared so later tests start without a header image.
        AppSettings.getInstance(app).setHeadImage(null);
    }
}
