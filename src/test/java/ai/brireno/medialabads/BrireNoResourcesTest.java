package ai.brireno.medialabads;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's numeric dimen ids name the ad sizes in the app's compiled resources. */
@RunWith(RobolectricTestRunner.class)
public class BrireNoResourcesTest {
    @Test
    public void numericDimenIdsResolveToTheAdSizes() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        float dp = res.getDisplayMetrics().density;
        assertEquals("banner_height", res.getResourceEntryName(BrireNoResources.Dimens.banner_height));
        assertEquals(50 * dp, res.getDimension(BrireNoResources.Dimens.banner_height), 0.5f);
        assertEquals(320 * dp, res.getDimension(BrireNoResources.Dimens.banner_width), 0.5f);
        assertEquals(250 * dp, res.getDimension(BrireNoResources.Dimens.medium_rect_height), 0.5f);
        assertEquals(300 * dp, res.getDimension(BrireNoResources.Dimens.medium_rect_width), 0.5f);
        assertEquals("notification_top_pad", res.getResourceEntryName(BrireNoResources.Dimens.notification_top_pad));
    }
}
