/*
 * Maps each app directory to a path on external storage, creating it on demand. A public getter
 * checks its directory and, only when it is absent, calls its private makeDir helper. That helper
 * first ensures the base through makeDirMimeno, then creates the single leaf. The storage root is
 * read again on every call and nothing is cached. mkdir results are not checked, so a getter
 * returns the path whether or not the directory exists afterwards.
 */
package com.mimeno.utils;

import android.os.Environment;

import java.io.File;

/**
 * Builds directories under the external storage root at /Android/data/com.mimeno/. Each getter
 * creates its directory if missing and returns the path without a trailing slash, because File
 * drops it, e.g. <root>/Android/data/com.mimeno/.loadingimg.
 */
public class SdCard {

    // 在SdCard中逐级创建 /Android/data/com.mimeno/ 目录
    private static void makeDirMimeno() {
        // mkdir creates only one level, so Android, data and com.mimeno are created in that order.
        // Each is skipped if it is already a directory.
        String path = getSdCardRoot();
        // The trailing slash in each string is dropped by File, so the isDirectory test sees the
        // plain path.
        File outputFile = new File(path + "/Android/");
        if (!outputFile.isDirectory()) {
            outputFile.mkdir();
        }
        File outputFile2 = new File(path + "/Android/data/");
        if (!outputFile2.isDirectory()) {
            outputFile2.mkdir();
        }
        File outputFile3 = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile3.isDirectory()) {
            outputFile3.mkdir();
        }
    }

    /**
     * getMimenoPah returns the base directory after making sure it exists.
     */
    public static String getMimenoPah() {
        String path = getSdCardRoot();
        File outputFile = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile.isDirectory()) {
            // Any of the three levels may be missing, so the full chain is walked rather than just
            // the last level.
            makeDirMimeno();
        }
        return outputFile.getPath();
    }

    /**
     * Returns the external storage root, the prefix every path here is built on.
     */
    private static String getSdCardRoot() {
        File fSDroot;
        fSDroot = Environment.getExternalStorageDirectory();
        return fSDroot.getPath();
    }

    /**
     * The base must exist before mkdir, which creates one level only, so it is ensured first.
     */
    private static void makeDirLog() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile3.isDirectory()) {
            makeDirMimeno();
        }
        File outputFileLog = new File(path + "/Android/data/com.mimeno/log/");
        if (!outputFileLog.isDirectory()) {
            outputFileLog.mkdir();
        }
    }

    /**
     * Returns <root>/Android/data/com.mimeno/log; only on a miss does it call makeDirLog.
     */
    public static String getLogPath() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/" + "log/");
        if (!outputFile3.isDirectory()) {
            makeDirLog();
        }
        return outputFile3.getPath();
    }

    private static void makeDirBrowsercache() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile3.isDirectory()) {
            makeDirMimeno();
        }
        // A leading dot marks the directory as hidden in Unix-style listings.
        File outputFileBrowserCache = new File(path + "/Android/data/com.mimeno/.browsercache/");
        if (!outputFileBrowserCache.isDirectory()) {
            outputFileBrowserCache.mkdir();
        }
    }

    public static String getBrowserCachePath() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/" + ".browsercache/");
        if (!outputFile3.isDirectory()) {
            makeDirBrowsercache();
        }
        return outputFile3.getPath();
    }

    private static void makeDirInowimg() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile3.isDirectory()) {
            makeDirMimeno();
        }
        // This helper creates the .meixunimg directory, the one getInowImgPath returns.
        File outputFileBrowserCache = new File(path + "/Android/data/com.mimeno/.meixunimg/");
        if (!outputFileBrowserCache.isDirectory()) {
            outputFileBrowserCache.mkdir();
        }
    }

    public static String getInowImgPath() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/" + ".meixunimg/");
        if (!outputFile3.isDirectory()) {
            makeDirInowimg();
        }
        return outputFile3.getPath();
    }

    private static void makeDirLoadingImg() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile3.isDirectory()) {
            makeDirMimeno();
        }
        File outputFileBrowserCache = new File(path + "/Android/data/com.mimeno/.loadingimg/");
        if (!outputFileBrowserCache.isDirectory()) {
            outputFileBrowserCache.mkdir();
        }
    }

    /**
     * LoadingView opens the file loadimg inside this directory, so its constructor may create the
     * directory as a side effect.
     */
    public static String getLoadingImgPath() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/" + ".loadingimg/");
        if (!outputFile3.isDirectory()) {
            makeDirLoadingImg();
        }
        return outputFile3.getPath();
    }

    /**
     * Checks the base before creating download, since mkdir cannot create the parent too.
     */
    private static void makeDirDownLoad() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile3.isDirectory()) {
            makeDirMimeno();
        }
        File outputFileBrowserCache = new File(path + "/Android/data/com.mimeno/download/");
        if (!outputFileBrowserCache.isDirectory()) {
            outputFileBrowserCache.mkdir();
        }
    }

    public static String getDownLoadPath() {
        String path = getSdCardRoot();
        // A plain download directory without a leading dot, unlike the image and cache
        // directories.
        File outputFile3 = new File(path + "/Android/data/com.mimeno/" + "download/");
        if (!outputFile3.isDirectory()) {
            makeDirDownLoad();
        }
        return outputFile3.getPath();
    }

    private static void makeDirNewslistimg() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile3.isDirectory()) {
            makeDirMimeno();
        }
        File outputFileBrowserCache = new File(path + "/Android/data/com.mimeno/.newslistimg/");
        if (!outputFileBrowserCache.isDirectory()) {
            outputFileBrowserCache.mkdir();
        }
    }

    /**
     * Same check-then-create pattern, for .newslistimg.
     */
    public static String getNewsListImgPath() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/" + ".newslistimg/");
        if (!outputFile3.isDirectory()) {
            makeDirNewslistimg();
        }
        return outputFile3.getPath();
    }

    private static void makeDirAttentionimg() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/");
        if (!outputFile3.isDirectory()) {
            makeDirMimeno();
        }
        File outputFileBrowserCache = new File(path + "/Android/data/com.mimeno/.attentionimg/");
        if (!outputFileBrowserCache.isDirectory()) {
            outputFileBrowserCache.mkdir();
        }
    }

    /**
     * Last of the getters, returning <root>/Android/data/com.mimeno/.attentionimg.
     */
    public static String getAttentionImgPath() {
        String path = getSdCardRoot();
        File outputFile3 = new File(path + "/Android/data/com.mimeno/" + ".attentionimg/");
        if (!outputFile3.isDirectory()) {
            makeDirAttentionimg();
        }
        return outputFile3.getPath();
    }
}
