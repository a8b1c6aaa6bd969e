/*
 * Tests the shared utilities under Robolectric: Shell with its normal and root runners,
 * AppVersion, FileUtils.readFile, ReflectionUtils lookups on found and missing names, SdkVersions
 * flags and TeslaLog. Results are folded into strings, so one assertEquals checks exit code,
 * output and error together, or log priority, message and throwable. SdkVersions is defined again
 * in a new class loader after the Build fields are set, so its static fields are worked out from
 * those values.
 */
package com.qualemex.shared.util;

import static com.qualemex.shared.util.ReflectionUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.qualemex.shared.poisonlollipop.SdkGuard;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fixture with public and private static fields and a private method, so lookups are tried
     * on both access levels.
     */
    static class F { public static String s = "s"; public static int i = 7; private static byte b = 5; private void m() {} }

    private static String run(Shell.ShellRunner s, String cmd) {
        Shell.CommandResult r = s.runAndWait(cmd);
        // Joins exit code, output and error with '|'; a stream with nothing on it shows as null.
        return r.exitCode + "|" + r.output + "|" + r.error;
    }

    @Test(timeout = 60000)
    public void shell() {
        Shell s = new Shell();
        // Output lines are joined by newlines without a trailing one, stderr is kept apart, and
        // exit code 3 is reported.
        assertEquals("3|a\nb|e", run(s.shell, "sh -c 'echo a; echo b; echo e >&2; exit 3'"));
        // The root runner runs as uid 0, and error is null when nothing was written to it.
        assertEquals("0|0|null", run(s.rootShell, "id -u"));
        assertEquals("0|null|null", run(s.shell, "true"));
        // More than a pipe holds, on both streams: neither may block the command.
        Shell.CommandResult big = s.shell.runAndWait("sh -c 'seq 20000; seq 20000 >&2'");
        // 20000 lines on each stream, and equal output and error show that both were read in full.
        assertEquals(20000, big.output.split("\n").length);
        assertEquals(big.output, big.error);
    }

    @Test
    public void appVersion() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("1.0", AppVersion.getVersionName(c));
        assertEquals(1, AppVersion.getVersionCode(c));
    }

    @Test
    public void readFile() throws Exception {
        File f = tmp.newFile();
        // CRLF line ends come back as the system separator, and the last line gets one even though
        // the file had none.
        Files.writeString(f.toPath(), "a\r\nb");
        String ls = System.lineSeparator();
        assertEquals("a" + ls + "b" + ls, FileUtils.readFile(f.getPath()));
        // A missing file reads as an empty string rather than throwing.
        assertEquals("", FileUtils.readFile(f.getPath() + "x"));
    }

    @Test
    public void reflection() {
        String n = F.class.getName();
        assertSame(F.class, findClass(n));
        assertEquals("s", readStaticString(n, "s"));
        assertEquals(7, readStaticInt(F.class, "i"));
        // A private static byte is read as an int.
        assertEquals(5, readStaticIntOrMax(F.class, "b"));
        assertNotNull(findDeclaredField(F.class, "b"));
        assertNotNull(findFieldSafely(F.class, "b"));
        assertNotNull(findDeclaredMethod(F.class, "m"));
        assertNotNull(findMethod("java.lang.String", "length"));

        // In each failure case here the lookups return null, 0 or Integer.MAX_VALUE instead of
        // throwing.
        assertNull(findClass(null));
        assertNull(readStaticString("no.X", "s"));
        assertNull(readStaticString(n, "x"));
        assertEquals(0, readStaticInt(F.class, "x"));
        // Where readStaticInt gives 0 for a missing field, the OrMax variant gives
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, readStaticIntOrMax(F.class, "x"));
        assertNull(findDeclaredField(F.class, null));
        assertNull(findFieldSafely(F.class, "x"));
        assertNull(findDeclaredMethod(F.class, "x"));
        assertNull(findMethod("no.X", "length"));
        assertNull(findPublicMethod(String.class, "x"));
    }

    private static String flags(int sdk, String release, String maker, String model) throws Exception {
        setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        setStaticField(Build.VERSION.class, "RELEASE", release);
        setStaticField(Build.class, "MANUFACTURER", maker);
        setStaticField(Build.class, "MODEL", model);
        // Reads the bytes of SdkVersions' class resource and defines them in a child loader, so
        // the new class's statics see the Build values just set.
        byte[] b = SdkVersions.class.getResourceAsStream("SdkVersions.class").readAllBytes();
        Class<?> c = new ClassLoader(SdkVersions.class.getClassLoader()) {
            // With a null name, defineClass takes the class name from the bytes.
            Class<?> fresh() { return defineClass(null, b, 0, b.length); }
        }.fresh();
        // Returns both flags as "JELLY_BEAN NOT_LEGACY_HTC".
        return c.getField("JELLY_BEAN").get(null) + " " + c.getField("NOT_LEGACY_HTC").get(null);
    }

    @Test
    public void sdkVersions() throws Exception {
        // On the test runtime every public SdkVersions field is true, and each failure names its
        // field.
        for (Field f : SdkVersions.class.getFields()) assertTrue(f.getName(), f.getBoolean(null));
        assertTrue(SdkGuard.isLollipopOrLater);
        // JELLY_BEAN is false in all four cases; NOT_LEGACY_HTC turns false only for SDK 15 with
        // maker HTC and model Desire, while htc with HTC One X, or Sony with Desire, keeps it
        // true.
        assertEquals("false true", flags(16, "4.0.4", "HTC", "Desire"));
        assertEquals("false false", flags(15, "4.0.4", "HTC", "Desire"));
        assertEquals("false true", flags(15, "4.0.4", "htc", "HTC One X"));
        assertEquals("false true", flags(15, "4.0.4", "Sony", "Desire"));
    }

    @Test
    public void teslaLog() {
        Throwable t = new Throwable();
        // Each TeslaLog call must return what Log returns for the same priority, and the entries
        // are then read back by tag.
        assertEquals(Log.e("x", "m"), TeslaLog.logErrorMessage("t", "e"));
        assertEquals(Log.e("x", "m", t), TeslaLog.logError("t", "r", t));
        assertEquals(Log.v("x", "m"), TeslaLog.logVerbose("t", "v"));
        assertEquals(Log.d("x", "m"), TeslaLog.logDebug("t", "d"));
        String s = "";
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("t")) s += i.type + i.msg + (i.throwable == t) + " ";
        // Each entry is priority, message and whether the throwable is t; 6 is ERROR, 2 VERBOSE
        // and 3 DEBUG.
        assertEquals("6efalse 6rtrue 2vfalse 3dfalse ", s);

        Bundle b = new Bundle();
        // Null and an empty bundle both give an empty string.
        assertEquals("", TeslaLog.bundleToString(null));
        assertEquals("", TeslaLog.bundleToString(b));
        b.putInt("a", 1);
        b.putStringArray("b", new String[] {"x", "y"});
        // Entries render as key=value, with arrays in bracket list form, inside "[ " and "]".
        assertEquals("[ a=1; b=[x, y]; ]", TeslaLog.bundleToString(b));
    }
}
