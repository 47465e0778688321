/*
 * Bundles the resource ids of a sequence of page images with optional shortcut and note lists and
 * nested reference-reading holders, and carries them between Android components as a Parcelable.
 * The context-based constructors build the shortcut lists from two app resource arrays found by
 * name, and map each shortcut drawable to its position among the pages. The other constructors
 * store the caller's arrays without checks. Shortcut and note indices are positions in
 * pagesResIds, paired by position with their title arrays. writeToParcel and the Parcel
 * constructor must walk the fields in the same order, each array preceded by its length or -1 for
 * null.
 */
package il.lanravio.readerapplib;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import il.lanravio.scansreader.R;
import il.lanravio.sdk.utils.ResourcesUtils;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("WeakerAccess")
public final class PagesHolder implements Parcelable {

    /**
     * Page image resource ids in display order; the index arrays below point into this array.
     */
    public final int[] pagesResIds;

    /**
     * For each shortcut, the position of its drawable in pagesResIds, or -1 when the drawable is
     * not one of the pages; shortcutTitles holds the matching titles at the same positions.
     */
    public final int[] shortcutIndicies;
    public final String[] shortcutTitles;

    /**
     * Note positions and titles, taken unchanged from the reminder arguments and paired by index;
     * either may be null.
     */
    public final int[] notesIndices;
    public final String[] notesTitles;

    /**
     * Nested holders and their titles, left null by every constructor except the Parcel one, so
     * callers assign them after construction.
     */
    public PagesHolder[] referenceReadingPagesHolders;
    public String[] referenceReadingTitles;

