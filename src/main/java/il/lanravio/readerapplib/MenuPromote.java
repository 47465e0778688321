/*
 * Reads promotional menu entries from a JSON array string resource and turns each object into a
 * MenuPromoteItem with a title, package and icon. performPromoteAction then acts on a chosen item:
 * for the app type it launches the package or opens its store page, and it reports whether the
 * action was handled.
 */
package il.lanravio.readerapplib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import il.lanravio.scansreader.R;
import il.lanravio.sdk.utils.IntentUtils;
import il.lanravio.sdk.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPromote {
    public static final int PROMOTE_TYPE_APP = 1;

    /**
     * Returns false for a null item, a type other than PROMOTE_TYPE_APP, or an empty package name.
     */
    public static boolean performPromoteAction(Context context, MenuPromoteItem promoteItem) {
        boolean handled = false;
        if (promoteItem != null) {
            switch (promoteItem.type) {
                case PROMOTE_TYPE_APP:
                    String pkg = promoteItem.pkg;
                    if (!TextUtils.isEmpty(pkg)) {
                        handled = IntentUtils.launchOrPlayStore(context, pkg);
                    }
                    break;
            }
        }
        return handled;
    }

    public static MenuPromoteItem[] getPromoteItems(Context context) {
        // Stays null when the resource is empty or the JSON fails to parse; one bad entry aborts
        // the loop, so the whole list is dropped.
        MenuPromoteItem[] promoteItems = null;
        String promote = context.getString(R.string.main_menu_promote);
        if (!TextUtils.isEmpty(promote)) {
            try {
                JSONArray arr = new JSONArray(promote);
                List<MenuPromoteItem> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    list.add(MenuPromoteItem.createFromJson(context, arr.getJSONObject(i)));
                }
                promoteItems = list.toArray(new MenuPromoteItem[list.size()]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return promoteItems;
    }

    public static class MenuPromoteItem {
        public String title;
        public Drawable icon;
        public String pkg;
        public int actionEnum;
        public int type;

        public MenuPromoteItem(String title, Drawable icon, String pkg, int actionEnum, int type) {
            this.title = title;
            this.icon = icon;
            this.pkg = pkg;
            this.actionEnum = actionEnum;
            this.type = type;
        }

        public static MenuPromoteItem createFromJson(Context context, JSONObject jsonObject) throws JSONException {
            // Title and pkg are required, since getString throws JSONException when either is
            // absent.
            String title = jsonObject.getString("title");
            String pkg = jsonObject.getString("pkg");
            Drawable icon = null;
            // The icon is optional and names a drawable field, not a resource id.
            String drawableRes = jsonObject.optString("icon", null);
            if (!TextUtils.isEmpty(drawableRes)) {
                try {
                    // Look the icon up in the app's own R.drawable class
                    Class<?> rClass = Class.forName(context.getPackageName() + ".R");
                    Class<?>[] classes = rClass.getDeclaredClasses();
                    for (Class<?> c : classes) {
                        // Picks the nested R class whose name ends in drawable, e.g. R$drawable,
                        // and looks the name up among its fields.
                        if (c.getName().endsWith("drawable")) {
                            int iconRes = ResourcesUtils.getIdentifierByReflection(drawableRes, c);
                            icon = context.getResources().getDrawable(iconRes);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Falls back to the library's icon when no name was given or the lookup failed.
            if (icon == null) {
                icon = context.getResources().getDrawable(R.drawable.ic_new_releases);
            }
            // Every item built from JSON gets actionEnum 2 and the app promote type.
            return new MenuPromoteItem(title, icon, pkg, 2, MenuPromote.PROMOTE_TYPE_APP);
        }
    }
}
