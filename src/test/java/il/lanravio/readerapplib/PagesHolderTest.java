/*
 * Tests that PagesHolder builds its shortcuts and notes from resource arrays named by a suffix,
 * rejects arrays it cannot find or match, and comes back from a Parcel unchanged at every nesting
 * depth. inPackage changes only the package name a context reports, and that name decides which
 * arrays the holder looks up, as the thrown errors show. marshalled turns a holder into bytes, so
 * two holders can be compared field by field without field access.
 */
package il.lanravio.readerapplib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Parcel;

import il.lanravio.Elul.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagesHolderTest {
    /**
     * These ids serve only as distinct page numbers; no page is decoded in these tests.
     */
    private static final int[] PAGES = {R.id.main_btn_2, R.id.main_btn_1, R.id.main_btn_erh};

    private static Context inPackage(final String packageName) {
        // Everything except getPackageName is delegated to the application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void shortcutsComeFromArraysNamedBySuffix() {
        Context context = inPackage("il.lanravio.readerapplib.shortcuts");
        PagesHolder holder = new PagesHolder(PAGES, context, "day", Arrays.asList(1), Arrays.asList("Note"));
        // The title comes from the suffix's array, here "Day 1" for suffix "day".
        assertEquals("Day 1", holder.shortcutTitles[0]);
        // The expected indices, including the -1 entries, follow from the test resource arrays for
        // suffix "day".
        assertArrayEquals(new int[]{1, 0, -1, -1, -1, -1, -1, 2, -1}, holder.shortcutIndicies);
        assertArrayEquals(new int[]{1}, holder.notesIndices);
        assertArrayEquals(new String[]{"Note"}, holder.notesTitles);
        // A null notes list leaves notesIndices null rather than empty.
        assertNull(new PagesHolder(PAGES, context, "day", (List<Integer>) null, null).notesIndices);
        assertNull(new PagesHolder(PAGES, (int[]) null, null, (List<Integer>) null, null).notesTitles);
    }

    @Test
    public void shortcutArraysMustBeFoundAndMatch() {
        final Context context = inPackage("il.lanravio.readerapplib.shortcuts");
        // Looking up a package that has no such arrays fails with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new PagesHolder(PAGES, inPackage("no.such"), "day", (int[]) null, null));
        String[] suffixes = {"none", "text", "short"};
        // suffixes and errors are parallel arrays: each bad suffix must throw
        // IllegalArgumentException whose message starts with the matching text.
        String[] errors = {"Failed to find both identifiers", "Failed to find drawable's resourceId", "Both titles"};
        for (int i = 0; i < suffixes.length; i++) {
            String suffix = suffixes[i];
            assertTrue(assertThrows(IllegalArgumentException.class,
                    () -> new PagesHolder(PAGES, context, suffix, (int[]) null, null)).getMessage().startsWith(errors[i]));
        }
    }

    @Test
    public void travelsThroughAParcelWithNestedReferences() {
        PagesHolder nested = new PagesHolder(new int[]{7});
        // An empty array at the deepest level must come back empty, not null.
        nested.referenceReadingPagesHolders = new PagesHolder[0];
        PagesHolder reference = new PagesHolder(new int[]{5, 6}, new int[]{1}, new String[]{"B"},
                Arrays.asList(0), Arrays.asList("A"));
        reference.referenceReadingPagesHolders = new PagesHolder[]{nested};
        reference.referenceReadingTitles = new String[]{"Nested"};
        PagesHolder holder = new PagesHolder(PAGES);
        holder.referenceReadingPagesHolders = new PagesHolder[]{reference};
        holder.referenceReadingTitles = new String[]{"Reference"};

        PagesHolder copy = PagesScreen.parcelled(holder, PagesHolder.CREATOR);
        // A null field stays null after the round trip.
        assertNull(copy.shortcutIndicies);
        PagesHolder nestedCopy = copy.referenceReadingPagesHolders[0].referenceReadingPagesHolders[0];
        assertArrayEquals(new int[]{7}, nestedCopy.pagesResIds);
        assertEquals(0, nestedCopy.referenceReadingPagesHolders.length);
        // Equal bytes mean every field at every depth wrote the same values.
        assertArrayEquals(marshalled(holder), marshalled(copy)); // every field, at every depth
    }

    private static byte[] marshalled(PagesHolder holder) {
        Parcel parcel = Parcel.obtain();
        holder.writeToParcel(parcel, 0);
        // The raw bytes are copied out before recycle() returns the parcel to the pool.
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
