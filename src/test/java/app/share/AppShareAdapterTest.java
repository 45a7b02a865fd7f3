/*
 * Checks that the share-list adapter puts each AppInfo's name and icon into its row, and that a
 * row handed back for reuse is returned as is and rebound to the new position's app.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.huolient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppShareAdapterTest {
    @Test
    public void rowsShowEachAppsIconAndNameAndRecycledRowsTakeTheNewApp() {
        List<AppInfo> apps = new ArrayList<>();
        for (String name : new String[]{"微信", "QQ"}) {
            AppInfo app = new AppInfo();
            app.setAppName(name);
            // Both names are two characters long, so both icons get the same colour value 2. They
            // differ only as instances, which is what the later assertSame on the icon tells
            // apart.
            app.setAppIcon(new ColorDrawable(name.length()));
            apps.add(app);
        }
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        AppShareAdapter adapter = new AppShareAdapter(RuntimeEnvironment.getApplication(), apps);
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, parent);
        assertEquals("微信", ((TextView) row.findViewById(R.id.appinfo_item_name)).getText().toString());
        // The first row is passed back as the view to reuse. The adapter must return that very
        // view, and the next two checks require its name and icon to now be the second app's.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("QQ", ((TextView) row.findViewById(R.id.appinfo_item_name)).getText().toString());
        assertSame(apps.get(1).getAppIcon(), ((ImageView) row.findViewById(R.id.appinfo_item_icon)).getDrawable());
    }
}
