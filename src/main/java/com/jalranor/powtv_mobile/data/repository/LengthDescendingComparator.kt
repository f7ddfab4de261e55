/*
 * Orders strings longest first; strings of equal length compare as equal.
 */
package com.jalranor.powtv_mobile.data.repository

internal class LengthDescendingComparator : Comparator<String> {
    override fun compare(lhs: String, rhs: String) = compareValues(rhs.length, lhs.length)
}
