/*
 * Writes messages to the Android log under a tag and prefixes each with the logger's name in
 * brackets, so the name "request" and the message "timeout" give "[request]timeout". Every method
 * checks LoggerFactory.loggable at call time, so changing that flag takes effect at once for
 * loggers that already exist, and nothing is written while it is false. It holds no resources, so
 * destory does nothing.
 */
package net.cyvoria.game.log;

import android.util.Log;

/**
 * 控制台日志
 *
 */
final class ConsoleLogger implements ILogger{
	private String tag;
	private String name;
	public ConsoleLogger(String tag,String name){
		this.tag = tag;
		this.name = name;
	}
	@Override
	public void v(String msg) {
		if(LoggerFactory.loggable)
			Log.v(tag, "["+name+"]"+msg);
	}
	@Override
	public void v(String msg, Throwable exception) {
		if(LoggerFactory.loggable)
			Log.v(tag, "["+name+"]"+msg,exception);
	}

	@Override
	public void d(String msg) {
		if(LoggerFactory.loggable)
			Log.d(tag, "["+name+"]"+msg);
	}
	@Override
	public void d(String msg, Throwable exception) {
		if(LoggerFactory.loggable)
			Log.d(tag, "["+name+"]"+msg,exception);
	}
	@Override
	public void i(String msg) {
		if(LoggerFactory.loggable)
			Log.i(tag, "["+name+"]"+msg);
	}

	@Override
	public void i(String msg, Throwable exception) {
		if(LoggerFactory.loggable)
			Log.i(tag, "["+name+"]"+msg,exception);
	}
	@Override
	public void w(String msg) {
		if(LoggerFactory.loggable)
			Log.w(tag, "["+name+"]"+msg);
	}
	@Override
	public void w(String msg, Throwable exception) {
		if(LoggerFactory.loggable)
			Log.w(tag, "["+name+"]"+msg,exception);
	}
	@Override
	public void e(String msg) {
		if(LoggerFactory.loggable)
			Log.e(tag, "["+name+"]"+msg);
	}
	
	@Override
	public void e(String msg, Throwable exception) {
		if(LoggerFactory.loggable)
			Log.e(tag, "["+name+"]"+msg,exception);
	}

	@Override
	public void destory() {}

}
