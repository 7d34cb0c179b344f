/*
 * Stores app state on the device. Predictions and Settings go to private files through Java
 * serialization, the bundled prediction list is read from a raw JSON resource with Gson, and
 * screenshots are written as PNG files. Every method reaches the Context through
 * Application.instance(), so none of them works before the application's onCreate has run. Reads
 * return null when a file is missing or unreadable, and writes only log their failures, so callers
 * must be ready to build fresh data.
 */
package syvarix.com.joaopinho.crystalball.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import syvarix.com.joaopinho.crystalball.Models.Application;
import syvarix.com.joaopinho.crystalball.Models.Predictions;
import syvarix.com.joaopinho.crystalball.Models.PredictionsBuilderList;
import syvarix.com.joaopinho.crystalball.Models.Settings;
import syvarix.com.joaopinho.crystalball.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalStorage {
    private static String TAG = "LocalStorage";
    /**
     * Renaming either file makes previously saved data unreachable, because reads look only under
     * these names.
     */
    private static String predictionsFileName = "predictions.bin";
    private static String settingsFileName = "settings.bin";

    public static void writePredictions(Predictions predictions) {
        FileOutputStream fileOut = null;
        try {
            fileOut = Application.instance().getAppContext().openFileOutput(predictionsFileName, Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);

            // Serializes the whole object graph, including every PredictionsBuilder text, so every
            // reachable type must implement Serializable.
            objectOut.writeObject(predictions);

            objectOut.close();
            fileOut.close();

            Log.d(TAG, "Predictions successfully saved");
        } catch (IOException e) {
            Log.d(TAG, "Error saving predictions");
            e.printStackTrace();
        } finally {
            close(fileOut);
        }
    }

    public static Predictions readPredictions() {
        Predictions predictions = null;
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;

        try {
            // On first run the file does not exist. The resulting FileNotFoundException is an
            // IOException, so the method returns null.
            fileIn = Application.instance().getAppContext().openFileInput(predictionsFileName);
            objectIn = new ObjectInputStream(fileIn);

            // No serialVersionUID is declared, so changing the Predictions class can make old
            // files fail with InvalidClassException, which also yields null.
            predictions = (Predictions) objectIn.readObject();

            objectIn.close();
            fileIn.close();

            Log.d(TAG, "Predictions successfully loaded");
        } catch (IOException | ClassNotFoundException e) {
            Log.d(TAG, "Error loading predictions");
            e.printStackTrace();
        } finally {
            close(fileIn);
        }

        return predictions;
    }

    public static PredictionsBuilderList getAllPredictions() {
        InputStream inputStream = Application.instance().getAppContext().getResources().openRawResource(R.raw.predictions_builder);

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        // readJsonFile consumes and closes the resource stream.
        String jsonString = readJsonFile(inputStream);
        Gson gson = new Gson();

        return gson.fromJson(jsonString, PredictionsBuilderList.class);
    }

    /**
     * Copies the stream one byte at a time until end of stream, then decodes the bytes with the
     * platform default charset, which is UTF-8 on Android. A read error is swallowed and the bytes
     * read so far are returned, possibly as an empty string.
     */
    private static String readJsonFile(InputStream inputStream)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }

            byteArrayOutputStream.close();
            inputStream.close();

        } catch (IOException e) {
            ;
        }

        return byteArrayOutputStream.toString();
    }

    public static Settings readSettings() {
        Settings settings = null;
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;

        try {
            // Follows the same missing-file rule as readPredictions: with no settings file, the
            // method returns null.
            fileIn = Application.instance().getAppContext().openFileInput(settingsFileName);
            objectIn = new ObjectInputStream(fileIn);

            settings = (Settings) objectIn.readObject();

            objectIn.close();
            fileIn.close();

            Log.d(TAG, "Settings successfully loaded");
        } catch (IOException | ClassNotFoundException e) {
            Log.d(TAG, "Error loading Settings");
            e.printStackTrace();
        } finally {
            close(fileIn);
        }

        return settings;
    }

    public static void writeSettings(Settings settings) {
        FileOutputStream fileOut = null;
        try {
            fileOut = Application.instance().getAppContext().openFileOutput(settingsFileName, Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);

            objectOut.writeObject(settings);

            objectOut.close();
            fileOut.close();

            Log.d(TAG, "Settings successfully saved");
        } catch (IOException e) {
            Log.d(TAG, "Error saving settings");
            e.printStackTrace();
        } finally {
            close(fileOut);
        }
    }

    /**
     * Closes a file stream that an error may have left open; closing it again does nothing.
     */
    private static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File saveScreenshot(Bitmap screenshot, String timestamp) {
        File storageDirectory = Application.instance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Files go to the app-specific pictures folder in external storage and are named after the
        // timestamp, so saving twice with the same timestamp overwrites the first file.
        File file = new File(storageDirectory, timestamp + ".png");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores this quality value.
            int quality = 85;
            screenshot.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            Log.d(TAG, "Screenshot successfully saved");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }
}
