package il.lanravio.readerapplib.shortcuts;

/** Test data: an R class whose arrays PagesHolder finds by name, for a package of that name. */
public final class R {
    public static final class array {
        public static final int shortcut_titles_day = il.lanravio.Elul.R.array.main_buttons_titles;
        public static final int shortcut_drawables_day = il.lanravio.Elul.R.array.main_buttons;
        public static final int shortcut_titles_text = il.lanravio.Elul.R.array.main_buttons_titles;
        public static final int shortcut_drawables_text = il.lanravio.Elul.R.array.main_buttons_titles;
        public static final int shortcut_titles_short = android.R.array.emailAddressTypes;
        public static final int shortcut_drawables_short = il.lanravio.Elul.R.array.main_buttons;
    }
}
