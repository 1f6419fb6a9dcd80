/*
 * Puts a standalone HintView through each mode and checks the message and tips texts, the tips'
 * visibility, and whether the view takes clicks. LOADING leaves it unclickable with the tips
 * hidden. The error modes make it clickable and show the tips, and given texts replace the
 * resource defaults. After each error or data mode, the main looper runs for 100 ms so posted view
 * updates apply before the checks.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.cyvoria.game.view.HintView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HintViewTest extends AppTestBase {

	@Test
	public void eachModeShowsItsTextsAndOnlyErrorsAreClickable() {
		HintView hint = new HintView(RuntimeEnvironment.getApplication());
		TextView message = hint.findViewById(R.id.errorMessage);
		TextView tips = hint.findViewById(R.id.errorTips);

		hint.showByModel(HintView.HINT_MODE.LOADING);
		assertFalse(hint.isClickable());
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(hint.getContext().getString(R.string.loadding), message.getText().toString());

		hint.showByModel(HintView.HINT_MODE.NETWORK_ERROR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(hint.isClickable());
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(hint.getContext().getString(R.string.network_loading_error), message.getText().toString());
		assertEquals(hint.getContext().getString(R.string.no_result_tips), tips.getText().toString());

		// DATA_ERROR shows the given message and tips in place of the resource texts.
		hint.showByModel(HintView.HINT_MODE.DATA_ERROR, "server says no", "try later");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("server says no", message.getText().toString());
		assertEquals("try later", tips.getText().toString());

		// no data: the message goes to the tips and the tips to the message
		hint.showByModel(HintView.HINT_MODE.NO_DATA, "empty list", "come back soon");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("come back soon", message.getText().toString());
		assertEquals("empty list", tips.getText().toString());

		// HINDDEN hides the whole view, not just its texts.
		hint.showByModel(HintView.HINT_MODE.HINDDEN);
		assertEquals(View.GONE, hint.getVisibility());
	}
}
