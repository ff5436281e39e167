/*
 * Static helpers for an Android chat client, grouped into a few areas: preparing photos for
 * upload, matching text with regular expressions, looking up users and clubs in chat data, and
 * parsing or formatting date strings in the form "yyyy-MM-dd HH:mm:ss". The two photo savers scale
 * a picture, write a JPEG copy into the app's private files directory and return its bare
 * filename, which deleteTempResizedBitmap later removes. The chat lookups compare users by
 * username and clubs by id, never by object identity. The methods hold no state of their own apart
 * from the shared decimalFormat and dateFormat instances, which every call reuses.
 */
package com.lorbefen.chatapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.lorbefen.chatapp.model.Chat;
import com.lorbefen.chatapp.model.ChatAppDate;
import com.lorbefen.chatapp.model.Club;
import com.lorbefen.chatapp.model.ClubsList;
import com.lorbefen.chatapp.model.Moment;
import com.lorbefen.chatapp.model.MomentLike;
import com.lorbefen.chatapp.model.User;
import com.lorbefen.chatapp.model.UsersList;
import com.lorbefen.chatapp.preferences.ChatsCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

/**
 * Class with global helper methods.
 */
public class Utils {
    /**
     * The US symbols force a '.' decimal point, so the output can be read back by
     * Double.parseDouble whatever the device locale is.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Shared parser for stored date strings, used by toCalendar, getMonth, getYear and getAge. It
     * has no zone set, so it reads strings in the device's default zone.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * JPEG quality (0 to 100) used by both temporary photo savers.
     */
    public static final int COMPRESS_QUALITY = 80;

    public static boolean systemHasFeature(Context context, String feature) {
        PackageManager pm = context.getPackageManager();

        return pm.hasSystemFeature(feature);
    }

