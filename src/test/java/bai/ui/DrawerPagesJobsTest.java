/*
 * Each test launches the home screen through AppHarness against a local test server, reaches one
 * drawer page as a user would, and drives that page through Robolectric shadows, checking what it
 * shows, what it stores and what the server receives. The static helpers open the drawer and wait
 * for the started page, compare drawables by bitmap identity, and poll either the server or the
 * latest dialog while running the looper in small steps. SplashManager is released on both sides
 * of every test because its instance outlives each one.
 */
package bai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bige0.shadowsocksr.Tunnel;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.hotspot.vpn.free.vpn.proxy.master.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.model.AppInfo;
import app.util.DrawableCache;
import app.vpn.AppListManager;
import app.vpn.Bootstrapper;
import app.vpn.SplashManager;
import bai.ui.home.HomeActivity;
import harness.AppHarness;
import stubserver.ApiStubServer;

/** The drawer's pages as a user reaches them: open the drawer on the home screen, tap an item, use the page. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesJobsTest {
    private ApiStubServer server;

    @Before
    public void setUp() {
        SplashManager.getInstance(null).release(); // a splash screen left by another test
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        // the system destroys the finished splash screen, which releases its manager for the next launch
        SplashManager.getInstance(null).release();
        server.stop();
    }

    /** Opens the drawer with the top-left button and taps the item. */
    static void tapDrawer(HomeActivity home, int itemId) {
        // On this screen the view with id email_suggest is the drawer's open button; the
        // visibility check fails early if the home screen hid it.
        View openButton = home.findViewById(R.id.email_suggest);
        assertEquals(View.VISIBLE, openButton.getVisibility());
        openButton.performClick();
        AppHarness.run(1100); // the click lock holds taps for a second
        // The drawer is checked before the item is tapped, so a failure here points at the drawer
        // and not at the page.
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        home.findViewById(itemId).performClick();
    }

    /** Opens the drawer, taps the item and returns the page it starts. */
    static Intent tapDrawerItem(HomeActivity home, int itemId, Class<? extends Activity> page) {
        tapDrawer(home, itemId);
        // Waits up to 3 s for the item's start; callers then create the page from the returned
        // intent themselves, as the tests below do.
        Intent intent = AppHarness.waitForStart(page, 3000);
        assertNotNull("the drawer item starts " + page.getSimpleName(), intent);
        return intent;
    }

    /** Whether the drawable shows the asset at path (the cache hands out one bitmap per path). */
    static boolean shows(Drawable drawable, String path) {
        Drawable asset = DrawableCache.getInstance().loadDrawable(RuntimeEnvironment.getApplication(), path);
        // Bitmap identity is compared, not pixels, so this holds only while the cache hands out
        // the same bitmap for a path; both drawables must be BitmapDrawable or the casts throw.
        return ((BitmapDrawable) drawable).getBitmap() == ((BitmapDrawable) asset).getBitmap();
    }

    /** Runs until the server has received a body on the path; returns the last one. */
    static JSONObject awaitReceived(ApiStubServer server, String path) throws Exception {
        // Polls up to 100 times with 50 ms of looper time in between, about 5 s, and then fails.
        for (int t = 0; t < 100; t++) {
            JSONArray bodies = server.state().getJSONObject("received").optJSONArray(path);
            if (bodies != null && bodies.length() > 0) {
                // The last body is returned, so the newest post wins when several reached the
                // path.
                return bodies.getJSONObject(bodies.length() - 1);
            }
            AppHarness.run(50);
        }
        throw new AssertionError("the server received nothing on " + path);
    }

    /** Taps the dialog's confirm button and lets its answer run. */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 40 ms of looper time lets the work posted by the click run before the caller checks its
        // effect.
        AppHarness.run(40);
    }

    static AlertDialog awaitDialog(String message) {
        // The same 5 s poll as awaitReceived; a dialog matches only if it is the latest one, is
        // showing and has exactly this message, so an older dialog never satisfies a later wait.
        for (int t = 0; t < 100; t++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString())) {
                return dialog;
            }
            AppHarness.run(50);
        }
        throw new AssertionError("no dialog: " + message);
    }

    private static File jpeg(String name) throws Exception {
        // Each file goes into its own new temporary directory, so repeated names never collide;
        // the 60 x 40 size is what the upload check later decodes back.
        File file = new File(Files.createTempDirectory("gallery").toFile(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app: images are really decoded
    public void feedbackSendsTheChoiceTextAddressAndImagesThenThanksTheUser() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        FeedbackActivity page = AppHarness.open(FeedbackActivity.class, tapDrawerItem(home, R.id.layout_contact_us, FeedbackActivity.class));

        page.findViewById(R.id.answer_3_layout).performClick();
        String on = "assets/res/feedback_drawable/answer_choice.png";
        // Choosing the third answer shows the chosen image on its mark and not on the first
        // answer's mark.
        assertTrue(shows(((ImageView) page.findViewById(R.id.answer_3_choice)).getDrawable(), on));
        assertFalse(shows(((ImageView) page.findViewById(R.id.answer_1_choice)).getDrawable(), on));

        EditText content = page.findViewById(R.id.edit_content);
        TextView counter = page.findViewById(R.id.edit_label);
        content.append("Slow tonight");
        // The counter shows the typed length over the 200 limit; the text is 12 characters long.
        assertEquals("12/200", counter.getText().toString());
        // 200 more characters would make 212, so the field keeps only the first 188 of them.
        for (int i = 0; i < 200; i++) {
            content.append("x");
        }
        assertEquals(200, content.length()); // typing stops at 200
        assertEquals("200/200", counter.getText().toString());
        ((EditText) page.findViewById(R.id.edit_email)).setText("me@example.com");

        // without the storage permission the add button asks for it; granted, the picker opens
        page.findViewById(R.id.add_img).performClick();
        // The first entry of the last permission request must be the storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 18 here matches the code passed to onRequestPermissionsResult below.
        assertEquals(18, shadowOf(page).getNextStartedActivityForResult().requestCode); // no picker yet
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow grant does not reach the page on its own, so its callback is called by hand
        // with a granted result, 0 being PERMISSION_GRANTED.
        page.onRequestPermissionsResult(18, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // This takes the picker intent that the grant led to; the earlier call already took the
        // previous entry off the queue.
        Intent pickerIntent = shadowOf(page).getNextStartedActivityForResult().intent;

        // the picker stand-in asks the system chooser; the user picks three photos from the gallery
        File first = jpeg("first.jpg");
        File second = jpeg("second.jpg");
        File third = jpeg("third.jpg");
        byte[] firstBytes = Files.readAllBytes(first.toPath());
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pickerIntent).setup().get();
        // Three file URIs in one ClipData make up a multi-select result.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        clip.addItem(new ClipData.Item(Uri.fromFile(third)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The picker's own chooser request is answered with the clip first, then the picker's
        // result code and intent are passed on to the page under the intent the page used to start
        // it.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        shadowOf(page).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 300 ms lets image loading and grid layout run before the grid is checked.
        AppHarness.run(300);

        RecyclerView grid = page.findViewById(R.id.img_list);
        // The grid is shown once images exist, with one tile per picked image.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getChildCount());
        // Each tile has its own delete button; the second tile's is tapped, and once the looper
        // has run the grid holds two.
        grid.getChildAt(1).findViewById(R.id.img_delete).performClick();
        AppHarness.run(300);
        assertEquals(2, grid.getChildCount());

        page.findViewById(R.id.start_send).performClick();
        JSONObject body = awaitReceived(server, "/V1/feedBack");
        // The third answer is sent as question_type 3, with the typed address as user_email and
        // the text as answer_content.
        assertEquals(3, body.getInt("question_type"));
        assertEquals("me@example.com", body.getString("user_email"));
        // Only the start is checked, since the rest is x padding up to the 200 limit.
        assertTrue(body.getString("answer_content").startsWith("Slow tonightxxx"));
        // The images are collected by the server apart from the JSON body; each must decode back
        // to the 60 x 40 size that was written.
        List<byte[]> images = server.feedbackImages();
        assertEquals(2, images.size()); // both images left after the delete
        for (byte[] image : images) {
            Bitmap decoded = BitmapFactory.decodeByteArray(image, 0, image.length);
            assertEquals(60, decoded.getWidth());
            assertEquals(40, decoded.getHeight());
        }
        assertTrue(first.exists()); // the picked photo is left as it was
        // Equal bytes show that sending did not rewrite the chosen file.
        assertTrue(Arrays.equals(firstBytes, Files.readAllBytes(first.toPath())));

        // Sending finishes the page and starts JoinUsActivity with page_type 2, whose text is the
        // feedback-group string rather than the group text shown for page_type 1.
        assertTrue(page.isFinishing());
        Intent thanks = AppHarness.waitForStart(JoinUsActivity.class, 1000);
        assertEquals(2, thanks.getIntExtra("page_type", 0));
        JoinUsActivity joinUs = AppHarness.open(JoinUsActivity.class, thanks);
        assertEquals(page.getString(R.string.join_us_feedback_group_text),
                ((TextView) joinUs.findViewById(R.id.join_us_text)).getText().toString());
    }

    @Test
    public void helpShowsOneCardPerQuestionWhoseHeaderOpensAndClosesIt() {
        HomeActivity home = AppHarness.launchHome();
        FAQActivity page = AppHarness.open(FAQActivity.class, tapDrawerItem(home, R.id.layout_help, FAQActivity.class));

        LinearLayout cards = page.findViewById(R.id.show_question);
        assertEquals(7, cards.getChildCount()); // the Q: lines of config/feedback.txt
        LinearLayout second = (LinearLayout) cards.getChildAt(1);
        View header = second.getChildAt(0);
        View answers = second.getChildAt(1);
        assertEquals("Why is the connection slow?", ((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString());
        // Answers start hidden and each header click toggles them, so two clicks bring them back
        // to GONE.
        assertEquals(View.GONE, answers.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, answers.getVisibility());
        header.performClick();
        assertEquals(View.GONE, answers.getVisibility());
    }

    @Test
    public void appProxyListsInstalledAppsKeepsTheChoiceAndHandsItToTheEngine() throws Exception {
        // Three packages are installed in the shadow package manager before launch, so the page
        // lists these three apps.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String[] app : new String[][]{{"com.example.maps", "Maps"}, {"com.example.chat", "Chat"}, {"com.example.mail", "Mail"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            shadowOf(pm).installPackage(info);
        }
        HomeActivity home = AppHarness.launchHome();
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(
                AppListActivity.class, tapDrawerItem(home, R.id.layout_app_proxy, AppListActivity.class)).setup();
        AppListActivity page = controller.get();
        AppListManager apps = AppListManager.getInstance();

        // the first visit explains the page and selects every app
        confirm(awaitDialog(page.getString(R.string.confirm_15_message)));
        // Every listed app is selected on the first visit, three here, and the switch shows its on
        // image.
        assertEquals(3, apps.loadSelectedApps(page).size());
        ImageView proxySwitch = page.findViewById(R.id.app_list_proxy);
        assertTrue(shows(proxySwitch.getDrawable(), "assets/res/app_drawable/app_list_turn_on.png"));

        ListView list = page.findViewById(R.id.app_list);
        // Chat is first, as name order would put it; clicking row 0 deselects it at once in the
        // stored choice.
        assertEquals("Chat", ((AppInfo) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        assertFalse(apps.loadSelectedApps(page).contains("com.example.chat"));

        // off at once; on only through dialog 12
        page.findViewById(R.id.app_list_proxy_layout).performClick();
        assertFalse(apps.isTurnOn(page));
        assertTrue(shows(proxySwitch.getDrawable(), "assets/res/app_drawable/app_list_turn_off.png"));
        page.findViewById(R.id.app_list_proxy_layout).performClick();
        // A second tap alone does not turn the proxy back on; only confirming the confirm_12
        // dialog does.
        assertFalse(apps.isTurnOn(page));
        confirm(awaitDialog(page.getString(R.string.confirm_12_message)));
        assertTrue(apps.isTurnOn(page));

        ((EditText) page.findViewById(R.id.app_list_search)).setText("MA");
        assertEquals(2, list.getAdapter().getCount()); // Mail, Maps
        // Position 1 of the filtered list is Maps; deselecting it must reach the right app in the
        // full list, leaving Mail as the only selection, since Chat was already off.
        list.performItemClick(null, 1, 1); // Maps off while filtered: the others keep their choice
        assertEquals(Collections.singletonList("com.example.mail"), apps.loadSelectedApps(page));

        // Tearing the page down hands the choice to Tunnel: the allowed set is the kept selection,
        // and per-app mode is on.
        controller.pause().stop().destroy();
        assertEquals(Collections.singleton("com.example.mail"), Tunnel.getAllowedApps());
        assertTrue(Tunnel.isPerApp());

        // a later visit asks nothing and shows the kept choice
        AlertDialog explained = ShadowAlertDialog.getLatestAlertDialog();
        AppListActivity again = AppHarness.open(AppListActivity.class, new Intent(home, AppListActivity.class));
        AppHarness.run(100);
        assertEquals(explained, ShadowAlertDialog.getLatestAlertDialog());
        // Chat, deselected earlier, is still first and still unselected, so the page read the kept
        // choice.
        assertFalse(((AppInfo) ((ListView) again.findViewById(R.id.app_list)).getAdapter().getItem(0)).isSelected());
    }

    @Test
    public void joinUsGroupPromptOpensTheGroupOnce() {
        HomeActivity home = AppHarness.launchHome();
        // the group prompt comes after the second counted disconnect
        home.getSharedPreferences("user_disconnect_times_2_file", 0).edit().putInt("user_disconnect_times_2_key", 2).commit();
        Bootstrapper.getInstance().start(home);
        Intent prompt = AppHarness.waitForStart(JoinUsActivity.class, 1000);
        assertEquals(1, prompt.getIntExtra("page_type", 0));
        JoinUsActivity page = AppHarness.open(JoinUsActivity.class, prompt);
        assertEquals(page.getString(R.string.join_us_group_text), ((TextView) page.findViewById(R.id.join_us_text)).getText().toString());

        // Tapping the group button opens fb_group_url with ACTION_VIEW and finishes the page.
        page.findViewById(R.id.join_us_group).performClick();
        Intent group = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        assertEquals(page.getString(R.string.fb_group_url), group.getDataString());
        assertTrue(page.isFinishing());
        // A second start with the same stored count brings no prompt within 300 ms, so once the
        // group was opened the prompt is not offered again.
        Bootstrapper.getInstance().start(home);
        assertNull(AppHarness.waitForStart(JoinUsActivity.class, 300));
    }
}
