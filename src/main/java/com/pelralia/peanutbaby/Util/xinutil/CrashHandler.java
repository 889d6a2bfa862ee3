/*
 * Handles uncaught exceptions for the whole process through one eagerly created instance. init
 * stores the application and the file option, then installs the handler while remembering
 * whichever default handler was there before. uncaughtException logs the throwable and may write
 * the app version and stack trace to a timestamped file under the app's files directory. It then
 * passes the exception on to the remembered handler, so the usual crash behaviour still runs.
 */
package com.pelralia.peanutbaby.Util.xinutil;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：未捕获的异常先写入日志（可选写入文件），再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance = new CrashHandler();

    /**
     * The handler that was installed before init. It may be null, and then nothing runs after
     * logging and writing the file.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application application;
    private boolean saveToFile;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * saveToFile 为 true 时，异常信息写入 files/crash/ 下的文本文件。
     * 多次调用只接管一次系统处理器，不会把自己套在自己外面。
     */
    public void init(Application application, boolean saveToFile) {
        this.application = application;
        this.saveToFile = saveToFile;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this instance is already installed keeps defaultHandler from pointing at
        // itself, which would make uncaughtException call itself endlessly.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        if (saveToFile && application != null) {
            try {
                File dir = new File(application.getFilesDir(), "crash");
                dir.mkdirs();
                // The name has one-second resolution, so two crashes in the same second produce
                // the same crash_yyyyMMdd_HHmmss.txt name.
                String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".txt")));
                writer.println("version: " + VersionUtil.getVersion(application));
                ex.printStackTrace(writer);
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
