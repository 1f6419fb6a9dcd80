/*
 * Writes log messages to files on external storage from a background thread. Every FileLogger
 * shares one static FileLogServices, created by the first constructor. Messages collect in an
 * in-memory buffer and go to a HandlerThread as one write once the buffer grows past its limit.
 * destory flushes the rest and stops the thread, after which existing instances drop messages
 * until a new FileLogger is built. Output is gated by LoggerFactory.loggable, and the tag is
 * passed along but never written.
 */
package net.cyvoria.game.log;

import java.io.File;
import java.io.FileOutputStream;

import net.cyvoria.game.util.FileUtil;

/**
 * 文件日志
 */
final class FileLogger implements ILogger {
    private String tag;
    private String name;
    private static FileLogServices logServices;

    public FileLogger(String tag, String name) {
        this.tag = tag;
        this.name = name;
        // Only the first instance, or the first one after destory, starts a background thread;
        // later instances reuse it.
        if (logServices == null) {
            logServices = new FileLogServices();
        }
    }

    /**
     * Verbose messages without an exception are discarded in file mode.
     */
    @Override
    public void v(String msg) {

    }

    @Override
    public void v(String msg, Throwable exception) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg, exception);
    }

    @Override
    public void d(String msg) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg);
    }

    @Override
    public void d(String msg, Throwable exception) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg, exception);
    }

    @Override
    public void i(String msg) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg);
    }

    @Override
    public void i(String msg, Throwable exception) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg, exception);
    }

    @Override
    public void w(String msg) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg);
    }

    @Override
    public void w(String msg, Throwable exception) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg, exception);
    }

    @Override
    public void e(String msg) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg);
    }

    @Override
    public void e(String msg, Throwable exception) {
        if (LoggerFactory.loggable && logServices != null)
            logServices.log(tag, "[" + name + "]" + msg, exception);
    }

    /**
     * Stopping is shared: one instance's destory ends file logging for every FileLogger.
     */
    @Override
    public void destory() {
        if (logServices != null) {
            logServices.stop();
            logServices = null;
        }
    }

    private static class FileLogServices {
        private static final int MESSAGE_WRITELOG = 100;
        private static final int MESSAGE_QUIT = 101;
        private static final String LOG_FILENAME = "log";
        /**
         * The buffer limit is counted in characters (102,400), not bytes; once the buffer passes
         * it, the buffer is written out.
         */
        private static final long MAX_CACHE_LOG_SIZE = 100 * 1024;
        /**
         * A log file above 2 MiB (2,097,152 bytes) makes the next write start a new numbered file.
         */
        private static final long MAX_LOG_FILE_SIZE = 2 * 1024 * 1024;

        private android.os.Looper mServiceLooper;
        private FileHandler mHandler;

        /**
         * Caller threads append here and the buffer is cleared after each hand-off, so the
         * background thread only receives string copies.
         */
        private StringBuffer cacheLog = new StringBuffer();

        /**
         * Starts a background-priority HandlerThread and binds the handler to its looper, so all
         * file writes run off the caller's thread, in message order.
         */
        public FileLogServices() {
            android.os.HandlerThread handlerThread = new android.os.HandlerThread("demoGame",
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            mServiceLooper = handlerThread.getLooper();
            mHandler = new FileHandler(mServiceLooper);
        }

        /**
         * The tag is ignored; only the prefixed message is buffered.
         */
        public void log(String tag, String log) {
            sendLog(log, true);
        }

        public void log(String tag, String log, Throwable exception) {
            // The stack trace is added on a new line, so the message and its trace stay in one
            // entry.
            log += "\n" + android.util.Log.getStackTraceString(exception);
            sendLog(log, true);
        }

        /**
         * The quit message is queued after the final write message, so the last buffered text is
         * written before the looper stops.
         */
        public void stop() {
            // taken out of the cache first, so sendLog doesn't add the cache to itself
            String log = cacheLog.toString();
            cacheLog.delete(0, cacheLog.length());
            sendLog(log, false);
            mHandler.sendEmptyMessage(MESSAGE_QUIT);
        }

        /**
         * Empty messages are skipped and each message is prefixed with a newline. With needCheck
         * true the buffer is sent only past the size limit, while false sends whatever it holds at
         * once. Example: with 102,390 characters buffered, a 20-character message adds 21 with its
         * newline, reaches 102,411, and triggers one write.
         */
        private void sendLog(String log, boolean needCheck) {
            if (!android.text.TextUtils.isEmpty(log)) {
                cacheLog.append("\n" + log);
                if (!needCheck || (cacheLog.length() > MAX_CACHE_LOG_SIZE)) {
                    android.os.Message msg = mHandler.obtainMessage(MESSAGE_WRITELOG);
                    msg.obj = cacheLog.toString();
                    msg.sendToTarget();
                    cacheLog.delete(0, cacheLog.length());
                }
            }

        }

        private class FileHandler extends android.os.Handler {
            public FileHandler(android.os.Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_QUIT:
                        // 处理完所有事件再quit
                        if (mServiceLooper != null) {
                            mServiceLooper.quit();
                        }
                        break;
                    case MESSAGE_WRITELOG:
                        if (msg.obj != null) {
                            writeLog(msg.obj.toString());
                        }
                        break;
                }
            }

            /**
             * Appends to the chosen file using the platform's default charset; when no file can be
             * chosen or the write fails, the text is dropped without notice.
             */
            private void writeLog(String log) {
                File curLogFile = getCurLogFile();
                if (curLogFile != null) {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(curLogFile, true);
                        byte[] logBytes = log.getBytes();
                        fos.write(logBytes, 0, logBytes.length);
                    } catch (Exception e) {
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            /**
             * Counts every entry in the log directory, not only log files: with three entries it
             * uses log3.log, with none it uses log1.log, and it moves to the next number when that
             * file exceeds the size limit. Example: entries log1.log and log2.log, with log2.log
             * at 2.5 MiB, give log3.log, which the next call then finds by count. Returns null
             * when there is no storage root or the directory is unusable.
             */
            private File getCurLogFile() {
                File curLogFile = null;
                String sdcardpath = FileUtil.getSdcardRoot();
                if (android.text.TextUtils.isEmpty(sdcardpath)) {
                    return null;
                }

                String logdir = sdcardpath + File.separator
                        + FileUtil.LOG_PATH;
                FileUtil.checkAndMakeDir(logdir);
                File dirFile = new File(logdir);
                if (dirFile.exists() && dirFile.isDirectory()) {
                    // 当前共有n个日志文件
                    int fileCount = dirFile.list().length;
                    fileCount = fileCount == 0 ? 1 : fileCount;

                    curLogFile = new File(logdir, LOG_FILENAME + fileCount + ".log");
                    if (curLogFile.exists() && curLogFile.length() > MAX_LOG_FILE_SIZE) {
                        curLogFile = new File(logdir, LOG_FILENAME
                                + (fileCount + 1) + ".log");
                    }
                }
                return curLogFile;
            }
        }


    }
}
