package org.renvivel.dfslog;

/** This class represents a vector which allows prepending and appending elements.
 *  In addition a starting index can be specified.<p>
 *
 * eso-midas<p>
 *
 * We define three types to represent the following values: <BR>
 * <UL>
 *   <LI> 1. int which contains the index of the lowest stored element
 *   <LI>       in the given array
 *   <LI> 2. int which stores the <I>real</I> index of the element which actually
 *   <LI>       is the lowest index element currently stored
 *   <LI> 3. int which stores the number of currently stored elements
 * </UL>
 *
 * <PRE>
 *                start index of array
 *                      v
 *                      |
 * null <-- cacheOfObjects[ index ] --> Object
 *                      ^
 *             index of lowest element currently stored
 * </PRE>
 *
 * In case more then currentSize elements are retrieved, <I>null</I> is returned.
 * In case the index is lower then startIndex, <I>null</I> is returned.
 * In case the requested index is higher then endIndex, <I>null</I> is returned.
 */

public class SlidingArray {

   /**
    * Ring buffer invariant: logical index lowestIndexStored+k, for 0 <= k < currentSize, lives at
    * cache[(offsetOfLowestIndexElement+k) mod maxSize].
    */
   private Object[] cache;
   private int currentSize;
   private int maxSize;
   private int offsetOfLowestIndexElement;  //references in the cache the position of the element
						   //corresponding to startIndex
   private int lowestIndexStored;

   /**
    * For demo purpose only
    */
   public static void main( String[] args ) {
       // With capacity 7 the 10 appends keep 33..39. The 6 prepends then give 27..33, and the 43
       // prepends give -16..-10, so only those print "y".
       SlidingArray s = new SlidingArray( 30, 7 );
       System.out.println( "array start:30 size: 7" );

       System.out.println( "append 10 objects..." );
       for (int i = 0; i < 10; i++)
          s.append( s );
        System.out.println( "prepend 6 objects..." );
       for (int i = 0; i < 6; i++)
	      s.prepend( s );
        System.out.println( "prepend 43 objects..." );
       for (int i = 0; i < 43; i++)
	      s.prepend( s );

       for (int i = -50; i < 50; i++)
       {
	      if (i % 10 == 0)
	         System.out.print( "\n" + i + "\t" );
          if (s.get( i ) == null)
	      	System.out.print( "." );
	      else
	      	System.out.print( "y" );
      }
      System.out.println( "" );
   }
  //----------------------
  /**
    * @param _i the current index
    * @return the next <I>right</I> index rounded to maxCacheSize
    */
   private int increment (int _i )
   {
      // Expects _i in 0..maxSize-1, so one step wraps at most once.
      _i++;
	   if (_i >= maxSize)
	   	_i = 0;
      return _i;
   }
   //----------------------
   /**
    * @param _i the current index
    * @return the next <I>left</I> index rounded to maxCacheSize
    */
   private int decrement ( int _i )
   {
      if (--_i < 0)
	   	_i = maxSize - 1;
      return _i;
   }
   //----------------------
   /**
    * @param _vectorSize size of the vector
    *
    */
   public SlidingArray( final int _vectorSize )
   {
       init( 0, _vectorSize );
   }
   //----------------------
   /**
    * @param _startIndex starting index of the vector
    * @param _vectorSize size of the vector
    *
    */
   public SlidingArray( final int _startIndex, final int _vectorSize ) {

       init( _startIndex, _vectorSize );
   }
   //----------------------
   /**
    * Allocates memory.
   */
   private void init( final int _startIndex, final int _vectorSize ) {

      lowestIndexStored    = _startIndex;
      maxSize              = _vectorSize;
      currentSize          = 0;
      // allocate the array
      cache                = new Object[ maxSize ];
      offsetOfLowestIndexElement = 0;
   }
   //-----------------------
   /**
    * @return the current size of the array
    */
   public int getSize()
   {
      return currentSize;
   }
   //-----------------------
   /**
    * @return the start index of the vector
    */
   public int startIndex()
   {
      return lowestIndexStored;
   }
   //-----------------------
   /**
    * @return the current last index of the vector
    */
   public int endIndex() {
      return lowestIndexStored + currentSize - 1;
   }
   //----------------------
   /**
    * Appends the given Object instance to the vector.
    *
    * @param _o the Object to append
    */
   public void append(  final Object _o ) {

    // When full, the oldest slot is overwritten and the window slides up by one. For example, full
    // with lowest 30 becomes lowest 31, and the size stays the same.
    if (currentSize == maxSize) {
      cache[ offsetOfLowestIndexElement ] = _o;
      offsetOfLowestIndexElement = increment( offsetOfLowestIndexElement );
      lowestIndexStored++;
    } else {
      // offset and currentSize are each below maxSize, so one subtraction is enough. For example,
      // offset 5, size 4 and max 7 give slot 2.
      int indexOfElement = offsetOfLowestIndexElement + currentSize;
      if (indexOfElement >= maxSize)
      	indexOfElement = indexOfElement - maxSize;
      cache[ indexOfElement ]  = _o;
      currentSize++;
    }
  }
  //----------------------
  /**
   * Un-Stores the whole content of the vector.
   */
  public void empty() {
      // Only the count is reset. The offset and lowestIndexStored stay, so the next append gets
      // the old start index.
      currentSize   = 0;
  }
  //----------------------
  /**
   * Prepends the given Object instance to the vector.
   *
   * @param _o the Object to prepend
   */
  public void prepend(  final Object _o ) {
      // When full, the decremented slot holds the highest element, which is overwritten.
      // endIndex() then drops by one.
      if (currentSize < maxSize) currentSize++;
      offsetOfLowestIndexElement = decrement( offsetOfLowestIndexElement );
      cache[ offsetOfLowestIndexElement ] = _o;
      lowestIndexStored--;
  }
  //----------------------
  /**
   * Retrieves the element stored  at position _i of the vector.
   *
   * @param _i the index of the element
   * @return the Object instance stored at _i
   */
  public Object get( final int _i ) {

      Object rc = null;
      // Indices outside startIndex()..endIndex() return null, the same value as a stored null.
      int i = _i - lowestIndexStored;

      if ( i >= 0 && i < currentSize) {
        i = i + offsetOfLowestIndexElement;
        if (i >= maxSize)
          i = i - maxSize;
        rc = cache[ i ];
      }
	  return rc;
  }
  //----------------------
 //-----------------------
}
