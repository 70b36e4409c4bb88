package com.telvelor.wot.knowlege.classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The main content database. It is created from the schema that ships in the assets
 * (SCHEMA_ASSET); the content rows themselves are not part of the app.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "content.db";
    public static final String SCHEMA_ASSET = "schema.sql";
    private static final int DB_VERSION = 1;

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Creates the database from the shipped schema when it is missing.
     */
    public static void ensureDatabase(Context context) {
        if (!context.getDatabasePath(DB_NAME).exists()) {
            new DatabaseHelper(context).getWritableDatabase().close();
        }
    }

    /**
     * "`f1`=v1, `f2`=v2" from the field names and their already quoted values.
     */
    public static String buildSetClause(ArrayList<String> fields, String[] quotedValues) {
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                clause.append(", ");
            }
            clause.append('`').append(fields.get(i)).append("`=").append(quotedValues[i]);
        }
        return clause.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String schema;
        try {
            InputStream in = context.getAssets().open(SCHEMA_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            schema = out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read the database schema " + SCHEMA_ASSET, e);
        }
        // One statement per ';'; lines starting with "--" are comments
        for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
