/*
 * Hands out loggers cached by name, creating console or file loggers according to a global type.
 * All loggers check the shared loggable flag, which starts false, so nothing is output until it is
 * set. Changing the type clears the cache, so later lookups build loggers of the new kind while
 * references already held keep the old one. destory shuts down every cached logger and empties the
 * cache.
 */
package net.cyvoria.game.log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 日志管理
 */
public final class LoggerFactory {
    public final static String TAG = "demoGame";
    /**
     * 控制台日志
     */
    public final static int LOGTYPE_CONSOLE = 0;


    /**
     * 本地文件日志
     */
    public final static int LOGTYPE_FILE = 1;

    /**
     * 用来装日志实例
     */
    private static Map<String, ILogger> loggerMap = null;
    /**
     * 日志类型
     */
    private static int logtype = LOGTYPE_CONSOLE;
    public static boolean loggable = false;
    private LoggerFactory() {

    }

    static {
        loggerMap = new HashMap<String, ILogger>();
    }


    /**
     * 获取日志记录形式
     */
    public static int getLogType() {
        return logtype;
    }

    /**
     * 设置日志类型
     */
    public static void setLogType(int type) {
        logtype = type;
        loggerMap.clear();
    }

    /**
     * 根据名字获取日志实例
     */
    public synchronized static ILogger getLogger(String name) {
        ILogger slogger = loggerMap.get(name);
        if (slogger == null) {
            // A logger made here uses the fixed TAG and the type that is current at its first
            // lookup.
            slogger = getExecuteLogger(logtype, TAG, name);
            loggerMap.put(name, slogger);
        }
        return slogger;
    }

    /**
     * 根据名字获取日志实例
     */
    public synchronized static ILogger getLogger(String tag, String name) {
        // The cache is keyed by name alone, so for a name already cached the stored logger is
        // returned with the tag it was first made with, and the given tag is ignored.
        ILogger slogger = loggerMap.get(name);
        if (slogger == null) {
            slogger = getExecuteLogger(logtype, tag, name);
            loggerMap.put(name, slogger);
        }
        return slogger;
    }

    /**
     * 释放资源
     */
    public static void destory() {
        // Only loggers still held in the cache are shut down here.
        Collection<ILogger> loggers = loggerMap.values();
        for (Iterator<ILogger> iterator = loggers.iterator(); iterator.hasNext(); ) {
            ILogger logger = iterator.next();
            logger.destory();
        }
        loggerMap.clear();
    }

    /**
     * 获取可执行的日志类
     */
    private static ILogger getExecuteLogger(int logtype, String tag, String name) {
        // Any unknown type falls back to a console logger.
        ILogger log = null;
        switch (logtype) {
            case LOGTYPE_FILE:
                log = new FileLogger(tag, name);
                break;
            case LOGTYPE_CONSOLE:
                log = new ConsoleLogger(tag, name);
                break;
            default:
                log = new ConsoleLogger(tag, name);
                break;
        }
        return log;
    }
}
