package com.talmelia.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelUtilTest {
	private final Channel portal = Channel.default_channel;

	@After
	public void restore() {
		ChannelUtil.clearCache();
		Channel.default_channel = portal;
	}

	private Channel channelFor(String umengChannel) {
		Application app = RuntimeEnvironment.getApplication();
		if (umengChannel != null) {
			Bundle metaData = new Bundle();
			metaData.putString("UMENG_CHANNEL", umengChannel);
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		}
		ChannelUtil.clearCache();
		return ChannelUtil.getChannel(app);
	}

	@Test
	public void choosesTheChannelOfTheManifestFromChannelsXml() {
		Channel c = channelFor(null);
		assertEquals("portal", c.id);
		assertEquals(0, c.code);
		assertEquals(ChannelUtil.CAT_SELF, c.cat);

		c = channelFor("looyu");
		assertEquals(16, c.code);
		assertEquals("乐语", c.name);

		c = channelFor("unicom");
		assertEquals(23, c.code);
		assertEquals(ChannelUtil.CAT_OPERATOR, c.cat);
		assertEquals(ChannelUtil.PDT_TALMELIA, c.productId);
	}

	@Test
	public void unknownChannelFallsBackToPortal() {
		assertEquals(0, channelFor("nosuchmarket").code);
	}
}
