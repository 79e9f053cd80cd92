/*
 * Exercises GuiCreation on a bare Robolectric activity. It covers the row builders and what a tap
 * on a data cell does under the linkify preference. It also covers the settings button when no
 * activity can handle its action, and beautify's mapping of null, blank, boolean and other values
 * to display text.
 */
package co.uk.gardaza.android.lib.networkInfoIi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import co.uk.gardaza.android.lib.networkInfoIi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuiCreationTest {
	private Activity mActivity;
	private GuiCreation mGui;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mGui = new GuiCreation(mActivity);
	}

	private static int background(TableRow row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	private static String text(TableRow row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsAreFilledAndAlternateColours() {
		final int alt = mActivity.getResources().getColor(R.color.alt_row_color);
		// After resetOffset the test expects rows one and three to carry alt_row_color, so the
		// button row counts toward the alternation. The title row's ColorDrawable colour is
		// expected to be 0.
		mGui.resetOffset();
		final TableRow first = mGui.createRow("Name", " value ");
		mGui.createIntentButtonRow("Settings", " Open ", "some.action");
		final TableRow third = mGui.createHighlightedRow("Hot", "data");
		final TableRow fourth = mGui.createTitleRow("Title", null);

		assertEquals("Name", text(first, R.id.title));
		// The data text is kept as given, spaces included.
		assertEquals(" value ", text(first, R.id.data));
		assertEquals("Hot", text(third, R.id.title));
		// A null data value shows as empty text, and title rows use a larger font than ordinary
		// rows.
		assertEquals("", text(fourth, R.id.data));
		assertTrue(((TextView) fourth.findViewById(R.id.title)).getTextSize() > ((TextView) first.findViewById(R.id.title)).getTextSize());
		assertEquals(alt, background(first));
		assertEquals(alt, background(third));
		assertEquals(0, background(fourth));
	}

	@Test
	public void tapCopiesWhenLinkifyIsOffAndLinksWhenOn() {
		// Turns linkify off, so a tap copies the text instead.
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
				.putBoolean(mActivity.getString(R.string.prefs_linkify_text_key), false).commit();
		final StringBuilder longText = new StringBuilder();
		// Builds a 200-character value. The clipboard is expected to get all 200 characters. The
		// toast is expected to quote only the first 150 followed by '...' and then text_copied,
		// and to sit at Gravity.TOP.
		for (int i = 0; i < 20; i++) {
			longText.append("0123456789");
		}
		final TextView data = (TextView) mGui.createRow("Name", longText.toString()).findViewById(R.id.data);
		data.performClick();
		final ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(longText.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("'" + longText.substring(0, 150) + "...' " + mActivity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());

		// Clearing preferences restores the default, under which the URL in the data is expected
		// to become exactly one URLSpan.
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().clear().commit();
		final TextView linked = (TextView) mGui.createRow("Site", "see http://example.com/page").findViewById(R.id.data);
		final URLSpan[] links = ((Spanned) linked.getText()).getSpans(0, linked.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://example.com/page", links[0].getURL());
	}

	@Test
	public void failedSettingsButtonShowsAlert() {
		// checkActivities(true) makes starting an intent with no matching activity throw, which is
		// the failure the button must turn into an error alert.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		final TableRow row = mGui.createIntentButtonRow("Settings", " Open ", "no.such.SETTINGS");
		assertEquals("Open", text(row, R.id.button));
		row.findViewById(R.id.button).performClick();
		final ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(mActivity.getString(R.string.text_error), alert.getTitle().toString());
		assertEquals(mActivity.getString(R.string.text_could_not_go_to_settings), alert.getMessage().toString());
	}

	@Test
	public void beautifyMapsMissingValuesBooleansAndText() {
		final String na = mActivity.getString(R.string.result_not_available);
		// The casts pick the String and Boolean overloads. Null and whitespace-only input both
		// give result_not_available, and other strings come back trimmed.
		assertEquals(na, mGui.beautify((String) null));
		assertEquals(na, mGui.beautify("   "));
		assertEquals("text", mGui.beautify("  text \n"));
		assertEquals(na, mGui.beautify((Boolean) null));
		assertEquals(mActivity.getString(R.string.yes), mGui.beautify(Boolean.TRUE));
		assertEquals(mActivity.getString(R.string.no), mGui.beautify(Boolean.FALSE));
		assertEquals("7", mGui.beautify(Integer.valueOf(7)));
	}
}
