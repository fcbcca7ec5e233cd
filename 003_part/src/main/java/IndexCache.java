/**
 * Keeps a list of lengths and answers running offsets: offset(i) is the sum of lengths[0..i-1].
 * cache[i] holds the sum through entry i and is valid only for i < cacheCount; every edit lowers
 * cacheCount to the first changed index.
 */
public final
class IndexCache {

	/**
	 * Shared capacity of both lengths and cache.
	 */
	int			maxCount;

	public IndexCache() {
		this(256);
	}

	public IndexCache(int maxCount) {
		this.maxCount = maxCount;
		this.lengths = new int[this.maxCount];
		this.cacheCount = 0;
		this.cache = new int[this.maxCount];
	}

// Ye Holde Data:

	int			count = 0;

	int			lengths[];

	int			cacheCount;

	int			cache[];

// Data Management:

	private void growTo(int maxCount) {
		// Doubles until capacity is strictly greater than asked, e.g. 256 asked for 256 becomes
		// 512. A capacity of zero never grows.
		if (this.maxCount <= maxCount) {
			while (this.maxCount <= maxCount)
				this.maxCount <<= 1;
			resizeArrays();
		}
	}

	private void resizeArrays() {
// Need to make this a static utility routine somewhere...
// (where should it go?)...
		int	newLengths[] = new int[this.maxCount];
		System.arraycopy(lengths, 0, newLengths, 0, count);
		lengths = newLengths;

		int newCache[] = new int[this.maxCount];
		System.arraycopy(cache, 0, newCache, 0, cacheCount);
		cache = newCache;
	}

	private void setCacheCountMax(int maximum) {
		// Only ever lowers cacheCount; cached sums before maximum stay valid.
		cacheCount = Math.min(cacheCount, maximum);
	}

// Indexing ops (including caching):
// Returns the index that contains the pos'th character.

	public int getIndex(int pos) {
		int				lo = 0,
						hi = this.count,
						hint;

// Array being indexed must not be empty, or have pos > total length:

// Do a binary search for the condition (getOffset(index) <= pos):
		while (lo < hi) {
			// Step is half the range, rounded up: lo 0, hi 5 gives 3. The result is the last index
			// whose offset is <= pos, so among zero-length entries the last one wins.
			hint = (1 + (hi - lo)) / 2;
			if (getOffset(lo + hint) <= pos)
				lo += hint;
			else
				hi = lo + hint - 1;
		}
// Then we can easily determine the index, and offset:
		return lo;
	}

// Returns the cumulative offset of the start of the given (pos'th) index.
// If index == count, this is the end of the last entry, also the total size of
// the array.

	public int getOffset(int index) {
		if (index == 0)
			return 0;
		if (this.count < index)
			throw new IndexOutOfBoundsException();
		// Refills lazily from the last valid sum. Lengths {3,4,5} with nothing cached:
		// getOffset(2) stores 3 and 7 and returns 7.
		if (this.cacheCount < index) {
// Then if the cache needs fixin', fix it from the last known valid value.
			int offset	= getOffset(this.cacheCount);
			for (int ii = this.cacheCount; ii < index; ++ii) {
				offset += this.lengths[ii];
				this.cache[ii] = offset;
			}
			this.cacheCount = index;
		}
// Just return the cumulative offset of the (index-1)'th length
//  (works for zero-length lengths):
		return this.cache[index-1];
	}

// Array Data ops:

// The size() is the number of entries, or lengths in the collection.

	public int size() {
		return this.count;
	}

// The length() is the absolute Sum of all items' length.

	public int length() {
		return getOffset(this.count);
	}

	public void append(int length) {
		growTo(this.count + 1);
		this.lengths[this.count++] = length;
	}

// The specified index will point to the inserted length, that is, the
// inserted length comes at the specified index.

	public void insert(int index, int length) {
		this.count = createSpace(this.lengths, this.count, index, 1);
		this.lengths[index] = length;
		setCacheCountMax(index);
	}

	public void growLast(int offsetDiff) {
		// On an empty list this indexes -1 and throws.
		grow(this.count-1, offsetDiff);
	}

	public void grow(int index, int offsetDiff) {
		setLength(index, getLength(index) + offsetDiff);
	}

	public void delete(int index) {
		delete(index, 1);
	}

	public void delete(int start, int howMany) {
		this.count = deleteSpace(lengths, count, start, howMany);
		setCacheCountMax(start);
	}

