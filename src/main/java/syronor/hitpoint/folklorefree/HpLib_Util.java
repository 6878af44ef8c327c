/*
 * Static helpers shared across the game: bit flags packed into byte arrays, searching and slot
 * management on fixed-size arrays where a chosen null value marks an empty slot, random numbers
 * from one lazily created Random, wrapping and clamping counters, and stream closing that ignores
 * errors. The slot helpers build on indexOf: add writes into the first empty slot, delete empties
 * the first match, deleteAll repeats delete, and defrag packs the used slots to the front while
 * keeping their order.
 */
package syronor.hitpoint.folklorefree;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

public class HpLib_Util {
    private static Random random;

    public static int countSubstring(String str, String subStr) {
        // Counts non-overlapping occurrences from the length lost when all of them are removed:
        // "abcab" with "ab" loses 4 characters, and 4 / 2 = 2.
        return (str.length() - str.replace(subStr, "").length()) / subStr.length();
    }

    public static boolean isFlagOn(byte[] flags, int num) {
        // Flag num lives in byte num / 8 at bit num & 7, so flag 10 is bit 2 (mask 4) of byte 1.
        // Negative numbers read as off.
        return num >= 0 && (flags[num / 8] & (1 << (num & 7))) != 0;
    }

    public static void setFlagOn(byte[] flags, int num) {
        if (num >= 0) {
            flags[num / 8] = (byte) (flags[num / 8] | (1 << (num & 7)));
        }
    }

    public static void setFlagOff(byte[] flags, int num) {
        if (num >= 0) {
            // XOR with 65535 inverts the single bit into a mask that clears only that bit once the
            // result is cast back to byte.
            flags[num / 8] = (byte) (flags[num / 8] & ((1 << (num & 7)) ^ 65535));
        }
    }

    public static void clear(int[][][] array) {
        fill(array, 0);
    }

