/*
 * Finds, downloads and installs the font files that templates use, all kept in the app's private
 * files/fonts folder. collectUsedFonts scans a template's four info lists and deletes any font
 * file whose name table cannot be read. downloadFonts then fetches only fonts whose file is
 * absent, so that delete is what makes a broken font download again. Downloads run one after
 * another on a worker thread that polls each downloader and stops early once cancelDownload sets
 * the shared flag. copyAssetFonts fills the same folder from bundled assets, and getFontFile
 * resolves names against it, falling back to the bare file name when a name points outside.
 */
package com.aldenex.smartps.util;

import android.app.Activity;
import android.content.Context;

import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.callback.ResultCallback;
import com.renbera.libs.net.HttpUtils;
import com.renbera.libs.net.download.FileDownloader;
import com.aldenex.smartps.javabeans.InfoList;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.listeners.ValueCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontUtils {
    /**
     * cancelDownload writes this and the download thread reads it, hence volatile; downloadFonts
     * clears it at the start of each run.
     */
    private static volatile boolean cancelled;
    private static int counter;

    public static String getFontPath(Context context, String font) {
        // An empty name means no font and gives an empty path rather than the folder path.
        if (font.equals("")) return "";
        return getFontFile(context, font).getAbsolutePath();
    }

    public static List<String> collectUsedFonts(Context context, MakeFileInfo makeFileInfo) {
        List<String> usedFonts = new ArrayList<>();
        usedFonts.addAll(filterMissingFonts(context, makeFileInfo.rectPointLists));
        usedFonts.addAll(filterMissingFonts(context, makeFileInfo.selectInfos));
        usedFonts.addAll(filterMissingFonts(context, makeFileInfo.textInfoLists));
        usedFonts.addAll(filterMissingFonts(context, makeFileInfo.copyTextInfos));

        // A font used by several lists is reported only once.
        RandomUtils.removeDuplicates(usedFonts);
        return usedFonts;
    }

    /**
     * Every element must be an InfoList, or the cast throws ClassCastException. Only non-empty
     * font names are checked.
     */
    private static List<String> filterMissingFonts(Context context, List infoLists) {
        List<String> missingFonts = new ArrayList<>();
        for (int i = 0; i < infoLists.size(); i++) {
            InfoList listInfo = (InfoList) infoLists.get(i);
            String fontName = listInfo.font;
            if (fontName.length() > 0) {
                File f = getFontFile(context, fontName);
                String realFontName = MetadataReader.readFontName(f.getAbsolutePath());
                // 如果读取不到字体名称字段,则删除重新下载
                if (realFontName == null) {
                    missingFonts.add(fontName);
                    if (f.exists()) f.delete();
                }
            }
        }
        return missingFonts;
    }

    public static String joinFontNames(List<String> fontNames) {
        StringBuilder sb = new StringBuilder();
        for (String fontName : fontNames) {
            fontName = RandomUtils.getBaseName(fontName);
            // Each name becomes one line ending in .odb, and the last line also ends with a
            // newline.
            sb.append(fontName).append(".odb").append("\n");
        }
        return sb.toString();
    }

    public static void cancelDownload() {
        cancelled = true;
    }

    public static void downloadFonts(final Activity activity, final List<String> fontNames, final ValueCallback callback) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fontCount includes fonts already on disk, while count numbers only the fonts
                // actually fetched. With three fonts where the first exists, the texts read (1/3)
                // and (2/3).
                int fontCount = fontNames.size();
                int count = 0;
                for (int i = 0; i < fontCount; i++) {
                    if (cancelled) break;
                    final FileDownloader downloader = new FileDownloader(activity);
                    final String fontName = fontNames.get(i);
                    File dest = getFontFile(activity, fontName);
                    // An existing file is never fetched again; filterMissingFonts is what removes
                    // broken files first.
                    if (dest.exists()) continue;
                    count++;
                    final String progressText = "\n正在下载(" + count + "/" + fontCount + ")：" + "\n" + RandomUtils.getBaseName(fontName) + ".odb";

                    String url = HttpUtils.getFontUrl(activity, fontName);
                    String html = HttpUtils.get(activity, url, false);
                    // The font URL returns a page, and the first single-quoted href in it is taken
                    // as the file link.
                    if (html.contains("</a>")) {
                        html = RandomUtils.getMatch(html, "href='(.*?)'", 1);
                        LogUtils.log("fontUrl = " + html);
                        downloader.download(html, dest.getAbsolutePath(), new ResultCallback() {
                            @Override
                            public void onCode(int code) {
                                // Progress codes are passed on from whatever thread the downloader
                                // calls back on; only onDone and onFinish are posted to the UI
                                // thread.
                                callback.onProgress(code);
                            }

                            @Override
                            public void onText(String info) {

                            }

                            @Override
                            public void onFail(String error) {

                            }

                            @Override
                            public void onDone() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onText(progressText);
                                    }
                                });
                            }
                        });
                    }
                    boolean done = false;
                    // Polls once a second. Completion is checked before the sleep, so each font
                    // waits at least one more second after it finishes.
                    while (!done) {
                        if (downloader.isFinished()) {
                            done = true;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Cancelling stops the current download and leaves this wait; the check at
                        // the top of the for loop then ends the run.
                        if (cancelled) {
                            downloader.cancel();
                            break;
                        }
                        LogUtils.log("等待中->" + i);
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports whether the run ended by cancellation; files fetched before that
                        // point stay on disk.
                        callback.onFinish(cancelled);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on its own thread, so the fonts may not be in place yet when this method returns.
     */
    public static void copyAssetFonts(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String assetDir = "fonts";
                String destDir = getFontDir(context);
                copyAssetDir(context, assetDir, destDir);
            }
        }).start();
    }

    /**
     * Copies a single level of the asset folder and leaves existing files untouched; an
     * IOException ends the remaining copies.
     */
    private static void copyAssetDir(Context context, String assetDir, String destDir) {
        try {
            String[] files = context.getAssets().list(assetDir);
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i];
                String assetPath = assetDir + "/" + fileName;
                String filePath = destDir + "/" + fileName;
                File f = new File(filePath);
                if (!f.exists()) {
                    LogUtils.log("复制------》" + filePath);
                    RandomUtils.copyAsset(context, assetPath, filePath);
                } else {
                    LogUtils.log("不用复制------------》" + filePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getFontFile(Context context, String fontName) {
        String fontDir = getFontDir(context);
        String fontPath = fontDir + File.separator + fontName;
        File fontFile = new File(fontPath);
        // If the name climbs out of the folder, as "../x.ttf" does, only its last part is kept,
        // giving fonts/x.ttf.
        if (!isInsideDir(new File(fontDir), fontFile)) {
            fontFile = new File(fontDir, new File(fontName).getName());
        }
        return fontFile;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The separator is appended so that a sibling folder such as fonts2 does not count as
            // inside fonts. A canonicalisation error counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    private static String getFontDir(Context context) {
        return context.getFilesDir() + "/fonts";
    }

}
