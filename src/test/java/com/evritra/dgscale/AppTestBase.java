package com.evritra.dgscale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evritra.dgscale.Model.MachineManager;
import com.evritra.dgscale.database.AppDatabase;
import com.evritra.dgscale.helper.DateTimeHelper;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Host set-up shared by the tests: the app as MyApplication creates it, with the singletons the
 * app keeps in static fields started afresh for every test, and the beep's media registered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void setUpHost() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
        DateTimeHelper.reloadFormatter();
    }

    @After
    public void resetSingletons() throws Exception {
        MachineManager machines = (MachineManager) getStatic(MachineManager.class, "sInstance");
        if (machines != null) {
            machines.getGunClient().close();
            machines.getWeightClient().close();
            machines.getEidClient().close();
        }
        AppDatabase database = (AppDatabase) getStatic(AppDatabase.class, "sInstance");
        if (database != null) {
            database.close();
        }
        for (String[] field : new String[][]{{"com.evritra.dgscale.Model.MachineManager", "sInstance"},
                {"com.evritra.dgscale.database.AppDatabase", "sInstance"}, {"com.evritra.dgscale.data.DataHolder", "sInstance"},
                {"com.evritra.dgscale.AppLog", "instance"}, {"com.evritra.dgscale.helper.SoundHelper", "player"},
                {"com.evritra.dgscale.helper.SoundHelper", "player2"}}) {
            setStatic(Class.forName(field[0]), field[1], null);
        }
        // ButterKnife turns clicks off until the main looper runs again; a test may end before that.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what the main looper has due, letting other threads post to it, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
