/*
 * Host stand-in for the phone's memory service: under Robolectric ActivityManagerNative.getDefault() answers
 * nothing, so this shadow fills getMemoryInfo's availMem from this machine's /proc/meminfo (MemAvailable),
 * or from the figure that a test gives. Compiled with the tests only; robolectric.properties names it.
 */
package host;

import android.app.ActivityManager;
import android.app.IActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(className = "android.app.ActivityManagerNative", isInAndroidSdk = false)
public class ShadowActivityManagerNative {
    private static final IActivityManager NULL_SERVICE = ReflectionHelpers.createNullProxy(IActivityManager.class);
    private static Long availMem;

    /** Gives the available memory that the service reports, in bytes; null reads this machine's. */
    public static void setAvailMem(Long bytes) {
        availMem = bytes;
    }

    @Resetter
    public static void reset() {
        availMem = null;
    }

    @Implementation
    protected static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getMemoryInfo")) {
                        return method.invoke(NULL_SERVICE, args);
                    }
                    ((ActivityManager.MemoryInfo) args[0]).availMem = availMem != null ? availMem : memAvailable();
                    return null;
                });
    }

    private static long memAvailable() throws IOException {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                return Long.parseLong(line.split("\\s+")[1]) * 1024;
            }
        }
        return 0;
    }
}
