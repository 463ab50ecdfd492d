/*
 * Resolves paths under dwb/sdk on external storage: the folder itself, a QR background file inside
 * it, and log.property. Only createQrBgFile creates the folder; the others can return paths that
 * don't exist yet.
 */
package com.lorletec.tv.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    /**
     * The userid argument does not affect the path, so every caller gets the same shared folder.
     */
    public static File getParentPath(String userid) {

        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dwb" + File.separator + "sdk" + File.separator);
    }

    public static File createQrBgFile(String qrName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dwb" + File.separator + "sdk" + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The QR file itself is not created, only the folder that will hold it.
        return new File(file.getAbsolutePath(), qrName);

    }

    /**
     * 获得log.property 文件
     * MC:dwb/sdk/log.property
     */
    public static File loadLogProperty() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dwb" + File.separator + "sdk" + File.separator+"log.property");

    }

}
