/*
 * Records each contamination reading as four values appended together to four lists, so the lists
 * always share one length. Each getter averages only the newest sampleSize entries of its own
 * list, a window derived from the measurement time, using averageKahan. The lists are never
 * trimmed, so older readings stay stored but drop out of every average.
 */
package com.norvolin.contamination.fragments;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.collections.CollectionsKt;

/**
 * Gathers four parallel series per reading; every getter averages its series through the same
 * CollectionsKt.takeLast call with sampleSize, then a Kahan mean.
 */
public final class AverageCalculator {

    public static final Companion Companion = new Companion(null);
    private static final int CANBERRA_CSP_TICK = 250;
    private final int sampleSize;
    private final List<Double> alphaBqpcm2Values;
    private final List<Double> betaBqpcm2Values;
    private final List<Double> alphaCpsValues;
    private final List<Double> betaCpsValues;

    public AverageCalculator(int measurementTime) {
        // Integer division by the tick: 1000 gives 4, 999 gives 3, and anything under 250 gives 0,
        // in which case every getter averages an empty list and returns 0.0.
        this.sampleSize = measurementTime / CANBERRA_CSP_TICK;
        this.alphaBqpcm2Values = new ArrayList<>();
        this.betaBqpcm2Values = new ArrayList<>();
        this.alphaCpsValues = new ArrayList<>();
        this.betaCpsValues = new ArrayList<>();
    }

    public double getAverageAlphaBqpcm2() {
        // With fewer readings than sampleSize, takeLast returns them all, so the average covers
        // whatever has arrived so far.
        return AverageCalculatorKt.averageKahan(CollectionsKt.takeLast(alphaBqpcm2Values, sampleSize));
    }

    public double getAverageAlphaCps() {
        return AverageCalculatorKt.averageKahan(CollectionsKt.takeLast(alphaCpsValues, sampleSize));
    }

    public double getAverageBetaBqpcm2() {
        return AverageCalculatorKt.averageKahan(CollectionsKt.takeLast(betaBqpcm2Values, sampleSize));
    }

    public double getAverageBetaCps() {
        return AverageCalculatorKt.averageKahan(CollectionsKt.takeLast(betaCpsValues, sampleSize));
    }

    public void onContaminationMeasurementReceived(double alphaValueBqpcm2, double betaValueBqpcm2,
                                                   double alphaValueCps, double betaValueCps) {
        alphaBqpcm2Values.add(alphaValueBqpcm2);
        betaBqpcm2Values.add(betaValueBqpcm2);
        alphaCpsValues.add(alphaValueCps);
        betaCpsValues.add(betaValueCps);
    }

    /**
     * Holds no members; its constructor taking the marker only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
