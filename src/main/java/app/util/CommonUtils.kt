/*
 * Groups one-line helpers that build strings with StringBuilder, do fixed integer, float and
 * double arithmetic, and create small maps, lists or a Bundle. Each function works only on its
 * arguments, apart from currentTimeMillis, which reads the clock. Helpers that take a builder
 * append to the caller's instance, so the appended text stays in that builder after the call.
 */
package app.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import java.util.concurrent.TimeUnit

object CommonUtils {
    fun newStringBuilder(text: String): StringBuilder = StringBuilder().append(text)

    fun newStringBuilderWithInt(prefix: String, value: Int, suffix: String): StringBuilder = StringBuilder().append(prefix).append(value).append(suffix)

    fun newStringBuilderPair(first: String, second: String): StringBuilder = StringBuilder().append(first).append(second)

    fun newStringBuilderTriple(first: String, second: String, third: String): StringBuilder = StringBuilder().append(first).append(second).append(third)



    /**
     * Replaces any existing value for key with a new empty list and returns that list, so the
     * caller can fill it in place.
     */
    fun putNewList(map: LinkedHashMap<Any?, Any?>, key: Any?): java.util.ArrayList<Any?> { val v = java.util.ArrayList<Any?>(); map[key] = v; return v }

    /**
     * Does the same as the LinkedHashMap overload. Kotlin picks that overload instead whenever the
     * argument's static type is LinkedHashMap.
     */
    fun putNewList(map: MutableMap<Any?, Any?>, key: Any?): java.util.ArrayList<Any?> { val v = java.util.ArrayList<Any?>(); map[key] = v; return v }

    fun newHashMapWithEntry(key: String, value: String): HashMap<String, String> = hashMapOf(key to value)

    fun sumFour(first: Int, second: Int, third: Int, fourth: Int): Int = first + second + third + fourth




    fun appendWithChar(builder: StringBuilder, before: String, separator: Char, after: String) { builder.append(before).append(separator).append(after) }

    fun appendFour(builder: StringBuilder, first: String, second: String, third: String, fourth: String) { builder.append(first).append(second).append(third).append(fourth) }

    /**
     * Example: (10 - 4) * 3 + 2 = 20.
     */
    fun computeLinear(a: Int, b: Int, c: Int, d: Int): Int = (a - b) * c + d

    /**
     * Multiplication runs before integer division, so (7 * 3) / 2 + 1 = 11. A c of 0 throws
     * ArithmeticException.
     */
    fun computeRatio(a: Int, b: Int, c: Int, d: Int): Int = a * b / c + d

    /**
     * Both the sum and the product can overflow and wrap around in Int.
     */
    fun computeHashed(text: String, i: Int, i1: Int): Int = (text.hashCode() + i) * i1

    /**
     * Returns the same epoch milliseconds as System.currentTimeMillis, read through a new Date
     * object.
     */
    fun currentTimeMillis(): Long = java.util.Date().time




    fun newBundle(key: String, value: String): Bundle { val bundle = Bundle(); bundle.putString(key, value); return bundle }

    /**
     * capacity only presizes the builder, and the text grows past it if needed; e.g. (4, "id", 7)
     * gives "id7".
     */
    fun concatWithCapacity(capacity: Int, text: String, value: Int): String = StringBuilder(capacity).append(text).append(value).toString()

    fun concatFive(capacity: Int, first: String, second: Int, third: String, fourth: Int): String = StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString()

    fun concatWithLong(capacity: Int, text: String, value: Long, suffix: String): String = StringBuilder(capacity).append(text).append(value).append(suffix).toString()

    /**
     * Appends the fully qualified class name, e.g. java.lang.String, and returns the builder's
     * whole contents.
     */
    fun appendClassName(type: Class<*>, builder: StringBuilder): String { builder.append(type.name); return builder.toString() }

    fun concatInt(text: String, value: Int): String = StringBuilder().append(text).append(value).toString()

    fun computeDoubleLinear(a: Double, b: Double, c: Double, d: Double): Double = (a - b) * c + d

    fun concatStringIntString(first: String, value: Int, second: String): String = first + value + second

    fun concatLong(text: String, value: Long): String = text + value

    /**
     * The fragment is appended through its toString.
     */
    fun concatFragment(first: String, fragment: Fragment, second: String): String = StringBuilder(first).append(fragment).append(second).toString()

    /**
     * A null value appends the text "null".
     */
    fun concatObject(text: String, value: Any?): String = StringBuilder(text).append(value).toString()

    @JvmStatic
    fun concatStrings(first: String, second: String): String = StringBuilder(first).append(second).toString()

    fun concatThree(first: String, second: String, third: String): String = StringBuilder().append(first).append(second).append(third).toString()

    /**
     * Returns the builder's whole contents, not only the part appended here.
     */
    fun appendIntAndToString(builder: StringBuilder, value: Int, text: String): String { builder.append(value).append(text); return builder.toString() }

    fun appendTwoAndToString(builder: StringBuilder, first: String, second: String): String { builder.append(first).append(second); return builder.toString() }

    fun appendThreeAndToString(builder: StringBuilder, first: String, second: String, third: String): String { builder.append(first).append(second).append(third); return builder.toString() }

    fun appendFourAndToString(builder: StringBuilder, first: String, second: String, third: String, fourth: String): String { builder.append(first).append(second).append(third).append(fourth); return builder.toString() }

    /**
     * Example: (5.5 - 1.5) * 2 + 1 = 9.0.
     */
    fun computeFloatLinear(a: Float, b: Float, c: Float, d: Float): Float = (a - b) * c + d

    /**
     * A null localizedMessage appends the text "null".
     */
    fun appendLocalizedMessage(cause: Throwable, builder: StringBuilder): String { builder.append(cause.localizedMessage); return builder.toString() }

}