	public void setLength(int index, int length) {
		if (this.lengths[index] != length) {
			this.lengths[index] = length;
			setCacheCountMax(index);
		}
	}

	public int getLength(int index) {
		return this.lengths[index];
	}

// Helpful routine makes splitting lengths is painless:
// Split by position (convenience version):
// Returns true iff a split was necessary (not just dirty-ing cache)

	public boolean split(int pos) {
		int index = getIndex(pos);
		return split(index, pos - getOffset(index));
	}

// Split the entry at index, into two entries, offset by pos:

	public boolean split(int index, int pos) {
	
		// pos 0 is already a boundary, so nothing changes.
		if (pos == 0)
			return false;

		int len2 = this.lengths[index]-pos;
		this.count = createSpace(this.lengths, this.count, index, 1);
		this.lengths[index]     = pos;
		this.lengths[index + 1] = len2;

// Optimized caching scheme:

		if (index < cacheCount) {
			this.cacheCount = createSpace(this.cache, this.cacheCount,
									index, 1);
			this.cache[index] = getOffset(index) + pos;
		}

		return true;
	}

	public void join(int index) {
		join(index, 2);
	}

	public void join(int index, int finalCount) {

		if (finalCount < 2)
			return;

		// The combined length is read from offsets before any deletion. The getOffset calls also
		// fill the cache through index+finalCount, so the cache delete below removes real entries.
		// {2,3,4} joined at 0 becomes {5,4}, cache {2,5,9} becomes {5,9}.
		this.lengths[index] =
				getOffset(index + finalCount) - getOffset(index);
		this.count = deleteSpace(this.lengths,	this.count, index + 1,
										finalCount-1);
		this.cacheCount = deleteSpace(this.cache, this.cacheCount, index,
										finalCount-1);
	}

// For generic creation/deletion of array space, useful for outsiders...
// Shift down: close space, removing 'rem' entries at 'pos':

	private int deleteSpace(int[] array, int length, int pos, int rem) {

		// Assumes pos+rem <= length.
		length -= rem;
		for (int ii = pos; ii < length; ++ii)
			array[ii] = array[ii+rem];
		return length;
	}

// Shift up: open space, adding 'num' entries at 'pos':

	private int createSpace(int[] array, int length, int pos, int num) {

		boolean isCache = (array == this.cache);
		growTo(length + num);
		array = isCache ? this.cache : this.lengths;
		// Copies from the top down so no entry is overwritten before it moves.
		for (int ii = length + num - 1; pos + num <= ii; --ii)
			array[ii] = array[ii-num];
		return length + num;
	}

	private void printLengths() {
		System.out.print("{");
		for (int ii = 0; ii < this.count; ++ii) {
			System.out.print(this.lengths[ii]);
			if (ii + 1 < this.count)
				System.out.print(", ");
		}
		System.out.println("}");
	}

// Replace overwrites an offset range by an array of lengths.

	public boolean replace(int startPos, int[] newLens) {
		int index = getIndex(startPos);
		return replace(index, startPos - getOffset(index), newLens);
	}

	public boolean replace(int index, int head, int[] newLens) {

		int		tailTrim	= 0,
				index2		= index;
		boolean	r			= false;

		if (0 < head) {
// This first implementation is a bit uglier, but is either just a replacement
// or a replace of starting characters.

			tailTrim -= this.lengths[index] - head;
			setLength(index, head);
			index2 = index + 1;
			r = true;
		}

		for (int ii = 0; ii < newLens.length; ++ii)
			tailTrim += newLens[ii];

		if (replace(index2, newLens, tailTrim))
			r = true;
		return r;
	}

// Replace a down-level range with a set of lengths.
// Returns true iff any fix up didn't come out exactly one-for-one with the
// desired lengths array.

	public boolean replace(int index, int[] newLens, int tailTrim) {

		int		cutTo = getOffset(index) + tailTrim;
		boolean	r = false;

		// Splitting at cutTo makes the range end on an entry boundary; rem is how many entries lie
		// between index and cutTo.
		split(cutTo);
		int rem = getIndex(cutTo)-index;
		if (rem < newLens.length) {
			this.count = createSpace(this.lengths, this.count, index,
												newLens.length-rem);
			r = true;
		}
		else
		if (newLens.length < rem) {
			this.count = deleteSpace(this.lengths, this.count, index,
												rem-newLens.length);
			r = true;
		}
		setCacheCountMax(index);

		for (int ii = 0; ii < newLens.length; ++ii)
			this.lengths[index + ii] = newLens[ii];
		return r;
	}
}
