/*
 * Declares a logger with one method pair per level (verbose, debug, info, warn and error), each
 * taking a message and optionally a throwable, plus destory.
 */
package net.cyvoria.game.log;

/**
 * 日志接口
 */
public interface ILogger {
	void v(String msg);

	void v(String msg, Throwable exception);

	void d(String msg);

	void d(String msg, Throwable exception);

	void i(String msg);

	void i(String msg, Throwable exception);

	void w(String msg);

	void w(String msg, Throwable exception);

	void e(String msg);

	void e(String msg, Throwable exception);

	void destory();
}
