package unnamed;

/**
 * A point with double coordinates.
 */
public final class Point2D {

	/**
	 * Public mutable fields, with no checks or copying.
	 */
	public double x;
	public double y;

}
