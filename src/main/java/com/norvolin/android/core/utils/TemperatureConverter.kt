/*
 * Converts a stored temperature into the requested unit; for example, 212 Fahrenheit gives
 * (212-32)*5/9 = 100 Celsius.
 */
package com.norvolin.android.core.utils

data class TemperatureConverter constructor(val value: Double, val unit: TemperatureUnit = TemperatureUnit.CELSIUS) {

    fun getValue(requiredUnit: TemperatureUnit): Double {
        return if(requiredUnit == unit)
            value
        else if(requiredUnit == TemperatureUnit.CELSIUS)
            (value-32)*5/9
        else if(requiredUnit == TemperatureUnit.FAHRENHEIT)
            value*9/5 + 32
        else
            throw NoWhenBranchMatchedException()
    }
}
