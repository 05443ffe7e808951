/*
 * Shared Robolectric base for the app's tests. Before each test it installs a WorkManager whose
 * executors run work inline, and after each test it removes it and clears FileProvider's static
 * cache so no state carries over. Helpers store a signed-in or checked-in session in preferences,
 * pump the main looper until an asynchronous condition holds, and count matching lines in the
 * server log under the server.dir system property. Others drain started services and lay out
 * RecyclerView rows so their views can be read.
 */
package com.jalrera.starcke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.jalrera.starcke.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in server (build/server.sh) answers the app's calls; a test
 * signs in the way PostLogin stores the session, through PreferenceUtils.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** WorkManager as its initializer provider sets it up when a device starts the app (Robolectric starts no provider). */
    @Before
    public void startWorkManager() {
        // Using Runnable::run for every executor makes enqueued work run synchronously on the
        // enqueuing thread, so tests need no extra waiting for it.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context(), configuration, new WorkManagerTaskExecutor(Runnable::run), true));
    }

    @After
    public void stopWorkManager() {
        // Clearing the delegate keeps the next test from reusing this test's WorkManager and its
        // context.
        WorkManagerImpl.setDelegate(null);
    }

    /** FileProvider keeps the folders of the first test that used it; each test has folders of its own. */
    @After
    public void forgetFileProviderFolders() throws ReflectiveOperationException {
        // The field is private and static, so it is reached by reflection; if it is absent,
        // getDeclaredField throws and every test fails in teardown.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a session as VerifyOTPfrag does after PostLogin, for a user of seed.json. */
    protected void signIn(String userId, String roleId) {
        PreferenceUtils.addUserPreferences(context(), "9000000" + userId, userId + "@example.com", "User " + userId, userId + ".png",
                userId, "0", "01/01/2030", roleId, "2".equals(roleId) ? "Manager" : "Sales Executive", "", "11", "NO_SIM", false, 10, "");
    }

    /** Checked in today, as PostCheckInServices leaves it. */
    protected void checkIn() {
        // Both the check-in flag and the check-in time come from the current clock, so the stored
        // check-in falls on today.
        PreferenceUtils.setUserHasCheckedIn(context(), "" + System.currentTimeMillis());
        PreferenceUtils.addCheckInTimeToSharedPreference(context(), System.currentTimeMillis());
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // 20 s deadline; once it passes, the assert fails the test with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the tasks posted to the main looper, and the 20 ms sleep gives other
            // threads time before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the satisfying event posted, so callers see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests to endpoint the server's log holds with all the markers. */
    protected static long requests(String endpoint, String... markers) {
        try {
            // A line counts when it contains the endpoint followed by "/ {" and every marker. With
            // no markers allMatch is true, so every request to that endpoint counts. Each call
            // rereads the whole log.
            return Files.readAllLines(Paths.get(System.getProperty("server.dir"), "server.log")).stream()
                    .filter(line -> line.contains(endpoint + "/ {") && Arrays.stream(markers).allMatch(line::contains)).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The services of that class started since the previous call, in order; the starts of others are dropped. */
    protected List<Intent> startedServices(Class<?> service) {
        List<Intent> found = new ArrayList<>();
        // Each getNextStartedService call removes the intent from Robolectric's queue, so the loop
        // always ends with that queue empty.
        for (Intent next; (next = shadowOf((Application) context()).getNextStartedService()) != null; )
            if (next.getComponent().getClassName().equals(service.getName())) found.add(next);
        return found;
    }

    protected static int count(Activity activity, int recyclerId) {
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        // A RecyclerView with no adapter yet counts as 0 rows.
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    /** The row at position, laid out so its views can be read and clicked. */
    protected static View row(Activity activity, int recyclerId, int position) {
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        // Measuring and laying out at 1080 by 100000 px binds view holders, and the tall height
        // lets positions far down the list be bound as well.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 100000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        // The view must be a TextView or a subclass, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
