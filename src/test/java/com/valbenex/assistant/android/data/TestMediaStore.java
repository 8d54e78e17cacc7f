/*
 * Backs the media content authority with an in-memory SQLite table. install must run first: it
 * creates the database and the images table and registers the provider, because takePhoto and
 * addSeconds write to that static database directly. takePhoto writes a real JPEG file and inserts
 * a row pointing to it. query passes the caller's projection, selection and sort straight to that
 * table, so the app's media queries run as plain SQL over it. Only reads are served; insert,
 * delete and update throw.
 */
package com.valbenex.assistant.android.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Test code only: Robolectric has no media provider, so this one answers for the "media" authority
 * from a table of the photos a test took. Each photo is a JPEG written under DCIM/Camera, with its
 * date taken and GPS in the MediaStore columns the app reads.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Static because Robolectric creates the provider instance itself; this field is how the
     * static helpers and that instance share one table.
     */
    private static SQLiteDatabase sDb;

    /** Registers the provider with an empty table. */
    public static void install() {
        // A null path gives an in-memory database, so each install starts with no photos and drops
        // those from earlier installs.
        sDb = SQLiteDatabase.create(null);
        sDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER,"
                + " date_added INTEGER, latitude REAL, longitude REAL, orientation INTEGER)");
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    /** A photo taken at the given local time (yyyy, month 1-12, day, hour, minute) and place. */
    public static File takePhoto(String name, int y, int mo, int d, int h, int mi, double lat, double lng) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // clear() zeroes the seconds and milliseconds, so the time is exactly the given minute.
        c.clear();
        // Calendar months count from zero, so month 5 is passed as 4.
        c.set(y, mo - 1, d, h, mi);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The low 24 bits of the name's hash pick the fill colour, so a name always gives the same
        // image and different names usually give different ones.
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 400, 300);
        g.dispose();
        try {
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            // Rethrown unchecked, so a failed write fails the test at the photo step.
            throw new IllegalStateException(e);
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("datetaken", c.getTimeInMillis());
        // datetaken is stored in milliseconds and date_added in whole seconds: a time of 1,000,500
        // ms stores date_added 1000.
        v.put("date_added", c.getTimeInMillis() / 1000);
        v.put("latitude", lat);
        v.put("longitude", lng);
        v.put("orientation", 0);
        sDb.insert("images", null, v);
        return file;
    }

    /** Moves the date taken of the photo on by the given seconds. */
    public static void addSeconds(File photo, int seconds) {
        // The multiplication is done in long, so large second counts don't overflow int. Rows are
        // matched by absolute path, so two photos taken with the same name both move.
        sDb.execSQL("UPDATE images SET datetaken = datetaken + ? WHERE _data = ?",
                new Object[]{seconds * 1000L, photo.getAbsolutePath()});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored: every query reads the images table, whatever its path.
        return sDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is reported as JPEG.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
