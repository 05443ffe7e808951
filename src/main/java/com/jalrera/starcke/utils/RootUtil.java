/*
 * Reports the device as rooted as soon as any of three independent checks succeeds. The checks
 * share no state, and the short-circuit order means the cheap build-tag and file checks run before
 * any process is started.
 */
package com.jalrera.starcke.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Tells whether the device looks rooted: test-keys build, a su binary, or a runnable "which su".
 */
public class RootUtil {

    public static boolean isDeviceRooted() {
        return checkBuildTags() || checkSuPaths() || checkSuCommand();
    }

    private static boolean checkBuildTags() {
        String buildTags = Build.TAGS;
        // A null Build.TAGS counts as not rooted instead of throwing.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkSuPaths() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            // Only existence is tested, so a file at any one listed path is enough whether or not
            // it can be run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkSuCommand() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any output line from which, such as a path to su, counts as rooted; empty output or
            // any Throwable while starting or reading counts as not rooted.
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                // Ends the child process on every path, including after a failed read.
                process.destroy();
            }
        }
    }
}
