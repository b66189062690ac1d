/*
 * Builds MainActivity under Robolectric and runs the main looper until the list has an adapter. It
 * then builds a separate row for every position and waits until each row's picture has loaded
 * before printing one line per row. The activity is kept in a field so MainActivityTest can reach
 * it after start returns.
 */
package cyvibex.aliexpressbestsellers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Runs the app on Robolectric and prints its rows: mvn -q test -Dtest=Start -Dfeed.host=... [-Dlocale=ru] [-Dtap=N]
@RunWith(RobolectricTestRunner.class)
public class Start {

    MainActivity activity;

    @Test
    public void start() {
        if (System.getProperty("locale") != null) {
            // Set before the activity is built, since its resources are resolved when it is
            // created.
            RuntimeEnvironment.setQualifiers(System.getProperty("locale"));
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        idle(() -> listView.getAdapter() != null);
        List<View> rows = new ArrayList<>();
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new view for each position, so no row
            // is recycled and each keeps its own picture.
            rows.add(listView.getAdapter().getView(i, null, listView));
        }
        // If a picture never arrives, idle gives up at its time limit and that row prints none.
        idle(() -> rows.stream().allMatch(row -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null));
        for (View row : rows) {
            Drawable picture = ((ImageView) row.findViewById(R.id.image)).getDrawable();
            System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " | " + ((TextView) row.findViewById(R.id.price)).getText()
                    + " | " + (picture == null ? "none" : picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight()));
        }
        if (System.getProperty("tap") != null) {
            int position = Integer.parseInt(System.getProperty("tap"));
            listView.performItemClick(rows.get(position), position, position);
            // If the click started no activity, the result is null and this line throws.
            System.out.println(shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    // Runs the main looper until done, for twenty seconds at most (an ad request takes up to ten).
    static void idle(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(100_000_000);
        }
    }
}
