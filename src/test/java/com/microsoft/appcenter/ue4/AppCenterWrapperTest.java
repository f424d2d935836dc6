/*
 * Checks AppCenterWrapper as the engine uses it. Some getters and setters answer directly, while
 * calls made through the engine host answer as native callbacks in call order. Analytics events
 * and custom properties are checked as App Center stores them. storedLogs reads those logs back
 * from App Center's SQLite database and compares each log's stored properties.
 */
package com.microsoft.appcenter.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrivel.host.EngineHost;
import com.evrivel.host.Natives;
import com.evrivel.host.TestGame;
import com.microsoft.appcenter.Flags;
import com.microsoft.appcenter.distribute.UpdateTrack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppCenterWrapperTest {

    @Test
    public void miscCallsReachAppCenterAndAnswerNatively() throws Exception {
        EngineHost host = TestGame.start();
        AppCenterWrapper wrapper = host.activity().appCenterWrapper;
        assertTrue(wrapper.Misc_isConfigured());
        assertEquals("4.3.1", wrapper.Misc_getSdkVersion());
        wrapper.Misc_setLogLevel(Log.ERROR);
        assertEquals(Log.ERROR, wrapper.Misc_getLogLevel());
        wrapper.Misc_SetUserId("player-7");
        assertEquals("player-7", wrapper.Misc_GetUserId());
        // GetDateString gives java.util.Date's toString for the epoch milliseconds, here 0.
        assertEquals(new java.util.Date(0).toString(), wrapper.Misc_GetDateString(0));

        // Each host.call here answers through a native callback rather than a return value, and
        // Natives records the callbacks in order.
        host.call("[\"AppCenterWrapper\", \"Misc_setEnabled\", false]");
        host.call("[\"AppCenterWrapper\", \"Misc_isEnabled\"]");
        host.call("[\"AppCenterWrapper\", \"Misc_setEnabled\", true]");
        host.call("[\"AppCenterWrapper\", \"Analytics_setEnabled\", true]");
        host.call("[\"AppCenterWrapper\", \"Analytics_isEnabled\"]");
        host.call("[\"AppCenterWrapper\", \"Distribute_setEnabled\", true]");
        host.call("[\"AppCenterWrapper\", \"Distribute_isEnabled\"]");
        host.call("[\"AppCenterWrapper\", \"Misc_getInstallId\"]");
        List<String> calls = Natives.snapshot();
        // The first seven callbacks match the seven calls above one for one. The setters report no
        // value, and isEnabled reports the state just set.
        assertEquals(List.of("native nativeOnMiscSetEnabled()", "native nativeOnMiscIsEnabled(false)",
                "native nativeOnMiscSetEnabled()", "native nativeOnAnalyticsSetEnabled()",
                "native nativeOnAnalyticsIsEnabled(true)", "native nativeOnDistributeSetEnabled()",
                "native nativeOnDistributeIsEnabled(true)"), calls.subList(0, 7));
        // The install id is checked only for UUID shape: 8 hex digits, a dash, then 27 hex digits
        // or dashes, 36 characters in all.
        assertTrue(calls.get(7).matches("native nativeOnMiscGetInstallId\\(\"[0-9a-f]{8}-[0-9a-f-]{27}\"\\)"));
        assertEquals(UpdateTrack.PUBLIC, wrapper.Distribute_getUpdateTrack());
    }

    @Test
    public void eventsAndCustomPropertiesAreStoredWithTheirValues() throws Exception {
        AppCenterWrapper wrapper = TestGame.start().activity().appCenterWrapper;
        // Each of the eight calls below stores one log, which matches storedLogs(8).
        wrapper.Analytics_tackEvent("plain");
        wrapper.Analytics_tackEvent_StringProperties("strings", "{\"level\":\"3\"}");
        wrapper.Analytics_tackEvent_StringProperties("none", "{}", Flags.NORMAL);
        wrapper.Analytics_tackEvent_TypeProperties("typed",
                "{\"score\":1.5,\"won\":true,\"gold\":5,\"name\":\"x\",\"at\":{\"date\":1700000000000}}");
        wrapper.Analytics_tackEvent_TypeProperties("broken", "{\"a\":\"b\",", Flags.NORMAL);
        wrapper.Misc_setCustomPropertyAsInt("rank", 9);
        wrapper.Misc_clearCustomProperty("rank");
        wrapper.Misc_setCustomPropertyAsString("guild", "north");

        List<JSONObject> logs = storedLogs(8);
        assertEquals("plain", logs.get(0).getString("name"));
        // An event with no properties is stored without typedProperties, and so is the one given
        // "{}".
        assertFalse(logs.get(0).has("typedProperties"));
        assertEquals("{\"type\":\"string\",\"name\":\"level\",\"value\":\"3\"}",
                logs.get(1).getJSONArray("typedProperties").get(0).toString());
        assertFalse(logs.get(2).has("typedProperties"));
        JSONArray typed = logs.get(3).getJSONArray("typedProperties");
        // All five JSON values are kept, each with its own type: a fractional number, a boolean, a
        // whole number as long, a string, and an object holding "date".
        assertEquals(5, typed.length());
        String text = typed.toString();
        assertTrue(text, text.contains("{\"type\":\"long\",\"name\":\"gold\",\"value\":5}"));
        // The epoch milliseconds under "date" are stored as a dateTime in ISO 8601 UTC form.
        assertTrue(text, text.contains("{\"type\":\"dateTime\",\"name\":\"at\",\"value\":\"2023-11-14T22:13:20.000Z\"}"));
        // Unparseable JSON still stores the event, with an empty typedProperties array.
        assertEquals(0, logs.get(4).getJSONArray("typedProperties").length());
        assertEquals("{\"name\":\"rank\",\"type\":\"number\",\"value\":9}",
                logs.get(5).getJSONArray("properties").get(0).toString());
        // Clearing a custom property stores the name with type "clear" and no value.
        assertEquals("{\"name\":\"rank\",\"type\":\"clear\"}", logs.get(6).getJSONArray("properties").get(0).toString());
        // The next setter call does not send the cleared value again.
        String next = logs.get(7).getJSONArray("properties").toString();
        assertTrue(next, next.contains("{\"name\":\"guild\",\"type\":\"string\",\"value\":\"north\"}"));
        assertFalse(next, next.contains("\"value\":9"));
    }

    /** The logs App Center stored for sending (its network requests are off), oldest first. */
    private static List<JSONObject> storedLogs(int count) throws Exception {
        List<JSONObject> logs = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s, reopening the database and rebuilding the list each round, until
        // count logs other than start logs are stored.
        while (logs.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            logs.clear();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                    .getDatabasePath("com.microsoft.appcenter.persistence").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // ORDER BY oid returns the logs in the order they were stored.
            try (Cursor cursor = db.rawQuery("SELECT log FROM logs ORDER BY oid", null)) {
                while (cursor.moveToNext()) {
                    JSONObject log = new JSONObject(cursor.getString(0));
                    // Logs whose type begins with "start" are left out, because the wrapper calls
                    // above do not produce them. The device block is dropped, so only the event's
                    // own fields are compared.
                    if (!log.getString("type").startsWith("start")) {
                        log.remove("device");
                        logs.add(log);
                    }
                }
            } finally {
                db.close();
            }
        }
        return logs;
    }
}
