public abstract class FractalBase implements Job {
    /**
     * Returns a canvas, sized for a number of chunks.
     * @param jobCount the number of chunks
     * @return a canvas of 512x288 scaled by the square root of the chunk count
     */
    static PixelGrid createCanvas(int jobCount)
    {
        // Counts of 1 or less give factor 1; otherwise the root is truncated, so 4 and 8 both give
        // 1024x576.
        final int factor = jobCount>1
                ? (int)Math.sqrt(jobCount)
                : 1;
        return new PixelGrid(512*factor, 288*factor);
    }
}
