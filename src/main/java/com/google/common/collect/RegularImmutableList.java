/*
 * Immutable list that views the range from offset to offset + size - 1 of a backing array,
 * shifting every public index by offset. subList builds a new instance over the same array with a
 * moved offset instead of copying, while toArray copies the range out. Lookup, equality and
 * hashing call methods on the stored elements, so they rely on the elements being non-null, and
 * toString relies on size being at least one.
 */
package com.google.common.collect;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

/**
 * Implementation of {@link ImmutableList} with one or more elements.
 * 
 */
@GwtCompatible(serializable = true)
final class RegularImmutableList<E> extends ImmutableList<E> {

  /**
   * Counts the elements in the view, not the length of the backing array.
   */
  final transient int size;
  
  private final transient Object[] array;
  
  private final transient int offset;

  RegularImmutableList(Object[] array) {
    this(array, 0, array.length);
  }

  RegularImmutableList(Object[] array, int offset, int size) {
    this.offset = offset;
    this.size = size;
    this.array = array;
  }

  @Override
  public boolean contains(Object target) {
    return indexOf(target) != -1;
  }

  @Override
  public boolean equals(@Nullable Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof List)) {
      return false;
    }
    List<?> that = (List<?>) object;
    if (this.size() != that.size()) {
      return false;
    }
    // The sizes already match, so index walks this range in step with the other list; another
    // RegularImmutableList is read straight from its own array at its own offset, any other List
    // through its iterator.
    int index = offset;
    if (object instanceof RegularImmutableList) {
      RegularImmutableList<?> other = (RegularImmutableList<?>) object;
      int N = other.offset + other.size;
      for (int i = other.offset; i < N; i++) {
        if (!array[index++].equals(other.array[i])) {
          return false;
        }
      }
    } else {
      for (Object element : that) {
        if (!array[index++].equals(element)) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public E get(int index) {
    Preconditions.checkElementIndex(index, size);
    return (E) array[index + offset];
  }

  @Override
  public int hashCode() {
    // Same formula as List.hashCode, so equal lists of any List type hash alike; for elements
    // hashing to 2 and 3 the result is (31 * 1 + 2) * 31 + 3 = 1026.
    int hashCode = 1;
    int N = offset + size;
    for (int i = offset; i < N; i++) {
      hashCode = 31 * hashCode + array[i].hashCode();
    }
    return hashCode;
  }

  @Override
  public int indexOf(Object target) {
    // A null target gives -1 without scanning. The result is relative to the view: with offset 2,
    // a match at array[5] returns 3.
    if (target != null) {
      int N = offset + size;
      for (int i = offset; i < N; i++) {
        if (array[i].equals(target)) {
          return i - offset;
        }
      }
    }
    return -1;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public UnmodifiableIterator<E> iterator() {
    return Iterators.forArray(array, offset, size);
  }

  @Override
  public int lastIndexOf(Object target) {
    if (target != null) {
      int minI = offset;
      // Scans from the last element back to offset, so the highest matching position is found
      // first.
      for (int i = offset + size - 1; i >= minI; i--) {
        if (array[i].equals(target)) {
          return i - minI;
        }
      }
    }
    return -1;
  }

  @Override
  public ListIterator<E> listIterator() {
    return listIterator(0);
  }

  @Override
  public ListIterator<E> listIterator(int start) {
    // user can index one past the end
    Preconditions.checkPositionIndex(start, size);
    return new ListIterator<E>() {

      // index is the cursor between elements, from 0 to size; next reads index and then advances,
      // previous reads index - 1 and then steps back.
      int index = start;

      public void add(E e) {
        throw new UnsupportedOperationException();
      }

      public boolean hasNext() {
        return index < size;
      }

      public boolean hasPrevious() {
        return index > 0;
      }

      public E next() {
        // get throws IndexOutOfBoundsException past either end, and that is turned into the
        // NoSuchElementException that ListIterator requires.
        try {
          E result = get(index);
          index++;
          return result;
        } catch (IndexOutOfBoundsException rethrown) {
          throw new NoSuchElementException();
        }
      }

      public int nextIndex() {
        return index;
      }

      public E previous() {
        try {
          E result = get(index - 1);
          index--;
          return result;
        } catch (IndexOutOfBoundsException rethrown) {
          throw new NoSuchElementException();
        }
      }

      public int previousIndex() {
        return index - 1;
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }

      public void set(E e) {
        throw new UnsupportedOperationException();
      }
    };
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public ImmutableList<E> subList(int fromIndex, int toIndex) {
    Preconditions.checkPositionIndexes(fromIndex, toIndex, size);
    // Example: offset 2, size 5, subList(1, 4) gives offset 3 and size 3 over the same array; an
    // empty range returns the empty list instead, since this class holds at least one element.
    int newSize = toIndex - fromIndex;
    return (newSize == 0) ?
        ImmutableList.<E> of()
        : new RegularImmutableList<E>(array, offset + fromIndex, newSize);
  }

  @Override
  public Object[] toArray() {
    Object[] newArray = new Object[size()];
    System.arraycopy(array, offset, newArray, 0, size);
    return newArray;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T[] toArray(T[] other) {
    // A shorter array is replaced by a new one of the same component type; a longer one gets null
    // just after the copied range, so size 3 into length 5 sets other[3] to null.
    if (other.length < size) {
      other = ObjectArrays.newArray(other, size);
    } else if (other.length > size) {
      other[size] = null;
    }
    System.arraycopy(array, offset, other, 0, size);
    return other;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(size() * 16);
    // array[offset] is appended before the loop with no size check, relying on the
    // one-or-more-elements rule; the builder capacity assumes about 16 characters per element.
    sb.append('[').append(array[offset]);
    int N = offset + size;
    for (int i = offset + 1; i < N; i++) {
      sb.append(", ").append(array[i]);
    }
    return sb.append(']').toString();
  }
}
