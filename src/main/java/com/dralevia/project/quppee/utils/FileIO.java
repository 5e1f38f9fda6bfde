package com.dralevia.project.quppee.utils;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores objects by Java serialization in the app's files folder.
 */
public class FileIO {

    /**
     * Returns whether the object was written.
     */
    public static boolean writeObject(Context context, Object object, String filename) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Throws when the file is missing or cannot be read.
     */
    public static Object readObject(Context context, String filename) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
