package eu.peltelor.android.egeocompasspro.settings;

/**
 * This class implements a running average algorithm.
 */
public final class RunningAverage {
    /**
     * Next slot to overwrite; it wraps to 0 after the last slot. Capacity must be at least 1.
     */
    private int index = 0;
    private double sum;
    /**
     * Number of filled slots; it grows up to capacity and then stays there.
     */
    private int count;
    private double[] values;

    /**
     * Constructs a new running average object with the specified number of samples.
     *
     * @param capacity number of samples kept for the average
     */
    public RunningAverage(int capacity) {
        this.values = new double[capacity];
    }

    /**
     * Adds a Double value to values and returns the new average equal to the sum of values divided
     * by the number of samples stored so far.<br />
     * <b>Note:</b> if a Double value is NaN it is not added to values and 0 is returned.
     *
     * @param value a Double value to add to values
     *
     * @return the average of the stored samples, or 0 if value is NaN
     */
    public final double addSample(final double value) {
        // A NaN sample returns 0, not the previous average, and leaves the stored samples
        // unchanged.
        this.sum = 0;
        if (!Double.isNaN(value)) {
            this.values[this.index] = value;
            this.index++;

            // memorize the valid samples count
            this.count = Math.max(this.count, this.index);

            if (this.index > this.values.length - 1) {
                this.index = 0;
            }

            for (double v : this.values) {
                this.sum += v;
            }
            // Unfilled slots hold 0, so summing the whole array is correct. With capacity 3,
            // samples 5 and 7 give (5+7+0)/2 = 6; after 1, 2, 3, 4 the slots hold 4, 2, 3, giving
            // 3.
            this.sum = this.sum / count;
        }
        return this.sum;
    }
}
