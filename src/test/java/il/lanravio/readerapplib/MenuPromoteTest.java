package il.lanravio.readerapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import il.lanravio.Elul.R;
import il.lanravio.InstalledApps;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuPromoteTest {

    private static int resourceOf(Drawable icon) {
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void promoteItemsComeFromTheJson() {
        MenuPromote.MenuPromoteItem[] items = MenuPromote.getPromoteItems(RuntimeEnvironment.getApplication());
        assertEquals(1, items.length);
        assertEquals("Minyan", items[0].title);
        assertEquals("il.lanravio.Minyan", items[0].pkg);
        assertEquals(MenuPromote.PROMOTE_TYPE_APP, items[0].type);
        assertEquals(R.drawable.ic_action_yamaka, resourceOf(items[0].icon));
    }

    @Test
    public void iconFallsBackAndAMalformedEntryFails() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        for (String json : new String[]{"{title:'T',pkg:'p'}", "{title:'T',pkg:'p',icon:'no_such_icon'}"}) {
            assertEquals(R.drawable.ic_new_releases,
                    resourceOf(MenuPromote.MenuPromoteItem.createFromJson(app, new JSONObject(json)).icon));
        }
        assertThrows(JSONException.class, () -> MenuPromote.MenuPromoteItem.createFromJson(app, new JSONObject("{title:'T'}")));
    }

    @Test
    public void actionLaunchesTheAppElseItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        MenuPromote.MenuPromoteItem item = MenuPromote.getPromoteItems(app)[0];
        assertFalse(MenuPromote.performPromoteAction(app, null));
        assertFalse(MenuPromote.performPromoteAction(app, new MenuPromote.MenuPromoteItem("T", null, "", 2, 1)));

        assertTrue(MenuPromote.performPromoteAction(app, item));
        assertEquals("market://details?id=il.lanravio.Minyan", shadowOf(app).getNextStartedActivity().getDataString());

        ComponentName minyan = InstalledApps.install("il.lanravio.Minyan");
        assertTrue(MenuPromote.performPromoteAction(app, item));
        assertEquals(minyan, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