    /**
     * Scales the photo so its longer side is at most 1600 px and saves it as a JPEG under its own
     * filename in the app's private files directory. It returns that filename, or null if
     * compression fails. Bitmap.compress writes no EXIF data, so the original Orientation tag is
     * copied onto the new file afterwards to keep viewers showing it the right way up.
     */
    public static String saveTempResizedBitmap(Context context, String filepath) throws IOException {
        Bitmap bm = BitmapFactory.decodeFile(filepath);
        ExifInterface exif = new ExifInterface(filepath);
        String exifRotation = exif.getAttribute("Orientation");
        bm = scaleToMinimumBitmap(bm, 1600);

        // Only the last path segment is kept, so "/sdcard/DCIM/pic.jpg" is saved as "pic.jpg". A
        // second source file with the same name overwrites the first.
        String filename = splitGetLast(filepath, "/");
        FileOutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE);
        boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, os);
        os.close();
        if (compressed) {
            // The file was written with openFileOutput, so it lives in getFilesDir() under the
            // same name.
            ExifInterface ei = new ExifInterface((new File(context.getFilesDir(), filename)).getAbsolutePath());
            ei.setAttribute("Orientation", exifRotation);
            ei.saveAttributes();
            Log.d("Utils.saveTempResizedBitmap", "temp file created: " + filename);
        } else {
            filename = null;
        }

        return filename;
    }

    /**
     * Like saveTempResizedBitmap, but the pixels are physically rotated by the EXIF orientation
     * before saving, so a rotated photo is marked normal afterwards; any other orientation value is
     * written back as it was.
     */
    public static String saveTempResizedBitmapWithRotationFix(Context context, String filepath) throws IOException {
        // The tag is read as an int here, unlike the string read in saveTempResizedBitmap, because
        // getRotation needs the numeric constant.
        Bitmap bm = BitmapFactory.decodeFile(filepath);
        ExifInterface exif = new ExifInterface(filepath);
        int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        bm = scaleToMinimumBitmap(bm, 1600);
        // Scaling happens before rotation, so the rotation works on at most 1600×1600 pixels.
        bm = rotateBitmap(bm, getRotation(exifRotation));

        String filename = splitGetLast(filepath, "/");
        FileOutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE);
        boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, os);
        os.close();
        if (compressed) {
            ExifInterface ei = new ExifInterface((new File(context.getFilesDir(), filename)).getAbsolutePath());
            // A 90, 180 or 270 rotation is already in the pixels, so the tag becomes NORMAL.
            // Values for which getRotation returns 0, such as the mirrored ones, are written back
            // unchanged.
            ei.setAttribute("Orientation", (getRotation(exifRotation) == 0 ? exifRotation : ExifInterface.ORIENTATION_NORMAL)+"");
            ei.saveAttributes();
            Log.d("Utils.saveTempResizedBitmap", "temp file created with rotation fix: " + filename);
        } else {
            filename = null;
        }

        return filename;
    }

    /**
     * Takes the bare filename returned by the save methods, not a full path, because
     * Context.deleteFile only resolves names inside the private files directory.
     */
    public static void deleteTempResizedBitmap(Context context, String filename) {
        if (context.deleteFile(filename)) {
            Log.d("Utils.deleteTempResizedBitmap", "file deleted: " + filename);
        } else {
            Log.d("Utils.deleteTempResizedBitmap", "failed to delete file: " + filename);
        }
    }

    /**
     * Asks the media scanner to index the image at the wrapper's Uri so it shows up in the
     * gallery.
     */
    public static void addImageToGallery(Context context, ImageFileWrapper imageWrapper) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageWrapper.getImageUri());
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The delimiter is a regular expression, not plain text. Trailing empty pieces are dropped, so
     * "a/b/" gives "b". An input made only of delimiters, such as "/", gives an empty array and
     * therefore null.
     */
    public static String splitGetLast(String input, String delimiter) {
        String[] parts = input.split(delimiter);
        if (parts.length > 0) {
            return parts[parts.length-1];
        } else {
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bm, float degrees) {
        Matrix matrix = new Matrix();
        // Rotates about the centre. createBitmap then sizes the result to the rotated bounds, so a
        // 90 or 270 degree turn swaps width and height.
        matrix.setRotate(degrees, bm.getWidth() / 2, bm.getHeight() / 2);

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                matrix, true);
    }

    /**
     * Converts an EXIF orientation constant into clockwise degrees. Every value other than the
     * three rotate constants, including the mirrored and transposed ones, maps to 0.
     */
    public static int getRotation(int orientation) {
        int rotation = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180: {
                rotation = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90: {
                rotation = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                rotation = 270;
                break;
            }
            case ExifInterface.ORIENTATION_NORMAL: {
                rotation = 0;
                break;
            }
            default: {
                rotation = 0;
                break;
            }
        }

        return rotation;
    }

    /**
     * Shrinks the bitmap only if a side exceeds sizeLimit, dividing both sides by the same ratio
     * to keep the aspect. For example, 4000×3000 with limit 1600 gives ref 4000 and ratio 2.5, so
     * the result is 1600×1200. A bitmap already within the limit is returned as the same object.
     */
    public static Bitmap scaleToMinimumBitmap(Bitmap bm, int sizeLimit) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width > sizeLimit || height > sizeLimit) {
            Double ref = width > height ? (double) width : (double) height;
            Double ratio = ref / sizeLimit;
            // The int casts truncate, and filtering is off, so downscaled images may look a little
            // jagged.
            bm = Bitmap.createScaledBitmap(bm, (int)(width/ratio),
                    (int)(height/ratio), false);
        }

        return bm;
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column of the first row.
     * Returns null when the query yields no cursor or no row.
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        String path = null;
        String [] proj={MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor's lifecycle to the Activity, which is why the cursor is
        // never closed here.
        Cursor cursor = context.managedQuery( uri,
                proj, // Which columns to return
                null,       // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                null); // Order-by clause
        if (cursor != null) {
            // Throws IllegalArgumentException if the provider has no DATA column.
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
        }

        return path;
    }

    public static boolean isValidEmail(String email) {
        return regexMatch(email, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    }

    /**
     * Returns the first substring that matches, or null when nothing matches. The pattern is
     * compiled again on every call.
     */
    public static String getRegexMatch(String input, String regex) {
        String output = null;
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        if(m.find()) {
            output = m.group();
        }

        return output;
    }

    public static String getImageFileNameFromUrl(String url) {
        // Takes the trailing name plus extension, so ".../img_1.jpg" gives "img_1.jpg". Characters
        // outside [A-Za-z0-9_] end the match, so "my-pic.png" gives "pic.png". The match is
        // case-sensitive, so ".JPG" gives null.
        return getRegexMatch(url, "[A-Za-z0-9_]*\\.(jpg|jpeg|png)$");
    }

    public static String getAudioFileNameFromUrl(String url) {
        return getRegexMatch(url, "[A-Za-z0-9_]*\\.mp4$");
    }

    public static String getVideoFileNameFromUrl(String url) {
        return getRegexMatch(url, "[A-Za-z0-9_]*\\.3gp$");
    }

    /**
     * Returns the duration in whole seconds, truncated, so 2999 ms gives 2. It returns -1 if the
     * file cannot be opened or prepared. prepare() is synchronous, so this call blocks the calling
     * thread.
     */
    public static int getAudioLength(String filepath) {
        int length = -1;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(filepath);
            mp.prepare(); // might take long! (for buffering, etc)
            length = mp.getDuration()/1000;
            mp.release();
        } catch(IOException e) {
            e.printStackTrace();
            mp.release();
        }

        return length;
    }

    /**
     * find() succeeds on a match anywhere in the input unless the pattern is anchored.
     */
    public static boolean regexMatch(String input, String regex){
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * Utility method for displaying convo usernames.
     */
    public static String getUsernamesFromChat(User user, Chat c) {
        String names;
        // A chat whose only participant is the current user is labelled "You".
        if (c.getParticipants().size() == 1 && c.getParticipants().get(0).getUsername().equals(user.getUsername())) {
            names = "You";
        } else {
            List<String> usernames = new ArrayList<String>();
            for (User u : c.getParticipants()) {
                if (!u.getUsername().equals(user.getUsername())) {
                    usernames.add(u.getUsername());
                }
            }
            // List.toString gives "[alice, bob]", and removing the brackets leaves "alice, bob".
            // Any bracket inside a username is removed as well.
            names = usernames.toString().replaceAll("\\[|\\]", "");
        }

        return names;
    }

    /**
     * Utility method for retrieving the first participant of
     * the passed Chat c other than the given user.
     */
    public static User getUserFromChat(User user, Chat c) {
        User match = null;
        for (User u : c.getParticipants()) {
            if (!u.getUsername().equals(user.getUsername())) {
                match = u;
                break;
            }
        }

        return match;
    }

    /**
     * Looks up a participant by exact, case-sensitive username, or returns null.
     */
    public static User getUserFromChat(String username, Chat c) {
        User match = null;
        for (User u : c.getParticipants()) {
            if (u.getUsername().equals(username)) {
                match = u;
                break;
            }
        }

        return match;
    }

    /**
     * Returns null if the sender of the last message is no longer among the participants.
     */
    public static User getLastMessageSender(Chat c) {
        String username = c.getLastMessage().getFromUsername();
        User match = null;
        for (User u : c.getParticipants()) {
            if (u.getUsername().equals(username)) {
                match = u;
                break;
            }
        }

        return match;
    }

    /**
     * Any case of "m" or "male" gives "m", and every other non-null string gives "f". A null input
     * throws inside the try, so the result is "".
     */
    public static String getGender(String gender) {
        String result = "";
        try {
            result = gender.toLowerCase().equals("m") || gender.toLowerCase().equals("male") ? "m" : "f";
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Builds a fresh ChatsCache from the named file on each call and returns the first cached chat
     * with the same usernames. If none matches, it returns a new Chat with only its participants
     * set, which the cache does not yet contain.
     */
    public static Chat findChat(Context context, UsersList participants, String chatsCacheFile) {
        ChatsCache chatsCache = new ChatsCache(context, chatsCacheFile);
        Chat chat = new Chat();
        chat.setParticipants(participants);
        for(Chat c : chatsCache.getCacheChats()) {
            if (Utils.hasSameUsers(c.getParticipants(), chat.getParticipants())) {
                chat = c;
                break;
            }
        }

        return chat;
    }

    /**
     * Utility method for matching two user list entries
     * @param left UserList
     * @param right UserList
     * @return boolean
     */
    public static boolean hasSameUsers(UsersList left, UsersList right) {
        boolean hasSameUsers = true;
        hasSameUsers &= left.size() == right.size();
        if (hasSameUsers) {
            for (User u : left) {
                hasSameUsers &= hasUser(u, right);
            }
        }

        return hasSameUsers;
    }

    public static boolean hasUser(String username, UsersList usersList) {
        boolean found = false;
        for (User u : usersList) {
            if (u.getUsername().equals(username)) {
                found = true;
                break;
            }
        }

        return found;
    }

    public static boolean hasUser(User user, UsersList usersList) {
        boolean found = false;
        for (User u : usersList) {
            if (u.getUsername().equals(user.getUsername())) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Clubs are matched by numeric id only.
     */
    public static boolean hasClub(int id, ClubsList clubsList) {
        boolean found = false;
        for (Club c : clubsList) {
            if (c.getId() == id) {
                found = true;
                break;
            }
        }

        return found;
    }

    public static boolean hasClub(Club club, ClubsList clubsList) {
        boolean found = false;
        for (Club c : clubsList) {
            if (c.getId() == club.getId()) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * This is an instance method, so it needs a Utils object. It returns false when there is no
     * active network, and true while one is connected or still connecting.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Rounds to one decimal through the text form, for example 3.14159 becomes 3.1. The text is
     * formatted with a '.' decimal point whatever the default locale.
     */
    public static Double formatDecimal(double toFormat) {
        return Double.parseDouble(decimalFormat.format(toFormat));
    }

    /**
     * Values above 9999 become ">9999". Otherwise the rounded value is printed by Double.toString,
     * so 12.34 gives "12.3" and 5 gives "5.0".
     */
    public static String formatDistance(double distance) {
        double formatted = formatDecimal(distance);
        return formatted > 9999 ? ">9999" : Double.toString(formatted);
    }

    /**
     * Utility method to fetch user unread count
     */
    public static int getUnread(Chat chat, User user) {
        int unread = 0;
        for (User u : chat.getParticipants())
            if (user.getUsername().equals(u.getUsername())) {
                unread = u.getUnread();
                break;
            }

        return unread;
    }

    /**
     * A like counts as the user's when its username equals the user's username.
     */
    public static boolean hasLike(Moment m, User u) {
        boolean found = false;
        for (MomentLike like : m.getLikes()) {
            if (like.getUsername().equals(u.getUsername())) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Utility method to determine whether two date times fall in the same week
     */
    private static boolean isSameWeek(DateTime d1, DateTime d2) {
        // Comparing the week-based year instead of the calendar year keeps a week that spans the
        // new year together. For example, the last day of a year and the first day of the next can
        // share one ISO week.
        return d1.getWeekyear() == d2.getWeekyear() && d1.getWeekOfWeekyear() == d2.getWeekOfWeekyear();
    }

    private static boolean isSameYear(DateTime d1, DateTime d2) {
        return d1.getYear() == d2.getYear();
    }

    private static boolean isSameDay(DateTime d1, DateTime d2) {
        return d1.getYear() == d2.getYear() && d1.getMonthOfYear() == d2.getMonthOfYear() &&
                d1.getDayOfMonth() == d2.getDayOfMonth();
    }

    /**
     * Implementation with Jodatime library
     */
    public static String formatDate(ChatAppDate chatappDate) {
        // Reads the stored string as UTC and formats it in the device zone, choosing the most
        // compact form that is still unambiguous: "3:05pm" for today, "mon" for this week, "jan-5"
        // for this year, and month, day and year otherwise. It returns null on any failure,
        // including a parse error.
        String formattedDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC+00:00"));
            DateTime now = new DateTime(new Date()).withZone(DateTimeZone.getDefault());
            // The Date is an absolute instant, and the DateTime built from it uses the default
            // zone, so the comparisons below use local calendar fields.
            DateTime date = new DateTime(sdf.parse(chatappDate.getDateStr()));

            if (isSameDay(now, date)) {
                formattedDate = date.toString(DateTimeFormat.forPattern("h:mma")).toLowerCase();
            } else if (isSameWeek(now, date)) {
                formattedDate = date.toString(DateTimeFormat.forPattern("EEE")).toLowerCase();
            } else if (isSameYear(now, date)) {
                formattedDate = date.toString(DateTimeFormat.forPattern("MMM-d")).toLowerCase();
            } else {
                formattedDate = date.toString(DateTimeFormat.forPattern("MMM-d-yyyy")).toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Returns a calendar in the device's zone that shows the same clock time as cal, shifted by the
     * raw zone offsets (daylight saving is not counted).
     */
    public static Calendar convertToLocal(Calendar cal) {
        // The result starts at the same instant and is then shifted by the raw offset difference.
        // For example, a calendar in UTC+2 on a UTC device is moved 7,200,000 ms later.
        Calendar localCal = Calendar.getInstance();
        localCal.setTimeInMillis(cal.getTimeInMillis());
        long msCal = cal.getTimeZone().getRawOffset();
        long msLocal = localCal.getTimeZone().getRawOffset();

        localCal.add(Calendar.MILLISECOND, (int)(msCal - msLocal));

        return localCal;
    }

    /**
     * Returns null if the string cannot be parsed. Unlike formatDate, it reads the string in the
     * device zone, not UTC.
     */
    public static Calendar toCalendar(ChatAppDate date) {
        Calendar c = null;
        try {
            Date d = dateFormat.parse(date.getDateStr());
            c = Calendar.getInstance();
            c.setTimeInMillis(d.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return c;
    }

    /**
     * Gives the English short month, such as "Jan", or "" on a parse failure.
     */
    public static String getMonth(ChatAppDate date) {
        String month = "";
        try {
            Date d = dateFormat.parse(date.getDateStr());
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(d.getTime());
            month = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return month;
    }

    /**
     * Returns -1 on a parse failure.
     */
    public static int getYear(ChatAppDate date) {
        int year = -1;
        try {
            Date d = dateFormat.parse(date.getDateStr());
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(d.getTime());
            year = c.get(Calendar.YEAR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return year;
    }

    /**
     * Returns -1 on a parse failure. Counts whole calendar years, so the age goes up on the
     * birthday itself.
     */
    public static int getAge(ChatAppDate date) {
        int age = -1;
        try {
            Date past = dateFormat.parse(date.getDateStr());
            Date now = new Date();
            long years = Years.yearsBetween(new DateTime(past), new DateTime(now)).getYears();
            age = (int)years;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return age;
    }

    /**
     * Keeps users whose username contains the key, ignoring case, in their original order. An
     * empty key matches every user.
     */
    public static UsersList filterUserList(UsersList usersList, String key) {
        UsersList filterList = new UsersList();
        for (User u : usersList) {
            if (u.getUsername().toLowerCase().contains(key.toLowerCase())) {
                filterList.add(u);
            }
        }

        return filterList;
    }

    /**
     * For each signing certificate of the package, logs the Base64 of its SHA-1 digest ("SHA" is
     * Java's name for SHA-1). Flag 0 is Base64.DEFAULT, which adds a trailing newline. Nothing is
     * returned, and a missing package is only printed as a stack trace.
     */
    public static void getKeyHash(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), 0));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
