/*
 * Launching WelcomeActivity with no saved user must hand over to MainActivity, whose poster pager
 * and indicator group both end up with the three served posters.
 */
package com.rallevo.hnxc;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void welcomeWithoutSavedUserHandsOverToMainShowingServedPosters() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		MainActivity main = follow(welcome, MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_ad_view_pager);
		waitUntil(() -> pager.getAdapter().getCount() == 3);
		assertEquals(3, ((RadioGroup) main.findViewById(R.id.rg_ad_show)).getChildCount());
	}
}
