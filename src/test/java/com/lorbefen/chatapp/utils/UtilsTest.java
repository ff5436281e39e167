package com.lorbefen.chatapp.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.lorbefen.chatapp.model.ChatAppDate;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The photos saved for upload, and the number and date rules of Utils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A 40x20 JPEG photo whose EXIF orientation says to turn it a quarter. */
    private static String portraitPhoto(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "portrait.jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file.getPath();
    }

    @Test
    public void savedPhotosAreClosedAndATurnedOneIsMarkedUpright() throws Exception {
        final List<FileOutputStream> opened = new ArrayList<FileOutputStream>();
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                FileOutputStream os = super.openFileOutput(name, mode);
                opened.add(os);
                return os;
            }
        };
        String name = Utils.saveTempResizedBitmapWithRotationFix(context, portraitPhoto(context));
        ExifInterface saved = new ExifInterface(new File(context.getFilesDir(), name).getPath());
        assertEquals(ExifInterface.ORIENTATION_NORMAL, saved.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));

        Utils.saveTempResizedBitmap(context, portraitPhoto(context));
        assertEquals(2, opened.size());
        for (FileOutputStream os : opened) {
            assertFalse(os.getChannel().isOpen());
        }
    }

    @Test
    public void distancesAgesAndLocalTimesAreRight() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals("3.1", Utils.formatDistance(3.14159));

            ChatAppDate birth = new ChatAppDate();
            birth.setDateStr(Utils.dateFormat.format(new DateTime().minusYears(30).plusMonths(3).toDate()));
            assertEquals(29, Utils.getAge(birth));

            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.clear();
            utc.set(2020, Calendar.MARCH, 1, 10, 0);
            Calendar local = Utils.convertToLocal(utc);
            assertEquals("Asia/Shanghai", local.getTimeZone().getID());
            assertEquals(10, local.get(Calendar.HOUR_OF_DAY));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
