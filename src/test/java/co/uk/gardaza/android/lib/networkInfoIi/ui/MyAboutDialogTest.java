package co.uk.gardaza.android.lib.networkInfoIi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.uk.gardaza.android.lib.networkInfoIi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAboutDialogTest {

	/** The text of the page laid out at the given position. */
	private String pageText(ViewPager pager, int position) {
		// Children need not be in page order, so the page at a position is the child whose left
		// edge is position times the pager width; null if that page is not laid out.
		for (int k = 0; k < pager.getChildCount(); k++) {
			final View page = pager.getChildAt(k);
			if (page.getLeft() == position * pager.getWidth()) {
				return ((TextView) page.findViewById(R.id.text)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void showsCopyrightAndFourTabbedPages() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AlertDialog dialog = new MyAboutDialog(activity).create("About", "OK");
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.app_copyright), ((TextView) dialog.findViewById(R.id.about_copyright)).getText().toString());
		final ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
		// The tab views sit inside the indicator's first child.
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.indicator)).getChildAt(0);
		final int[] titles = {R.string.tab_title_changelog, R.string.tab_title_notes, R.string.tab_title_acknowledgements, R.string.tab_title_privacy};
		final int[] texts = {R.string.app_changelog, R.string.app_notes, R.string.app_acknowledgements, R.string.app_privacy_statement};
		assertEquals(4, pager.getAdapter().getCount());
		// Walks the tabs from last to first so every tap moves to a page other than the current
		// one, ending on page 0; idling lets the selection and layout settle before the checks.
		for (int i = 3; i >= 0; i--) {
			assertEquals(activity.getString(titles[i]), pager.getAdapter().getPageTitle(i));
			assertEquals(activity.getString(titles[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(activity.getString(texts[i]), pageText(pager, i));
		}
	}
}
