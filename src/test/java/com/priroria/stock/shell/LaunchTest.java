/*
 * Launches the main screen for a funded user holding one order and checks the opening state: the
 * 发现 tab checked with its title and right button, the slide pager and notice list filled from the
 * server, and the activity itself bound as a service connection.
 */
package com.priroria.stock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.priroria.stock.JobTest;
import com.priroria.stock.R;
import com.priroria.stock.activity.MainActivity;

import org.junit.Test;

public class LaunchTest extends JobTest {

	/** J1: the app opens on the 发现 tab with its header, footer, slides and notices; the service is bound. */
	@Test
	public void opensOnFindTab() throws Exception {
		String session = account("13800000001", "secret1");
		fund(session, "13800000001", 10000);
		buy(session, "600036", 10.0, 100);
		MainActivity main = launch(MainActivity.class);
		assertEquals("发现", text(main, R.id.textHeadTitle));
		assertTrue(((RadioButton) main.findViewById(R.id.foot_bar_find)).isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnRight).getVisibility());
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		final ListView notices = (ListView) main.findViewById(R.id.find_listview);
		// Slides and notices load asynchronously, so this polls until the pager has pages and
		// exactly one notice has arrived.
		waitUntil(() -> pager.getAdapter().getCount() > 0 && notices.getAdapter().getCount() == 1);
		assertTrue(shadowOf(main.getApplication()).getBoundServiceConnections().contains(main));
	}
}