    /**
     * Reads the shortcut titles and drawables from the app's R.array resources, whose names come
     * from two format strings filled with arraySuffix, and throws rather than building a holder
     * without shortcuts.
     */
    public PagesHolder(@NonNull int[] pagesResourceIds, @NonNull final Context context, @NonNull final String arraySuffix,
                       @Nullable int[] reminderIndices, @Nullable String[] reminderTitles) {
        Class<?> arrayClass = null;

        try {
            // Looks up the R class of the package named by the context; if it is missing, the
            // stack trace is printed and the null check below throws.
            Class<?> rClass = Class.forName(context.getPackageName() + ".R");
            for (Class<?> c : rClass.getDeclaredClasses()) {
                if (c.getSimpleName().equals("array")) {
                    arrayClass = c;
                }
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        if (arrayClass == null) {
            throw new IllegalStateException("Failed to find R.array class for package=" + context.getPackageName());
        }

        Resources res = context.getResources();
        String formattedTitle = res.getString(R.string.pages_shortcut_array_title, arraySuffix);
        // A result of -1 is treated as not found and rejected just below.
        int titlesIdentifier = ResourcesUtils.getIdentifierByReflection(formattedTitle, arrayClass);

        String formattedIds = res.getString(R.string.pages_shortcut_array_drawables, arraySuffix);
        int drawablesIdentifier = ResourcesUtils.getIdentifierByReflection(formattedIds, arrayClass);

        if (titlesIdentifier == -1 || drawablesIdentifier == -1) {
            throw new IllegalArgumentException(
                    String.format("Failed to find both identifiers: %s, %s", formattedTitle, formattedIds));
        }

        String[] titles = null;
        int[] shortcutIndices = null;
        try {
            titles = res.getStringArray(titlesIdentifier);

            TypedArray drawables = res.obtainTypedArray(drawablesIdentifier);
            shortcutIndices = new int[drawables.length()];
            for (int i = 0; i < shortcutIndices.length; i++) {
                int drawableResId = drawables.getResourceId(i, -1);
                // getResourceId returns the -1 default when the entry is not a resource reference;
                // the TypedArray is recycled before throwing so it is not left unreleased.
                if (drawableResId == -1) {
                    String name = drawables.getString(i);
                    drawables.recycle();
                    throw new IllegalArgumentException("Failed to find drawable's resourceId named " + name);
                }

                // Example: pages {p0, p1, p2} and shortcut drawables {p2, p0} give indices {2, 0};
                // a drawable missing from the pages gives -1.
                shortcutIndices[i] = ArrayUtils.indexOf(pagesResourceIds, drawableResId);
            }

            drawables.recycle();
        } catch (Resources.NotFoundException e) {
            // A missing array is only logged; titles or shortcutIndices then stays null and the
            // checks below decide whether to throw.
            e.printStackTrace();
        }

        // ArrayUtils.getLength counts null as 0, so if the titles loaded but the drawables failed,
        // the lengths differ and this throws.
        if (ArrayUtils.getLength(titles) != ArrayUtils.getLength(shortcutIndices)) {
            throw new IllegalArgumentException("Both titles and ids arrays must be of the same size!");
        }

        // Reached only when both lengths match, which includes both being null or both empty.
        if (ArrayUtils.isEmpty(titles)) {
            throw new IllegalArgumentException("This constructor requires that both titles and images " +
                    "were already set under @array and they both mustn't be null");
        }

        this.pagesResIds = pagesResourceIds;
        this.shortcutIndicies = shortcutIndices;
        this.shortcutTitles = titles;
        this.notesIndices = reminderIndices;
        this.notesTitles = reminderTitles;
    }

    public PagesHolder(@NonNull int[] pagesResourceIds, @NonNull final Context context, @NonNull final String arraySuffix,
                       @Nullable List<Integer> reminderIndices, @Nullable List<String> reminderTitles) {
        // Converts the lists to arrays and defers to the array constructor; null lists stay null.
        this(pagesResourceIds, context, arraySuffix,
                reminderIndices == null ? null : ArrayUtils.toPrimitive(reminderIndices.toArray(new Integer[reminderIndices.size()])),
                reminderTitles == null ? null : reminderTitles.toArray(new String[reminderTitles.size()]));
    }

    /**
     * Stores every argument by reference with no validation, so nothing checks that indices fall
     * within pagesResourceIds or that titles match their indices in length.
     */
    public PagesHolder(@NonNull int[] pagesResourceIds, @Nullable int[] shortcutIndicies, @Nullable String[] shortcutTitles,
                       @Nullable int[] reminderIndices, @Nullable String[] reminderTitles) {
        this.pagesResIds = pagesResourceIds;

        this.shortcutIndicies = shortcutIndicies;
        this.shortcutTitles = shortcutTitles;

        this.notesIndices = reminderIndices;
        this.notesTitles = reminderTitles;
    }

    public PagesHolder(@NonNull int[] pagesResourceIds, @Nullable int[] shortcutIndicies, @Nullable String[] shortcutTitles,
                       @Nullable List<Integer> reminderIndices, @Nullable List<String> reminderTitles) {
        this(pagesResourceIds, shortcutIndicies, shortcutTitles,
                reminderIndices == null ? null : ArrayUtils.toPrimitive(reminderIndices.toArray(new Integer[reminderIndices.size()])),
                reminderTitles == null ? null : reminderTitles.toArray(new String[reminderTitles.size()]));
    }

    public PagesHolder(@NonNull int[] pagesResourceIds) {
        // The casts select the array overload, since a bare null would match both five-argument
        // constructors.
        this(pagesResourceIds, (int[]) null, (String[]) null, (int[]) null, (String[]) null);
    }

    /**
     * Used by the Parcel machinery to rebuild holders, including the nested ones read by
     * readParcelableArray.
     */
    public static Parcelable.Creator<PagesHolder> CREATOR = new Parcelable.Creator<PagesHolder>() {

        @Override
        public PagesHolder createFromParcel(Parcel source) {
            return new PagesHolder(source);
        }

        @Override
        public PagesHolder[] newArray(int size) {
            return new PagesHolder[size];
        }
    };

    public PagesHolder(Parcel source) {
        // Fields are read in the exact order writeToParcel writes them; a length of -1 marks a
        // null array.
        int length = source.readInt();
        if (length >= 0) {
            this.notesIndices = new int[length];
            // readIntArray checks the stored length against the array it fills, so the array must
            // be allocated with the length just read.
            source.readIntArray(this.notesIndices);
        } else this.notesIndices = null;

        length = source.readInt();
        if (length >= 0) {
            this.notesTitles = new String[length];
            source.readStringArray(this.notesTitles);
        } else this.notesTitles = null;

        length = source.readInt();
        if (length >= 0) {
            this.shortcutIndicies = new int[length];
            source.readIntArray(this.shortcutIndicies);
        } else this.shortcutIndicies = null;

        length = source.readInt();
        if (length >= 0) {
            this.shortcutTitles = new String[length];
            source.readStringArray(this.shortcutTitles);
        } else this.shortcutTitles = null;

        length = source.readInt();
        if (length >= 0) {
            this.pagesResIds = new int[length];
            source.readIntArray(this.pagesResIds);
        } else this.pagesResIds = null;

        length = source.readInt();
        if (length >= 0) {
            this.referenceReadingPagesHolders = new PagesHolder[length];
            // readParcelableArray returns its own array, whose elements are cast and copied into
            // the array allocated above.
            Parcelable[] parcels = source.readParcelableArray(PagesHolder.class.getClassLoader());
            for (int i = 0; i < parcels.length; i++) {
                this.referenceReadingPagesHolders[i] = (PagesHolder) parcels[i];
            }
        }

        length = source.readInt();
        if (length >= 0) {
            this.referenceReadingTitles = new String[length];
            source.readStringArray(this.referenceReadingTitles);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the length first, or -1 for null, then the array; the Parcel constructor depends
        // on this order.
        int length = (this.notesIndices != null) ? this.notesIndices.length : -1;
        dest.writeInt(length);
        if (length >= 0)
            dest.writeIntArray(this.notesIndices);

        length = (this.notesTitles != null) ? this.notesTitles.length : -1;
        dest.writeInt(length);
        if (length >= 0)
            dest.writeStringArray(this.notesTitles);

        length = (this.shortcutIndicies != null) ? this.shortcutIndicies.length : -1;
        dest.writeInt(length);
        if (length >= 0)
            dest.writeIntArray(this.shortcutIndicies);

        length = (this.shortcutTitles != null) ? this.shortcutTitles.length : -1;
        dest.writeInt(length);
        if (length >= 0)
            dest.writeStringArray(this.shortcutTitles);

        length = (this.pagesResIds != null) ? this.pagesResIds.length : -1;
        dest.writeInt(length);
        if (length >= 0)
            dest.writeIntArray(this.pagesResIds);

        length = (this.referenceReadingPagesHolders != null) ? this.referenceReadingPagesHolders.length : -1;
        dest.writeInt(length);
        // Each nested holder is written with its class name through its own writeToParcel, so
        // nesting recurses.
        if (length >= 0)
            dest.writeParcelableArray(this.referenceReadingPagesHolders, 0);

        length = (this.referenceReadingTitles != null) ? this.referenceReadingTitles.length : -1;
        dest.writeInt(length);
        if (length >= 0)
            dest.writeStringArray(this.referenceReadingTitles);
    }
}
