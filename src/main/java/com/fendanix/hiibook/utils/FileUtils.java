/*
 * Collects helpers for saving JPEG bitmaps to an image folder, building hashed and renamed storage
 * paths, hashing strings and file contents with MD5, reading text files, and copying and deleting
 * files. The image folder comes from getImageDir. It uses external storage when that is mounted,
 * and otherwise the cache directory recorded by the constructor. getPathByType chains
 * getFilesPath, which maps a file to /files/<content md5>/<name>, with getHiibookPath, which
 * renames the last path segment to hiibook and keeps the extension. Most failures are logged or
 * printed and come back as empty, null or false results; only the saveBitmap methods throw
 * IOException.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>Title: FileUtils</p>
 * <p>Description: 文件管理器</p>
 * <p>Description: 包含功能点如下：
 * <li>1、图片保存读取</li>
 *
 */
public class FileUtils {
    // 外部存储文件地址
    private static String externalDir = Environment.getExternalStorageDirectory().getPath();
    // 手机内置缓存文件地址
    private static String cacheDir = null;
    // Image存储的文件夹名称
    private static final String imageFolderName = "/AndroidImage";

    /**
     * Stores the cache directory in a static field, so every later call shares it, including calls
     * from static methods; until one instance is built, getImageDir's internal-storage branch
     * works with a null cacheDir.
     */
    public FileUtils(final Context con) {
        cacheDir = con.getCacheDir().getPath();
    }

