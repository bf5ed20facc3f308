package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, its clock moving with real time, until a condition holds. */
public final class Wait {
    private Wait() {
    }

    /**
     * Retrofit hands replies to the main thread only on Android's VM ("Dalvik"), as on a device;
     * OkHttp still picks its platform from the JVM it really runs on.
     */
    public static void mainThreadReplies() {
        String real = System.getProperty("host.java.vm.name", System.getProperty("java.vm.name"));
        System.setProperty("host.java.vm.name", real);
        System.setProperty("java.vm.name", real);
        okhttp3.internal.platform.Platform.get();
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
