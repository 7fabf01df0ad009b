/*
 * Keeps the current YFUser as one Java-serialized file named yfuser in the app's files directory.
 * init must run before the other methods, since they all use the file it sets. Reads, writes and
 * deletes are synchronized on the class, so they never interleave.
 */
package com.zenratra.auth.data;

import android.content.Context;

import com.common.utils.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheHelper {

    private static File userFile;

    /**
     * 当前用户保存在应用私有目录
     *
     * @param context
     */
    public static void init(Context context) {
        userFile = new File(context.getFilesDir(), "yfuser");
    }

    /**
     * @return 未保存用户时为 null
     */
    public static synchronized YFUser getCurrentUser() {
        if (!userFile.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(userFile))) {
            return (YFUser) in.readObject();
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }

    public static synchronized void saveCurrentUser(YFUser user) {
        // A failed write is only logged, so the caller is not told that the user was not kept.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(userFile))) {
            out.writeObject(user);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * @return 已无保存的用户时为 true
     */
    public static synchronized boolean clearCurrentUser() {
        return !userFile.exists() || userFile.delete();
    }
}
