/*
 * Supplies a Comparator for FileInfo entries according to the chosen SortMethod, keeping folders
 * apart from files. One comparator per method is created with the object and stored in a map, and
 * getComparator looks up the current method. Each comparator first checks whether the two entries
 * differ in being a directory: if so, directories go first, or last when reverseOrder is set; only
 * entries of the same kind are compared by the chosen field. reverseOrder changes only that folder
 * placement, not the field order.
 */
package com.fendanix.hiibook.filemanager;

import java.util.Comparator;
import java.util.HashMap;

/**
 * 文件排序
 */
public class FileSortHelper {

    public enum SortMethod {
        name, size, date, type
    }

    private HashMap<SortMethod, Comparator> comparators = new HashMap<>();
    private boolean reverseOrder;
    /**
     * Name order is used until setSortMethod is called.
     */
    private SortMethod sortMethod = SortMethod.name;

    private Comparator nameComparator = new FileComparator() {
        @Override
        public int compareByField(FileInfo object1, FileInfo object2) {
            return object1.fileName.compareToIgnoreCase(object2.fileName);
        }
    };
    private Comparator sizeComparator = new FileComparator() {
        @Override
        public int compareByField(FileInfo object1, FileInfo object2) {
            // Returning the sign avoids casting a long difference to int; a 5,000,000,000-byte gap
            // would not fit in an int but here simply yields 1.
            return sign(object1.fileSize - object2.fileSize);
        }
    };
    private Comparator dateComparator = new FileComparator() {
        @Override
        public int compareByField(FileInfo object1, FileInfo object2) {
            // Operands are swapped so newer entries sort first: dates 200 and 100 give sign(-100)
            // = -1, putting the file modified at 200 ahead.
            return sign(object2.modifiedDate - object1.modifiedDate);
        }
    };
    private Comparator typeComparator = new FileComparator() {
        @Override
        public int compareByField(FileInfo object1, FileInfo object2) {
            // Orders by extension, then by the name without it: "b.pdf" precedes "a.txt" because
            // "pdf" < "txt", while "a.txt" precedes "b.txt".
            int result = FileUtil.getExtFromFilename(object1.fileName).compareToIgnoreCase(FileUtil.getExtFromFilename(object2.fileName));
            if (result == 0)
                result = FileUtil.getNameFromFilename(object1.fileName).compareToIgnoreCase(FileUtil.getNameFromFilename(object2.fileName));
            return result;
        }
    };

    public FileSortHelper() {
        comparators.put(SortMethod.name, nameComparator);
        comparators.put(SortMethod.size, sizeComparator);
        comparators.put(SortMethod.date, dateComparator);
        comparators.put(SortMethod.type, typeComparator);
    }

    public void setSortMethod(SortMethod sort) {
        sortMethod = sort;
    }

    public SortMethod getSortMethod() {
        return sortMethod;
    }

    public void setReverseOrder(boolean reverse) {
        reverseOrder = reverse;
    }

    public Comparator getComparator() {
        return comparators.get(sortMethod);
    }

    /**
     * An inner class, so compareFiles reads reverseOrder at the moment of comparison; a change
     * after getComparator affects comparators already handed out.
     */
    abstract class FileComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareFiles((FileInfo) object1, (FileInfo) object2);
        }

        public int compareFiles(FileInfo file1, FileInfo file2) {
            // Example without reverse: folder vs file gives -1, so the folder sorts first; with
            // reverseOrder set the same pair gives 1.
            if (file1.isDir == file2.isDir) {
                return compareByField(file1, file2);
            } else if (reverseOrder) {
                return file1.isDir ? 1 : -1;
            } else {
                return file1.isDir ? -1 : 1;
            }
        }

        protected abstract int compareByField(FileInfo object1, FileInfo object2);
    }

    private int sign(long diff) {
        return (diff > 0) ? 1 : ((diff < 0) ? -1 : 0);
    }
}