    private static String getImageDir() {
        // 判断sdcard是否存在且可用
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // For example, with a mounted card whose root is /storage/emulated/0 this gives
            // /storage/emulated/0/AndroidImage.
            return externalDir + imageFolderName; // 外部存储文件夹
        } else {
            return cacheDir + imageFolderName; // 内部存储文件夹
        }
    }

    // ===================================图片保存读取===================================
    /**
     * @description：保存位图
     *
     * @param fileName
     *            文件名称
     */
    public static void saveBitmap(String fileName, Bitmap bitmap)
            throws IOException {
        // A null bitmap returns quietly, without creating the folder or any file.
        if (bitmap == null) {
            return;
        }
        String dir = getImageDir();
        File parentDir = new File(dir);
        if (!parentDir.exists()) {
            // mkdir creates only the last level, so this relies on the storage root already
            // existing.
            parentDir.mkdir();
        }

        File file = new File(dir + File.separator + fileName);
        // 文件不存在则创建文件
        file.createNewFile();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 is the top JPEG setting; the bytes are always JPEG, whatever extension
        // fileName carries.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
    }

    /**
     * @description：指定目录，保存位图
     *
     * @param parentDir
     *            目录路径
     * @param fileName
     *            文件名称
     */
    public static void saveBitmap(String parentDir, String fileName,
                                  Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        File file = new File(parentDir);
        if (!file.exists()) {
            // As in the other overload, only the final directory level is created.
            file.mkdir();
        }

        File files = new File(parentDir + File.separator + fileName);
        // 文件不存在则创建文件
        files.createNewFile();
        FileOutputStream out = new FileOutputStream(files);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
    }

    /**
     * @description：读取位图
     *
     * @param fileName
     *            文件名称
     */
    public Bitmap loadBitmap(String fileName) {
        String dir = getImageDir();
        // Reads from the same folder that saveBitmap wrote to; BitmapFactory.decodeFile returns
        // null when the file is absent or cannot be decoded.
        Bitmap bitmap = BitmapFactory
                .decodeFile(dir + File.separator + fileName);
        return bitmap;
    }

    /**
     * @description：判断指定文件是否存在
     *
     * @param fileName
     *            文件名称
     */
    public boolean imageExists(String fileName) {
        String dir = getImageDir();
        File files = new File(dir + File.separator + fileName);
        return files.exists();
    }

    /**
     * @description：获取指定文件大小
     *
     * @param fileName
     *            文件名称
     */
    public long getImageSize(String fileName) {
        String dir = getImageDir();
        File files = new File(dir + File.separator + fileName);
        // File.length gives 0 for a file that does not exist, so 0 cannot tell a missing image
        // from an empty one.
        return files.length();
    }

    /**
     * 根据规则创建路径
     */
    public static String buildFilePath(String fileName) {
        return Constant.FILE_ROOT_PATH + File.separator + fileName;
    }

    /**
     * 文件是否存在
     */
    public static boolean fileExists(String fLocation) {
        File file = new File(fLocation);
        return file.exists();
    }

    /**
     * 从路径中抽取文件名称
     */
    public static String getFileName(String fPath) {
        String fileName = null;
        int index = fPath.lastIndexOf("/");
        if (index != -1) {
            // For "/a/b/c.txt" this returns "c.txt"; a path with no "/" returns null.
            fileName = fPath.substring(index + 1);
        }
        return fileName;
    }

    /**
     * 路径下文件名替换
     */
    public static String replaceFileName(String path, String newFileName) {
        String finalPath = path;
        if (path != null) {
            int index = path.lastIndexOf("/");
            if (index != -1) {
                // For "/a/b.jpg" with "c.png" this gives "/a/c.png"; a null path, or one without
                // "/", comes back unchanged.
                finalPath = path.substring(0, index + 1) + newFileName;
            }
        }
        return finalPath;
    }

    /**
     * 哈希路径
     */
    public static String getHashedPath(String sourcePath) {
        java.io.File file = new java.io.File(sourcePath);
        String fileName = file.getName();
        // The folder name is a hash of the file's contents, so the file must be readable here.
        String md5 = FileUtils.computeFileMd5(file);
        String path = "/"
                + toUnixPath(md5 + "/"
                + fileName);
        return path;
    }

    /**
     * 根据 类型 取 物理地址存储目录
     */
    public static String getPathByType(String originPath, int type) {
        String result = "";
        switch (type) {
            // Type 1 gives /files/<md5>/<name>, type 2 renames only the last segment, and type 3
            // does both. For example, type 3 on an existing "/sd/doc.pdf" gives
            // "/files/<md5>/hiibook.pdf"; types 1 and 3 give "" when the file is missing.
            case 1:
                File file = new File(originPath);
                if (file.exists()) {
                    result = FileUtils.getFilesPath(originPath);
                }
                break;
            case 2:
                result = FileUtils.getHiibookPath(originPath);
                break;
            case 3:
                File originFile = new File(originPath);
                if (originFile.exists()) {
                    String filesPath = FileUtils.getFilesPath(originPath);
                    result = FileUtils.getHiibookPath(filesPath);
                }
                break;
            default:
                result = "";
        }
        return result;
    }

    /**
     * 根据 文件源路径 生成 哈希路径
     */
    private static String getFilesPath(String originPath) {
        java.io.File file = new java.io.File(originPath);
        String fileName = file.getName();
        String md5 = FileUtils.computeFileMd5(file);
        String path = "/files/"
                + toUnixPath(md5 + "/"
                + fileName);
        return path;
    }

    /**
     * 根据 文件原名 生成 hiibook名称（保留后缀）
     */
    private static String getHiibookFileName(String originName) {
        // "report.pdf" becomes "hiibook.pdf" and "README" becomes "hiibook"; only the text from
        // the last dot onward is kept.
        int index = originName.lastIndexOf(".");
        if (index != -1) {
            return "hiibook" + originName.substring(index);
        } else {
            return "hiibook";
        }
    }

    /**
     * 根据 文件源路径 生成 文件名为hiibook的路径（保留后缀）
     */
    private static String getHiibookPath(String originPath) {
        String path;
        if (TextUtils.isEmpty(originPath)) {
            return "";
        }
        int index = originPath.lastIndexOf("/");
        // With no "/", index is -1, so dir is "" and the whole string is taken as the name.
        String dir = originPath.substring(0, index + 1);
        String name = originPath.substring(index + 1);
        // 处理后缀
        int extIndex = name.lastIndexOf(".");
        if (extIndex != -1) {
            path = dir + "hiibook" + name.substring(extIndex);
        } else {
            path = dir + "hiibook";
        }
        return path;
    }

    /**
     * 根据 文件路径 生成 哈希路径
     */
    public static String getMd5Path(String originPath) {
        int index = originPath.lastIndexOf("/");
        // The dot is searched for in the whole path, not just in the name. The name that gets
        // hashed still includes its extension: "/a/b.txt" hashes "b.txt" and returns "/a/<16
        // hex>.txt".
        int extIndex = originPath.lastIndexOf(".");
        String name = originPath.substring(index + 1);
        String dir = originPath.substring(0, index + 1);
        String md5HashCode = getMd5Hash(name);
        if (extIndex != -1) {

            return dir + md5HashCode + originPath.substring(extIndex);
        }
        return dir + md5HashCode;
    }

    public static String getMd5Hash(String str) {
        return computeMd5(str, 16);
    }

    private static String computeMd5(String str, int type) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on that encoding
            // for non-ASCII text.
            md.update(str.getBytes());

            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps a byte such as -1 to 255, which
                // becomes "ff". Values below 16 get a leading zero, so 10 becomes "0a", keeping
                // two characters per byte.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5 = buf.toString();
            if (type == 16) {
                // The full digest is 32 hex characters; type 16 keeps characters 8 to 23, the
                // middle 16.
                md5 = buf.toString().substring(8, 24);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.info("MD5", "NoSuchAlgorithmException", e);
        }
        return md5;
    }

    public static String computeFileMd5(File file) {
        FileInputStream fis = null;
        String md5 = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest digester = MessageDigest.getInstance("MD5");
            int len;
            while ((len = fis.read(buffer, 0, 1024)) != -1) {
                digester.update(buffer, 0, len);
            }
            BigInteger bigInt = new BigInteger(1, digester.digest());
            // BigInteger hex has no zero padding, so a digest starting with zero bits gives fewer
            // than 32 characters. md5 stays null when the file cannot be read.
            md5 = bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    /**
     * @param path 文件路径
     * @return String 文件后缀
     */
    public static String getFileExtension(String path) {
        String extension = "";
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        String fileName = file.getName();
        if (fileName == null) {
            return "";
        }
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        // The result keeps the dot, for example ".pdf"; getSuffix below returns it without the
        // dot.
        extension = fileName.substring(index);
        return extension;
    }

    /**
     * 读取txt文件的内容
     * @param filePath 文件路径
     * @return String 文件内容
     */
    public static String readTxtFile(String filePath) {
        StringBuffer txtConent = new StringBuffer();
        try {
            File file = new File(filePath);
            // 判断文件是否存在
            if (file.isFile() && file.exists()) {
                // The bytes are decoded as GBK whatever the real encoding is. readLine strips line
                // breaks and append adds none, so all lines are joined into one string.
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "GBK");
                BufferedReader br = new BufferedReader(isr);
                String lineTxt = null;
                while ((lineTxt = br.readLine()) != null) {
                    txtConent.append(lineTxt);
                }
                isr.close();
            } else {
                Log.info("readTxtFile", "找不到指定的文件");
            }
        } catch (Exception e) {
            // On an error the method still returns whatever was read before it, often "".
            Log.error("readTxtFile", "读取文件内容出错", e);
        }
        return txtConent.toString();
    }

    /**
     * 获取附件真实路径(不处理网络问题)
     * @param attachment
     * @return
     */
    public static String getAttachmentPath(MailAttachment attachment) {
        if(attachment!=null){
            String realPath = attachment.getPath();
            //1.根据path找
            if(realPath!=null&&new File(realPath).exists()){
                return realPath;
            }
            //2.根据hascode找
            else if(attachment.getServerPaht()!=null){
                String hashCodePath = attachment.getTargetPathHashCodePath();
                if(new File(hashCodePath).exists()){
                    return hashCodePath;
                }
            }
        }
        return "";
    }

    /** 清除图片缓存目录 */
    public void clearCache() {
        File dir = new File(getImageDir());
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Only direct children are removed. A child directory that still has contents is
                // not deleted by File.delete, and then the final dir.delete also fails.
                new File(dir, children[i]).delete();
            }
        }
        dir.delete();
    }

    public void deleteFile(String filePath) {
        File dir = new File(filePath);
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Deletes one level only, like clearCache; the result of each delete is ignored.
                new File(dir, children[i]).delete();
            }
        }
        dir.delete();
    }

    public static String getIconPath(String path) {
        int index = path.lastIndexOf("/");
        // "/a/b.jpg" becomes "/a/icon_b.jpg"; a path with no "/" just gets the prefix, so "b.jpg"
        // becomes "icon_b.jpg".
        return toUnixPath(path.substring(0, index + 1) + "icon_" + path.substring(index + 1, path.length()));
    }

    public static String toUnixPath(String path) {
        return path.replace("\\", "/");
    }

    /**
     * Returns true only after every byte has been written; a missing source or any exception gives
     * false. The target is overwritten if it exists.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        boolean ret = false;
        try {
            File file = new File(oldPath);
            if (file.exists()) {
                int byteread = 0;
                inStream = new FileInputStream(oldPath); // 读入原文件
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return ret;
    }

    public static String getSuffix(String path) {
        String result = "";
        if (StringUtils.isEmpty(path)) {
            return result;
        }
        int index = path.lastIndexOf('.');
        // Without a dot, index is -1 and the whole path is returned; "a/b.pdf" gives "pdf".
        result = path.substring(index + 1);
        return result;
    }
}
