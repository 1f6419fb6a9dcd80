package net.cyvoria.game.http;

/**
 * Runs a Request and gives its Response, or null when every try failed.
 */
public interface IRequesterExecutor {
	Response execute(Request request);

	void close();
}
