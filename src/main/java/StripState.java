/**
 * What one render task draws: its start and steps (boxed in the render's own number type), the
 * first column and row it draws, how many columns it skips and the grid it draws on.
 */
public class StripState {
	/**
	 * Boxed as Object so one class serves every number type, and readers must cast to the render's
	 * type.
	 */
	Object realStart;
	Object imagStart;
	Object realStep;
	Object imagStep;
	int firstColumn;
	int firstRow;
	int columnStep;
	PixelGrid grid;
}
