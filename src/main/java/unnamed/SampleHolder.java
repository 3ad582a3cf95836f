/*
 * Wraps a single OffsetRange so it can be passed around and printed with a "SampleHolder: "
 * prefix.
 */
package unnamed;

public final class SampleHolder {
    OffsetRange sample;

    public SampleHolder(final OffsetRange sample) {
        this.sample = sample;
    }

    public final OffsetRange getSample() {
        return sample;
    }


    @Override
    public final String toString() {
        return new StringBuffer().append("SampleHolder: ").append(sample.toString()).toString();
    }
}
