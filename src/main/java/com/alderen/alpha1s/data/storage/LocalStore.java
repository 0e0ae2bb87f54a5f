/*
 * Keeps each list as one whole JSON file: readList parses a named file into a List of the given
 * element type, and writeList replaces the file with a list's JSON. actionFile only builds a path
 * under an actions folder. Both list methods are static synchronized on the class, so within this
 * process a read never interleaves with a write.
 */
package com.alderen.alpha1s.data.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own action records and robot history, each list a JSON file in the app's files
 * folder, and the downloaded action files.
 */
public class LocalStore {

    /** ActionRecordInfo of each downloaded action. */
    public static final String DOWNLOAD_HISTORY = "download_history.json";
    /** NewActionInfo of each action the user created. */
    public static final String NEW_ACTIONS = "new_actions.json";
    /** ActionRecordInfo of each play of a downloaded action, newest first. */
    public static final String PLAY_RECORDS = "play_records.json";
    /** RobotInfo of each robot the phone connected, newest first. */
    public static final String ROBOT_HISTORY = "robot_history.json";

    private static final Gson GSON = new Gson();

    public static synchronized <T> List<T> readList(Context context, String name, Class<T> type) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // The runtime List<type> token makes Gson build elements of the given class instead of
            // generic maps; an empty file yields null, hence the fallback.
            List<T> list = GSON.fromJson(in, TypeToken.getParameterized(List.class, type).getType());
            return list == null ? new ArrayList<T>() : list;
        } catch (IOException e) {
            // A file that cannot be read gives an empty list, as a missing one does; JSON that
            // does not parse throws Gson's unchecked exception, which this catch does not take.
            return new ArrayList<>();
        }
    }

    public static synchronized void writeList(Context context, String name, List<?> list) {
        // FileOutputStream truncates, so each write replaces the whole file; a failure surfaces as
        // an unchecked IllegalStateException naming the file.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), name)), StandardCharsets.UTF_8)) {
            GSON.toJson(list, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + name, e);
        }
    }

    /** Where a downloaded action file is kept. */
    public static File actionFile(Context context, String htsFileName) {
        // Only builds the path; nothing here creates the actions folder or the file.
        return new File(new File(context.getFilesDir(), "actions"), htsFileName);
    }
}
