/*
 * Computes a list's mean with compensated summation and returns 0.0 for an empty list.
 */
package com.norvolin.contamination.fragments;

import java.util.List;

public final class AverageCalculatorKt {

    static final double averageKahan(List<Double> list) {
        if (list.isEmpty()) {
            return 0.0;
        }

        double totalSum = 0.0;
        double correction = 0.0;
        for (Number number : list) {
            double current = number.doubleValue() - correction;
            double newSum = totalSum + current;
            // Keeps the low-order part lost when current was added, and removes it from the next
            // value.
            correction = newSum - totalSum - current;
            totalSum = newSum;
        }
        return totalSum / list.size();
    }

}
