/*
 * Sets up the device state the app expects before and while it runs: a sticky battery intent, an
 * active network, media-player info, mounted shared storage holding generated files, and in-memory
 * media store and address book providers. Start calls sendStickyBattery, present and putFiles
 * before it first asks RuntimeEnvironment for the Application, then calls indexMedia and
 * addContacts with that Application. Steps of the walk later call network, putNew, deleteContact
 * and shareUri. Files from putFiles and putNew share the write helper, and index records each of
 * them in the FakeMediaProvider tables. shareUri then uses the same mimeType and collection choice
 * to find a file's row.
 */
package com.nornevik.wp.host;

import android.app.Instrumentation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

/**
 * What a device has before any app runs. The Application's onCreate reads the sticky battery
 * broadcast, so a run or test with the real Application uses @LazyApplication(ON) and calls
 * sendStickyBattery() before the Application is first touched. The start also presents Wi-Fi (and
 * changes the network), the shared storage with the user's files, a media store indexing them (and
 * files made later), and an address book.
 */
public final class Device {

    private Device() {
    }

    /**
     * Builds a battery intent at level 80 out of scale 100 (80 percent), discharging and
     * unplugged, and stores it in the shadow's map under its action. A second call replaces the
     * first under the same key. The unchecked cast is for the map read by reflection.
     */
    @SuppressWarnings("unchecked")
    public static void sendStickyBattery() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Robolectric keeps sticky intents in its Instrumentation shadow, which has no public way
        // in; the intent is stored directly, as asking for a context would create the Application
        // before the intent is there.
        Field sticky = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
        sticky.setAccessible(true);
        ((Map<String, Intent>) sticky.get(Shadow.extract(instrumentation))).put(battery.getAction(), battery);
    }

    /** On Wi-Fi (the active network, connected); media info for every data source, as a device has. */
    public static void present() {
        // The shadow of a ConnectivityManager made here gets Wi-Fi as the active network: detailed
        // and coarse state both CONNECTED, subtype 0, available.
        ShadowConnectivityManager connectivity = Shadow.extract(Shadow.newInstanceOf(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every data source gets the same info: a duration of 1000 ms and a preparation delay of
        // 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The network changes to NONE, MOBILE or WIFI: ConnectivityManager reports that one as the
     * active network, connected, and the other as disconnected; the Wi-Fi radio is on only on WIFI
     * (a phone on mobile data or offline has switched it off); then the sticky CONNECTIVITY_ACTION
     * broadcast goes out as Android sends it (the network's info and type, no-connectivity when none).
     */
    public static void network(Context context, String kind) {
        ShadowConnectivityManager connectivity = Shadow.extract(Shadow.newInstanceOf(ConnectivityManager.class));
        // Only the network named by kind is connected. Any other value, such as NONE, leaves both
        // disconnected with no active network. kind must not be null, because equals is called on
        // it.
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, kind.equals("WIFI"));
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, kind.equals("MOBILE"));
        NetworkInfo active = kind.equals("WIFI") ? wifi : kind.equals("MOBILE") ? mobile : null;
        connectivity.setActiveNetworkInfo(active);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(kind.equals("WIFI"));
        // The broadcast needs a NetworkInfo and a type even when nothing is active, so it then
        // carries the disconnected Wi-Fi one. For example, NONE sends TYPE_WIFI with
        // no-connectivity true.
        NetworkInfo changed = active != null ? active : wifi;
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, changed)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, changed.getType())
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, active == null));
    }

    /**
     * A Wi-Fi or mobile NetworkInfo, available in either case, whose detailed and coarse states
     * are both CONNECTED or both DISCONNECTED.
     */
    private static NetworkInfo networkInfo(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Mounts the shared storage, at a path under "storage" as on a device, and puts the files on it
     * (paths relative to it, comma-separated): a picture is a small real image, any other file a
     * line of text. Before the Application starts.
     */
    public static void putFiles(String files) throws IOException {
        // The root is storage/emulated/0 under a directory named device in Robolectric's temp
        // directory, and every file name below is resolved against it.
        File root = RuntimeEnvironment.getTempDirectory().create("device").resolve("storage/emulated/0").toFile();
        root.mkdirs();
        // The storage directory and the public-directory base both point at the same root, and the
        // state is set to mounted, so Environment reports usable shared storage.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStorageManager storage = Shadow.extract(Shadow.newInstanceOf(StorageManager.class));
        // The storage manager also lists a primary, mounted volume at the same root, owned by this
        // process's user.
        storage.addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal storage", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).build());
        // An empty string, the start.files default, splits into one blank name, which is skipped.
        // For example, "DCIM/a.jpg, notes.txt" writes two files, the second name trimmed.
        for (String name : files.split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            write(root, name.trim());
        }
    }

    /**
     * Files made while the app runs, as the camera makes a photo (paths under the shared storage,
     * ";"-separated): written, then put in the media store as the media scanner does, each insert
     * notifying its collection.
     */
    public static void putNew(Context context, String files) throws IOException {
        // Needs putFiles to have set the storage root and indexMedia to have registered the media
        // provider. Each file is written and indexed before the next one, so each insert notifies
        // observers of "file" and, for media, of its own collection.
        for (String name : files.split(";")) {
            index(context, write(Environment.getExternalStorageDirectory(), name.trim()));
        }
    }

    /** A picture is a small real image, any other file a line of text. */
    private static File write(File root, String name) throws IOException {
        // name may contain folders; they are created under root.
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // mimeType picks the branch from the extension alone; for example, a.jpg is
            // image/jpeg.
            if (mimeType(file).startsWith("image/")) {
                Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                // The name's hash gives the RGB bytes, and forcing the top byte to 0xFF makes the
                // colour fully opaque. The same name always gives the same colour, and the Random
                // seeded with that hash gives the same grain.
                int colour = 0xFF000000 | name.hashCode();
                Random grain = new Random(name.hashCode()); // a colour and grain of its own, as photos differ
                for (int y = 0; y < 48; y++) {
                    for (int x = 0; x < 64; x++) {
                        // Each pixel XORs the base colour with a random value masked to the low 6
                        // bits of each colour byte. A channel therefore moves by at most 63, and
                        // alpha stays 0xFF.
                        picture.setPixel(x, y, colour ^ (grain.nextInt() & 0x3F3F3F));
                    }
                }
                // Names ending in .png are written as PNG. Every other image name, such as .jpg or
                // .gif, is written as JPEG at quality 90.
                picture.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // For example, notes.txt holds "This is notes.txt." plus a newline, in UTF-8. The
                // full relative name, folders included, goes into the text.
                out.write(("This is " + name + ".\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /**
     * The device's media store, with the files on the shared storage indexed as the media scanner
     * does: each in "file", pictures, videos and music also in images, video or audio.
     */
    public static void indexMedia(Context context) throws IOException {
        // Registered under MediaStore's authority before the first insert, so the inserts below
        // reach FakeMediaProvider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Walks every regular file under the storage root at any depth, skipping directories. The
        // paths are collected into an array first, and then each file is indexed.
        for (File file : Files.walk(Environment.getExternalStorageDirectory().toPath()).map(p -> p.toFile()).filter(File::isFile)
                .toArray(File[]::new)) {
            index(context, file);
        }
    }

    /** One file in "file", a picture, video or music also in images, video or audio. */
    private static void index(Context context, File file) {
        // One row serves both inserts. Its columns match FakeMediaProvider's tables, so the file
        // table and the media table hold the same data, each under its own _id.
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_size", file.length());
        row.put("_display_name", file.getName());
        // Only the last extension is dropped: "a.b.jpg" gives "a.b", and a name with no dot stays
        // whole.
        row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put("mime_type", mimeType(file));
        // Files in one folder share a bucket: the hash of the lower-cased parent path, as a
        // string. The display name is the folder's own name.
        row.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        // datetaken is in milliseconds; date_added and date_modified are in seconds, all taken
        // from the modification time. For example, 12345678 ms gives 12345.
        row.put("datetaken", file.lastModified());
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        // Every file goes into "file". The second path segment of this URI is "file", which is how
        // the provider picks the table.
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        // Null for anything that is not an image, video or audio, such as a text file, which then
        // exists only in "file".
        Uri media = collection(file);
        if (media != null) {
            context.getContentResolver().insert(media, row);
        }
    }

    /**
     * The device's address book (FakeContactsProvider) with its contacts, NAME:PHONE comma-separated,
     * each a raw contact with its name and mobile number, as the contacts app saves them.
     */
    public static void addContacts(Context context, String contacts) {
        // Registered under the ContactsContract authority first, so the inserts below reach
        // FakeContactsProvider.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        for (String contact : contacts.split(",")) {
            // A limit of 2 splits at the first colon only, so a number may contain colons. An
            // entry without a colon, or the blank entry an empty string gives, is skipped.
            String[] namePhone = contact.trim().split(":", 2);
            if (namePhone.length < 2) {
                continue;
            }
            ContentValues raw = new ContentValues();
            raw.put(RawContacts.DELETED, 0);
            // The raw contact's id is the last segment of the returned URI, which
            // FakeContactsProvider builds from the SQLite row id.
            long id = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI, raw));
            ContentValues name = new ContentValues();
            name.put(Data.RAW_CONTACT_ID, id);
            // The structured-name row: DISPLAY_NAME and GIVEN_NAME both take the whole name, and
            // deleteContact matches on DISPLAY_NAME.
            name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.DISPLAY_NAME, namePhone[0]);
            name.put(StructuredName.GIVEN_NAME, namePhone[0]);
            context.getContentResolver().insert(Data.CONTENT_URI, name);
            ContentValues phone = new ContentValues();
            phone.put(Data.RAW_CONTACT_ID, id);
            phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            // The phone row, typed mobile and tied to the same raw contact.
            phone.put(Phone.NUMBER, namePhone[1]);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            context.getContentResolver().insert(Data.CONTENT_URI, phone);
        }
    }

    /** The user deletes a contact by its name in the contacts app: its raw contact is marked deleted. */
    public static void deleteContact(Context context, String name) {
        // Finds every structured-name row whose display name equals name exactly. Two contacts
        // with the same name are both deleted, and none is deleted when nothing matches.
        try (Cursor row = context.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.RAW_CONTACT_ID},
                Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?", new String[] {StructuredName.CONTENT_ITEM_TYPE, name}, null)) {
            while (row.moveToNext()) {
                // Deleting through the raw-contact URI makes FakeContactsProvider set deleted to 1
                // and keep the row, so its data rows remain.
                context.getContentResolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, row.getLong(0)), null, null);
            }
        }
    }

    /** How another app shares a file: its media store entry (content://media/...), else a file URI. */
    public static Uri shareUri(Context context, File file) {
        // Only images, video and audio are looked up; every other file goes straight to a file
        // URI.
        Uri media = collection(file);
        if (media != null) {
            // Matches on _data, the File.getPath() that index wrote. The path must therefore be
            // built the same way, as the storage root plus the relative name.
            try (Cursor row = context.getContentResolver().query(media, new String[] {"_id"}, "_data=?",
                    new String[] {file.getPath()}, null)) {
                if (row != null && row.moveToFirst()) {
                    // For example, row 3 of images gives .../images/media/3.
                    return Uri.withAppendedPath(media, row.getString(0));
                }
            }
        }
        // Also reached when the media store has no row for a media file.
        return Uri.fromFile(file);
    }

    private static Uri collection(File file) {
        String type = mimeType(file);
        return type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
    }

    /**
     * Guessed from the file name alone. Unknown extensions become application/octet-stream, which
     * write and collection treat as a plain file.
     */
    private static String mimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }
}
