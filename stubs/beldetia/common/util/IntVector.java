/* Stand-in for the maker's toolkit class beldetia.common.util.IntVector: a growable list of ints. Not the maker's code. */
package beldetia.common.util;

import java.util.Arrays;

public class IntVector {
    private int[] data;
    private int size;

    public IntVector() {
        data = new int[8];
    }

    public IntVector(int[] values) {
        data = Arrays.copyOf(values, Math.max(values.length, 8));
        size = values.length;
    }

    public int size() { return size; }

    public boolean isEmpty() { return size == 0; }

    public int get(int i) {
        if (i >= size) throw new ArrayIndexOutOfBoundsException(i);
        return data[i];
    }

    public void add(int v) {
        add(size, v);
    }

    /** Inserts v at index i. */
    public void add(int i, int v) {
        if (i > size) throw new ArrayIndexOutOfBoundsException(i);
        if (size == data.length) data = Arrays.copyOf(data, size * 2 + 1);
        System.arraycopy(data, i, data, i + 1, size - i);
        data[i] = v;
        size++;
    }

    public void addAll(IntVector v) {
        for (int i = 0; i < v.size; i++) add(v.data[i]);
    }

    public void clear() { size = 0; }

    public boolean contains(int v) { return indexOf(v) >= 0; }

    public int indexOf(int v) {
        for (int i = 0; i < size; i++) if (data[i] == v) return i;
        return -1;
    }

    /** Removes the element at index i and returns it. */
    public int remove(int i) {
        int v = get(i);
        System.arraycopy(data, i + 1, data, i, size - i - 1);
        size--;
        return v;
    }

    /** Removes the first element equal to v. */
    public boolean removeElement(int v) {
        int i = indexOf(v);
        if (i < 0) return false;
        remove(i);
        return true;
    }

    public int removeLast() {
        return remove(size - 1);
    }

    public void sort() {
        Arrays.sort(data, 0, size);
    }

    public int[] toIntArray() {
        return Arrays.copyOf(data, size);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntVector && Arrays.equals(toIntArray(), ((IntVector) o).toIntArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toIntArray());
    }

    @Override
    public String toString() {
        return Arrays.toString(toIntArray());
    }
}