    public static void fill(int[][][] array, int fillNumber) {
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[i].length; j++) {
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = fillNumber;
                }
            }
        }
    }

    public static void fill(short[][][] array, short fillNumber) {
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[i].length; j++) {
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = fillNumber;
                }
            }
        }
    }

    public static int length(int[] array, int nullValue) {
        // Counts entries that differ from nullValue, not the array's size.
        return array.length - countValue(array, nullValue);
    }

    public static int length(short[] array, short nullValue) {
        return array.length - countValue(array, nullValue);
    }

    public static int length(String[] array) {
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                count++;
            }
        }
        return count;
    }

    public static boolean insertIfNotExists(int[] array, int value, int nullValue) {
        int index;
        boolean inserted = false;
        // Returns false both when value is already present and when no slot holds nullValue.
        if (indexOf(array, value) < 0 && (index = indexOf(array, nullValue)) >= 0) {
            array[index] = value;
            inserted = true;
        }
        return inserted;
    }

    public static int countValue(int[] array, int value) {
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                count++;
            }
        }
        return count;
    }

    public static int countValue(short[] array, short value) {
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                count++;
            }
        }
        return count;
    }

    public static int add(int[] array, int value, int nullValue) {
        // Returns the index that was written, or -1 when no slot holds nullValue.
        int i = indexOf(array, nullValue);
        if (i >= 0) {
            array[i] = value;
        }
        return i;
    }

    public static int add(short[] array, short value, short nullValue) {
        int i = indexOf(array, nullValue);
        if (i >= 0) {
            array[i] = value;
        }
        return i;
    }

    public static int add(String[] array, String value) {
        int i = indexOf(array, null);
        if (i >= 0) {
            array[i] = value;
        }
        return i;
    }

    public static int delete(int[] array, int value, int nullValue) {
        int i = indexOf(array, value);
        if (i >= 0) {
            array[i] = nullValue;
        }
        return i;
    }

    public static void deleteAll(int[] array, int value, int nullValue) {
        // Removes every occurrence by deleting the first match until none is left.
        do {
        } while (delete(array, value, nullValue) >= 0);
    }

    /**
     * Keeps the first occurrence of each distinct reference and drops nulls. The front of the
     * input array is overwritten with the kept elements, and a copy trimmed to their count is
     * returned.
     */
    public static Object[] uniqByAddress(Object[] array) {
        int newLength = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                int j = 0;
                while (j < newLength && array[i] != array[j]) {
                    j++;
                }
                if (j == newLength) {
                    array[newLength] = array[i];
                    newLength++;
                }
            }
        }
        return Arrays.copyOf(array, newLength);
    }

    public static int randomInt(int max) {
        // Includes max: randomInt(3) returns 0 to 3.
        return getRandom().nextInt(max + 1);
    }

    public static int randomInt(int min, int max) {
        // Both bounds are included: randomInt(2, 5) draws nextInt(4) + 2. A max below min gives a
        // non-positive bound, which Random.nextInt rejects with IllegalArgumentException.
        return getRandom().nextInt((max + 1) - min) + min;
    }

    private static Random getRandom() {
        // The Random is created on first use and then shared by every caller.
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    public static int indexOf(int[] array, int searchValue) {
        return indexOf(array, array.length, searchValue);
    }

    /**
     * Only the first length elements are searched; returns the first matching index, or -1.
     */
    public static int indexOf(int[] array, int length, int searchValue) {
        int index = -1;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            if (array[i] != searchValue) {
                i++;
            } else {
                index = i;
                break;
            }
        }
        return index;
    }

    public static int indexOf(short[] array, short searchValue) {
        return indexOf(array, array.length, searchValue);
    }

    public static int indexOf(short[] array, int length, short searchValue) {
        int index = -1;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            if (array[i] != searchValue) {
                i++;
            } else {
                index = i;
                break;
            }
        }
        return index;
    }

    public static int indexOf(String[] array, String searchValue) {
        return indexOf(array, array.length, searchValue, 0);
    }

    /**
     * Compares with equals, and a null searchValue finds the first null slot, which is how
     * add(String[]) locates free space. The search starts at startIndex.
     */
    public static int indexOf(String[] array, int length, String searchValue, int startIndex) {
        int index = -1;
        int i = startIndex;
        while (true) {
            if (i >= length) {
                break;
            } else if (array[i] == null) {
                if (searchValue == null) {
                    index = i;
                    break;
                }
                i++;
            } else if (array[i].equals(searchValue)) {
                index = i;
                break;
            } else {
                i++;
            }
        }
        return index;
    }

    public static int indexOfMin(long[] array, long exceptionalValue) {
        return indexOfMin(array, array.length, exceptionalValue);
    }

    public static int indexOfMin(long[] array, int length, long exceptionalValue) {
        int index = -1;
        long min = Long.MAX_VALUE;
        for (int i = 0; i < length; i++) {
            // Skips entries equal to exceptionalValue; ties keep the earliest index, and -1 is
            // returned when nothing qualifies.
            if (array[i] != exceptionalValue && array[i] < min) {
                index = i;
                min = array[i];
            }
        }
        return index;
    }

    public static int indexOf(Object[] array, Object searchValue) {
        return indexOf(array, array.length, searchValue);
    }

    /**
     * Matches by reference, not by equals.
     */
    public static int indexOf(Object[] array, int length, Object searchValue) {
        int index = -1;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            if (array[i] != searchValue) {
                i++;
            } else {
                index = i;
                break;
            }
        }
        return index;
    }

    // Moves all non-null values to the front, keeping their order
    public static void defrag(int[] array, int nullValue) {
        // dataEnd is the next position to fill; each kept value is swapped there, so [5, N, 7]
        // becomes [5, 7, N].
        int dataEnd = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != nullValue) {
                if (i != 0) {
                    int swap = array[dataEnd];
                    array[dataEnd] = array[i];
                    array[i] = swap;
                }
                dataEnd++;
            }
        }
    }

    public static int incr(int n, int max) {
        return incr(n, 0, max, 1);
    }

    public static int decr(int n, int max) {
        return incr(n, 0, max, -1);
    }

    public static int incr(int n, int min, int max) {
        return incr(n, min, max, 1);
    }

    public static int decr(int n, int min, int max) {
        return incr(n, min, max, -1);
    }

    // Wraps around within [min, max]
    public static int incr(int n, int min, int max, int addend) {
        // Example with min 0 and max 9: n 9 plus 1 gives 10 % 10 = 0, and n 0 minus 1 gives -1 %
        // 10 = -1, which the correction below turns into 9.
        int divisor = (max - min) + 1;
        int result = ((n + addend) - min) % divisor;
        if (result < 0) {
            result += divisor;
        }
        return result + min;
    }

    public static int decr(int n, int min, int max, int addend) {
        return incr(n, min, max, -addend);
    }

    public static int inc(int n) {
        return inc(n, 0, Integer.MAX_VALUE, 1);
    }

    public static int dec(int n) {
        return inc(n, 0, Integer.MAX_VALUE, -1);
    }

    public static int inc(int n, int max) {
        return inc(n, 0, max, 1);
    }

    public static int dec(int n, int max) {
        return inc(n, 0, max, -1);
    }

    public static int inc(int n, int min, int max) {
        return inc(n, min, max, 1);
    }

    public static int dec(int n, int min, int max) {
        return inc(n, min, max, -1);
    }

    // Clamps to [min, max]; computed in long to avoid overflow
    public static int inc(int n, int min, int max, int addend) {
        // Unlike incr this saturates: dec(0) stays 0, and inc(Integer.MAX_VALUE) stays put because
        // the sum is done in long.
        return (int) Math.min(Math.max(((long) n) + addend, min), max);
    }

    public static int dec(int n, int min, int max, int addend) {
        return inc(n, min, max, -addend);
    }

    public static int clip(int n, int min, int max) {
        return Math.min(Math.max(n, min), max);
    }

    public static void printStackTrace() {
    }

    public static void printStackTrace(String message) {
    }

    public static void printStackTrace(String tag, String message) {
    }

    public static void printStackTrace(Throwable t) {
    }

    public static void closeSafely(InputStream in) {
        // Null streams are ignored and an IOException from close is swallowed, so callers can call
        // this from a finally block without more handling.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeSafely(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }
}
