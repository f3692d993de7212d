/*
 * Caches the current theme's colors, read from the tbl_theme rows whose group equals the theme id
 * stored in Setting. Callers use the static getters, and both of them go through initTheme. It
 * rebuilds the shared instance when none exists yet or when the cached one is older than
 * THEME_DEAD_LINE, so a theme change shows up within about two minutes.
 */
package ir.ellarix.ghasedak.model.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import ir.ellarix.ghasedak.model.DataBaseHandler;
import ir.ellarix.ghasedak.model.Entry;
import ir.ellarix.ghasedak.util.Setting;

import java.io.IOException;
import java.util.ArrayList;

public class Theme {

    private static Theme theme;
    private static long lastColorUpdate = 0;
    /**
     * Cache lifetime in milliseconds: 2 * 60 * 1000 = 120000, which is two minutes.
     */
    private static long THEME_DEAD_LINE = 2 * 60 * 1000;
    // Colors used for list items, picked by position
    private ArrayList<Integer> listColors = new ArrayList<Integer>();
    // Head color as separate value
    public int headColor;

    private static Theme initTheme(Context context) {
        try {
            // If the reload throws IOException, the stack trace is printed and the previous theme
            // is returned, and that theme may still be null.
            if (theme == null || (lastColorUpdate + THEME_DEAD_LINE) < System.currentTimeMillis()) {
                theme = getCurrentTheme(context);
                lastColorUpdate = System.currentTimeMillis();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return theme;
    }

    // Colors of the current theme are read from the database ordered by "ordr"
    // order 0 is the head color
    // the other orders are the list colors
    private static synchronized Theme getCurrentTheme(Context context) throws IOException {

        SQLiteDatabase db = DataBaseHandler.openDataBase(context);

        int currentThemeId = Setting.getCurrentThemeId(context);

        final String sortOrder = Entry.ThemeTable.COLUMN_NAME_ORDER
                + " ASC";
        final String selection = Entry.ThemeTable.COLUMN_NAME_GROUP
                + " = ?";
        final String[] selectionArgs =
                new String[]{
                        String.valueOf(currentThemeId)
                };
        Cursor c = db.query("tbl_theme", null, selection, selectionArgs, null, null, sortOrder);

        ArrayList<Integer> listColors = new ArrayList<>();

        Theme theme = new Theme();

        if (c.moveToFirst()) {
            do {
                int order = c.getInt(c.getColumnIndex("ordr"));
                String strColor = c.getString(c.getColumnIndex("color"));

                // If several rows have order 0, the last one read wins; if no row has order 0,
                // headColor stays 0.
                if (order == 0) {
                    theme.setHeadColor(Color.parseColor(strColor));
                } else {
                    listColors.add(Color.parseColor(strColor));
                }

            } while (c.moveToNext());
        }
        c.close();

        theme.listColors = listColors;

        return theme;
    }

    public static int getColorInList(Context context, int position) {
        // The position wraps around the list colors: with three colors, position 7 gives index 7 %
        // 3 = 1. With no list colors, the modulo throws ArithmeticException.
        int id = position % initTheme(context).listColors.size();
        return initTheme(context).listColors.get(id);
    }

    public static int getHeadColor(Context context) {
        return Theme.initTheme(context).headColor;
    }

    public void setHeadColor(int headColor) {
        this.headColor = headColor;
    }
}
